/*
 * Shows a forum module's statistics as a themed card list, with a progress bar while loading and
 * an empty view when there is nothing to show. onActivityCreated reads the module id, looks up the
 * account, hides the card and empty view, and starts a LoadStatisticsTask. In the background the
 * task logs in if needed and fetches the statistics. Back on the UI thread it turns each non-null
 * count into a row of a StatisticsCard, then fades out the progress bar. The refresh menu item and
 * an activity result for request code 111 both start a new load.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.model.StatisticItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.design.milk.rss.reader.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate from the activity's application context; the layout, menu and card code read
     * its theme metadata.
     */
    protected ApplicationContext appContext;
	protected long moduleId;
	/**
	 * The latest load; refresh checks it so that two loads from the menu do not run at once.
	 */
	private LoadStatisticsTask loadTask;
	private ForumAccount account;		
	private TextView emptyView;	
	private CardViewNative statisticsCard;
	
	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext, and the fragment
        // must already be attached to an activity.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view;
		// Only the exact string "DARK" selects the dark layout; any other value gives the light
		// one.
		if (this.appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {			
            view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		
		return view;
	}
	
	@Override
	public final void onActivityCreated(final Bundle bundle) {
		super.onActivityCreated(bundle);
		// If the key is missing, getLong returns 0, and that 0 is used as the module id for the
		// account lookup and the load.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = this.appContext.forumManager.getForumAccount(this.moduleId);		
		// These views are found through the activity, so the first view with each id anywhere in
		// the activity's hierarchy is used.
		this.statisticsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
		// Both start hidden, so neither shows until onPostExecute chooses between them.
		this.statisticsCard.setVisibility(View.GONE);
		this.emptyView = (TextView)this.getActivity().findViewById(R.id.empty);
		this.emptyView.setVisibility(View.GONE);
		
		this.loadTask = new LoadStatisticsTask();
		this.loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		
		menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try {
			final MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// A dark action bar gets the white icon. A colour string that parseColor rejects
			// throws, and the throw is logged, so the icon from the menu resource stays.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}			
		} catch (final Exception e) {
			ErrorLogger.log(e);
		}		
	}	
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_refresh:
				// A load still pending or running is left alone; a new task starts only when none
				// exists or the last one has finished.
				if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
					loadTask = new LoadStatisticsTask();
					loadTask.execute();
				}
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result for request 111 reloads, whatever its resultCode, and skips the running-task
		// check that refresh uses.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}
	
	/**
	 * Sets the progress bar to GONE when the fade ends; without this the bar would show again at
	 * full opacity once the animation finished.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		 private ProgressBar progressBar;
		 
	     public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
	    public void onAnimationEnd(Animation animation) {
	    	progressBar.setVisibility(View.GONE);
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	    }		
	}		
	
	private final class LoadStatisticsTask extends AsyncTaskBase {

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here, and any resulting exception is logged, so the load
				// still runs without a visible bar.
				ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}			
		}
		
		@Override
		protected Object doInBackground() {
			// The result goes back as a plain Object, and onPostExecute casts it to a
			// ServiceResult; null means the load failed.
			return loadStatistics();			
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;
			if (!ForumStatisticsFragment.this.isAdded()) return; //prevent fragment is not attached to activity
			
			if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
				
				// Formats with the default locale's grouping, so 12345 shows as "12,345" under an
				// English locale.
				DecimalFormat f = new DecimalFormat();
				
				List<StatisticItem> statItems = new ArrayList<StatisticItem>();
				
				// Each of the six counts adds a row only if it is non-null, and rows keep this
				// order: threads, posts, members, active members, online, guests.
				if (serviceResult.data.totalThreads != null) {
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.total_threads);
					statItem.value = f.format(serviceResult.data.totalThreads);
					statItems.add(statItem);
				}
				
				if (serviceResult.data.totalPosts != null) {					
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.total_posts);
					statItem.value = f.format(serviceResult.data.totalPosts);
					statItems.add(statItem);					
				}
				
				if (serviceResult.data.totalMembers != null) {					
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.total_members);
					statItem.value = f.format(serviceResult.data.totalMembers);
					statItems.add(statItem);	
				}
				
				if (serviceResult.data.activeMembers != null) {					
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.active_members);
					statItem.value = f.format(serviceResult.data.activeMembers);
					statItems.add(statItem);	
				}
				
				if (serviceResult.data.totalOnline != null) {					
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.total_online);
					statItem.value = f.format(serviceResult.data.totalOnline);
					statItems.add(statItem);
				}
				
				if (serviceResult.data.guestOnline != null) {
					StatisticItem statItem = new StatisticItem();
					statItem.label = getString(R.string.guest_online);
					statItem.value = f.format(serviceResult.data.guestOnline);
					statItems.add(statItem);
				}				
				
				// The list is empty only when all six counts are null; that case shows the empty
				// view, the same as a failed load.
				if (statItems.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.stats = statItems;				
					card.init();
					
					// The first load sets the card. Later loads pass the new card to replaceCard() on
					// the view that already has one.
					if( ForumStatisticsFragment.this.statisticsCard.getCard() == null ) {
						ForumStatisticsFragment.this.statisticsCard.setCard(card);	
					} else {
						ForumStatisticsFragment.this.statisticsCard.replaceCard(card);
					}						
					ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
					ForumStatisticsFragment.this.emptyView.setVisibility(View.GONE);
				} else {
					ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
					ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);	
				}
				
			} else {
				// A null result, an unsuccessful one, or one with null data lands here.
				ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
				ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
				// A toast appears only for a non-empty message; otherwise the empty view is the
				// only sign of failure.
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
					String message = serviceResult.message;
                    Toast.makeText(ForumStatisticsFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();					
				}
			}
			
			try {
				// The view may be gone by now; the bar stays VISIBLE during the fade, and
				// FadeOutListener hides it at the end.
				if (ForumStatisticsFragment.this.getView() != null) {
					ProgressBar pb = (ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new FadeOutListener(pb));
					pb.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}				
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Logs in first when the account has no session. The login's outcome is not checked before
		 * getStatistics is called. Any exception from either call, including one caused by a null
		 * account, is logged and turns into a null result.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
            ServiceResult<ForumStatistics> result = null;
            try {						
				if( account.session == null) {
					appContext.forumManager.login(moduleId);
                }

                result = appContext.forumManager.getStatistics(moduleId);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
			}
			return result;
		}
	}
	
	/**
	 * The stats list must be assigned before init(), because initChildren iterates it to build one
	 * row per item.
	 */
	public final class StatisticsCard extends CardWithList {
			
		public StatisticsCard(Context context) {
			super(context);
		}
		
		List<StatisticItem> stats;
		
		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = getString(R.string.statistics);
			return header;
		}
		
		@Override
		protected final void initCard() {
			// An empty list view is turned off here; the fragment's own TextView covers the empty
			// case, and this card is only built with at least one item.
			setUseEmptyView(false);
		}
		
		private List<ListObject> rows;
		@Override
		protected final List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();
			for (StatisticItem stat : stats) {
				StatisticsRowCard card = new StatisticsRowCard(this);
				card.label = stat.label;
				card.value = stat.value;
				// Every row uses the same icon; only the label and value differ.
				card.icon = R.drawable.ic_view_list_grey600_18dp;
				rows.add(card);
			}
			return rows;
		}
		
		@Override
		public View setupChildView(ListObject r, View convertView) {
            TextView rowLabel   = (TextView) convertView.findViewById(R.id.row_label);
            TextView rowValue      = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRowCard cardRow = (StatisticsRowCard) r;
            rowLabel.setText(cardRow.label);
            
            // Values longer than 20 characters are cut to their first 19 plus "...". A
            // 25-character value therefore shows as 22 characters. Tapping the row shows the full
            // value.
            if (cardRow.value.length() > 20) {
            	rowValue.setText(cardRow.value.substring(0, 19) + "...");
            } else {
            	rowValue.setText(cardRow.value);
            }                        
            
            icon.setImageResource(cardRow.icon);
            // A fixed blue tint with alpha 200 of 255, applied the same under either theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
					
			return convertView;
		}
		
		@Override
		public int getChildLayoutId() {
			// Uses the same "DARK" test as onCreateView, so the rows match the fragment's layout
			// theme.
			if (ForumStatisticsFragment.this.appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
	            return R.layout.forum_statistics_cardwithlist_item_dark;				
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
		public final class StatisticsRowCard extends DefaultListObject {
			
			public String label;
			public String value;
			public int icon;

			public StatisticsRowCard(Card parentCard) {
				super(parentCard);
				
				// The long toast shows the untruncated value, which is the only way to read values
				// cut short in setupChildView.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(final ListObject item) {
						Toast.makeText(appContext, ((StatisticsRowCard)item).value, Toast.LENGTH_LONG).show();
					}
				});			        
			}		
		}
		
		/**
		 * Draws the card header from forum_statistics_cardwithlist_header_info: an optional remote
		 * icon and the themed title.
		 */
		public final class StatisticsHeaderCard  extends CardHeader {

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}
			
			/**
			 * Nothing in initCardHeader assigns this, so it stays null there and the header icon
			 * is hidden.
			 */
			public String iconUrl;
			
			@Override
			public void setupInnerViewElements(View view) {
				if (view == null)
			        return;

			    //Retrieve elements
			    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
			    if (image != null) {
			    	if (TextUtils.isEmpty(iconUrl)) {
			    		image.setVisibility(View.GONE);
			    	} else {
					    try {
					    	// Passing the old controller lets Fresco reuse it when the header view
					    	// is set up again. If parsing or the build throws, the error is logged
					    	// and the image keeps its previous controller.
					    	image.setController(Fresco.newDraweeControllerBuilder()
				    		           .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
				    		           .setTapToRetryEnabled(false)
				    		           .setOldController(image.getController())
				    		           .build());
					    } catch (Exception ex) {
					    	ErrorLogger.log(ex);
					    }
			    	}
			    }
			    
			    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
			    if (tv != null) {
			    	tv.setText(mTitle);
			    	// Title colour follows the same "DARK" test as the layouts; any other value
			    	// uses the light title colour.
			    	if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			    		tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
			    }
			}		
		}	
	}
}

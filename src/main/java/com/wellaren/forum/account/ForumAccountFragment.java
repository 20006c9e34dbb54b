/*
 * Shows a forum module's account screen as two cardslib cards: one with sign-in and sign-up rows
 * or the signed-in user's actions, and one with forum-wide links. onActivityCreated reads the
 * module id, gets the account from the shared forum manager, hides both cards and starts
 * LoadCardsTask. That task loads the forum config and the user in the background when they are
 * missing, then builds fresh AccountCard and ForumCard instances and fades out the progress bar.
 * Each card reads the shared account and moduleId fields when it is built, and a row click starts
 * a forum activity with the module id. A search action forwards submitted queries to
 * ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.AsyncTaskBase;
import com.design.milk.rss.reader.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener; moduleId and account are set in onActivityCreated and are
 * then read by the menu code, the cards and both background tasks.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	private SearchView searchView;
	protected MenuItem searchItem = null;
	/**
	 * Most recent load task; the refresh menu checks its status so that loads do not overlap.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Shared account for this module: the load task asks the forum manager for its config and user
	 * when those fields are null, sign-out nulls its user, and each card rebuild reads its current
	 * state.
	 */
	private ForumAccount account;
	/**
	 * Card containers from the activity layout; they stay hidden until the first load finishes and
	 * are then refilled on every reload.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	protected long moduleId;
	protected ApplicationContext context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Kept as the app's ApplicationContext, which holds the theme metadata, forum manager and
		// credential store used by the nested cards and tasks.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View groupView;
		// Only the exact string DARK selects the dark layout; any other value falls back to the
		// light one, the same rule the cards use for rows and header colours.
		if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			groupView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			groupView = inflater.inflate(R.layout.forum_account_light, null);
		}
		return groupView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If the arguments lack ARG_MODULE_ID, Bundle.getLong returns 0 and that id is used for
		// the account lookup.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = context.forumManager.getForumAccount(moduleId);

		// Found through the activity rather than this fragment's view, so the first view with this
		// id anywhere in the activity's hierarchy is used.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Hidden so that empty card frames don't show before LoadCardsTask sets their content.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	// Creates the menu items
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {

			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search needs guest search or a signed-in user, and is offered only when hosted by
			// MainActivity.
			if ((account.canGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);

				// try to setup search view
				searchView = (SearchView) searchItem.getActionView();
				// A separate try, so a failure while setting up the SearchView is logged but the
				// icons below are still applied.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						// The searchable configuration comes from the hosting activity's
						// component; when the SearchManager is null this is skipped and only the
						// listeners are set.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// set icons
				int actionBarColor = Color.parseColor(context.metadataManager.metadata.ActionBarBgColor);
				int actionBarTextColor = ColorUtils.getContrastColor(actionBarColor);
				if (actionBarTextColor == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if none has run or the last one has finished; taps while a
			// load is pending or running are ignored.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		}

		// Every item, refresh included, still passes to the superclass handler.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads the cards whatever the resultCode is, and even when data is
		// null.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false leaves SearchView's own close behaviour in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Typing is not handled here; only a submitted query leads to a search.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		// The query and module id travel as extras; the search screen runs the search itself.
		context.startActivity(intent);
		// Collapsing returns the action view to its icon; returning true tells SearchView the
		// submit was handled, so it doesn't fire its own search intent.
		searchItem.collapseActionView();
		return true;
	}

	/**
	 * Loads missing account data off the main thread, then rebuilds both cards on it; it is
	 * started from onActivityCreated, the refresh item and onActivityResult.
	 */
	private final class LoadCardsTask extends AsyncTaskBase {

		@Override
		protected void onPreExecute() {
			// The try covers the case where the fragment has no view yet and getView returns null.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// onPostExecute doesn't check this Boolean, so the cards are rebuilt from the
			// account's current state whether or not the load succeeded.
			return refreshAccount();
		}

		@Override
		protected void onPostExecute(Object param) {
			// The fragment may have been detached while the task ran; getString and getActivity in
			// the cards need it to be attached.
			if (isAdded()) {

				// generate cards
				AccountCard accountCardItem = new AccountCard(context);
				accountCardItem.init();
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardItem);
				} else {
					accountCard.replaceCard(accountCardItem);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumCard forumCardItem = new ForumCard(context);
				forumCardItem.init();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardItem);
				} else {
					forumCard.replaceCard(forumCardItem);
				}
				forumCard.setVisibility(View.VISIBLE);

				// progress bar
				try {
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						// The bar is set to GONE by HideProgressListener only when the fade ends,
						// so it stays in the layout while it fades.
						Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						out.setAnimationListener(new HideProgressListener(progressBar));
						progressBar.startAnimation(out);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Example: config and user both null and the manager holding no credentials, so the config
		 * loads, the stored username and password for this account go to the manager, and the user
		 * loads. Any exception is logged and gives false, and an exception in loadConfig also
		 * skips the user load. When nothing needed loading the result is still true.
		 */
		private Boolean refreshAccount() {
			Boolean success = false;

			try {
				if (account.config == null) {
					context.forumManager.loadConfig(moduleId);
				}
				if (account.user == null) {
					// Stored credentials are copied only when the manager has none, so credentials
					// it already holds are used as they are.
					if (!context.forumManager.hasCredentials()) {
						String username = context.forumCredentials.getUsername(account);
						String password = context.forumCredentials.getPassword(account);
						context.forumManager.setCredentials(username, password);
					}
					context.forumManager.loadUser(moduleId);
				}
				success = true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return success;
		}

	}

	/**
	 * Account rows depend on sign-in state. Signed out with signUpEnabled "1" gives Sign In, Sign
	 * Up; signed in with messages and conversations supported gives Messages, Conversations,
	 * Profile, Sign Out.
	 */
	public final class AccountCard extends CardWithList {

		private List<ListObject> cards;

		public AccountCard(final Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			final AccountHeader header = new AccountHeader(mContext);

			// set username as header
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.username)) {
				header.mTitle = account.user.username;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}

			return header;
		}

		@Override
		protected void initCard() {
			// The card shows no empty view when the row list is empty.
			setUseEmptyView(false);
		}

		@Override
		protected List<ListObject> initChildren() {

			cards = new ArrayList<ListObject>();

			// Sign In
			if (!account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			// Sign Up
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			// Message
			if (account.isSignedIn() && account.supportsMessages()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}

			// Conversation
			if (account.isSignedIn() && account.supportsConversations()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}

			// Profile
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(item);
			}

			// Sign Out
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View setupChildView(ListObject card, View view) {
			TextView row_label = (TextView) view.findViewById(R.id.row_label);
			TextView row_value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			AccountItem accountItem = (AccountItem) card;
			row_label.setText(accountItem.label);
			row_value.setText(accountItem.value);
			icon.setImageResource(accountItem.iconRes);
			// The same fixed, partly transparent tint (alpha 200 of 255) is used for every row
			// icon in both themes.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			int layout;
			// Chooses the row layout by the same DARK rule as the fragment layout.
			if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			return layout;
		}

		// Card Header
		public final class AccountHeader extends CardHeader {

			/**
			 * Set only by initCardHeader for a signed-in user; null or empty selects the default
			 * avatar.
			 */
			public String avatarUrl;

			public AccountHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(final View view) {
				// With no view there is nothing to bind, so neither the avatar nor the title is
				// set.
				if (view == null) {
					return;
				}

				SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (icon != null) {
					try {
						// TextUtils.isEmpty treats null and "" alike, so both load the theme's
						// bundled default avatar instead of a remote image.
						if (TextUtils.isEmpty(avatarUrl)) {
							// no avatar: show the default one for the theme
							if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
								// Passing the old controller lets Fresco reuse the existing one
								// when the header is bound again.
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false)
										.setOldController(icon.getController()).build());
							} else {
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false)
										.setOldController(icon.getController()).build());
							}
						} else {
							icon.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
									.setOldController(icon.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(mTitle);
					if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
					} else {
						// The title colour follows the same DARK rule as the layouts.
						title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		/**
		 * Row model for AccountCard; action is the key the click listener dispatches on.
		 */
		public final class AccountItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(final Card parent) {
				super(parent);
				// Each item registers its own listener, which compares action strings; an action
				// with no matching branch does nothing.
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject card) {
						AccountItem item = (AccountItem) card;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time, since the account may
							// have changed after the rows were built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.username);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								context.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 3, so the result
							// is delivered to that activity.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 7.
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; the No button has no listener,
							// so it only closes the dialog.
							new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Sign-out clears the in-memory user and the stored
											// credentials before the background sign-out starts,
											// and refreshes the activity, while the fragment still
											// has one, without waiting for that task.
											account.user = null;
											context.forumCredentials.setUsername(account, null);
											context.forumCredentials.setPassword(account, null);
											new SignOutTask().execute();
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refresh();
											}
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}

				});
			}
		}

	}

	/**
	 * Forum rows. With config present, people not restricted and guestPeopleVisible "1", the rows
	 * are People, Statistics; with config null, only Statistics.
	 */
	public final class ForumCard extends CardWithList {

		private List<ListObject> cards;

		public ForumCard(final Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			final ForumHeader header = new ForumHeader(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected void initCard() {
			// No empty view; this list always holds at least the Statistics row.
			setUseEmptyView(false);
		}

		@Override
		protected List<ListObject> initChildren() {

			cards = new ArrayList<ListObject>();

			// People: needs the forum config, and either guest access to people or a signed-in user
			if (account.config != null && !account.isPeopleRestricted()
					&& (account.config.guestPeopleVisible != null && account.config.guestPeopleVisible.equals("1")
							|| account.isSignedIn())) {
				ForumItem item = new ForumItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(item);
			}

			// Statistics
			{
				// Statistics has no condition and is added on every build.
				ForumItem item = new ForumItem(this);
				item.label = getString(R.string.statistics);
				item.action = "STATISTICS";
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View setupChildView(ListObject card, View view) {
			TextView row_label = (TextView) view.findViewById(R.id.row_label);
			TextView row_value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			ForumItem forumItem = (ForumItem) card;
			row_label.setText(forumItem.label);
			row_value.setText(forumItem.value);
			icon.setImageResource(forumItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			int layout;
			if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			return layout;
		}

		// Card Header
		public final class ForumHeader extends CardHeader {

			public String avatarUrl;

			public ForumHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(final View view) {
				if (view == null) {
					return;
				}

				SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (icon != null) {
					// Unlike the account header, an empty avatarUrl hides the icon instead of
					// showing a default image.
					if (TextUtils.isEmpty(avatarUrl)) {
						icon.setVisibility(View.GONE);
					} else {
						try {
							icon.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
									.setOldController(icon.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(mTitle);
					if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		/**
		 * Row model for ForumCard, dispatched by action like AccountItem.
		 */
		public final class ForumItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumItem(final Card parent) {
				super(parent);
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject card) {
						ForumItem item = (ForumItem) card;
						// Only STATISTICS and PEOPLE are handled; other actions are ignored.
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
					}

				});
			}
		}

	}

	/**
	 * Sign-out against the server, started after the dialog has already cleared the account's user
	 * and the stored credentials.
	 */
	private final class SignOutTask extends AsyncTaskBase {

		private boolean success;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The manager-held username and password are cleared after signOut whatever value it
			// returns, but not if it throws.
			success = context.forumManager.signOut(moduleId);
			context.forumManager.username = null;
			context.forumManager.password = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object param) {
			try {
				isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Finishes the progress fade by setting the bar to GONE, so it no longer takes space in the
	 * layout.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		/**
		 * Holds the bar it was built with, so it hides that view even if the fragment's view
		 * changes in the meantime.
		 */
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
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

}

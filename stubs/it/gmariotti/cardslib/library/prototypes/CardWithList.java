package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for the card library's card with a list: init() builds the header (initCardHeader()),
 * the card (initCard()) and the rows (initChildren()); each row is inflated from
 * getChildLayoutId() and filled by setupChildView(row, view).
 */
public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    /** Taken as given: the stand-in's view shows no empty view. */
    protected void setUseEmptyView(boolean useEmptyView) {
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    /** A row of the list. */
    public interface ListObject {
    }

    /** Tells a row's click. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row that hands its click to its listener. */
    public static class DefaultListObject implements ListObject {
        public OnItemClickListener listener;

        /**
         * The parent card is not kept here, unlike the card library's row, which stores it.
         */
        public DefaultListObject(Card parent) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}

package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Stand-in for the card library's card view: it inflates the card's header and one row per
 * child, fills them through the card and hands a row's click to that row's listener.
 * replaceCard(card) replaces the card.
 */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // Only a CardWithList is drawn here, and any other card throws ClassCastException, while
        // the real view draws any card.
        final CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(list.header.layout, this, false);
        list.header.setupInnerViewElements(header);
        addView(header);
        for (final CardWithList.ListObject row : list.rows) {
            View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardWithList.DefaultListObject item = (CardWithList.DefaultListObject) row;
                    if (item.listener != null) {
                        item.listener.onItemClick(row);
                    }
                }
            });
            addView(view);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}

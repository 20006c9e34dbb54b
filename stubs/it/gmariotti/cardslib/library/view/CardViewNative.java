package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card library's card view: it inflates the card's header and one row per
 * child, fills them through the card and hands a row's click to that row's listener. a(card)
 * replaces the card.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        final a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(list.header.layout, this, false);
        list.header.a(header);
        addView(header);
        for (final a_2.c_2 row : list.rows) {
            View view = list.a(row, inflater.inflate(list.d(), this, false));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a_2.a_3 item = (a_2.a_3) row;
                    if (item.listener != null) {
                        item.listener.a(row);
                    }
                }
            });
            addView(view);
        }
    }

    public void a(b_2 card) {
        setCard(card);
    }
}

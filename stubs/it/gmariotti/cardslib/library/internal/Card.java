package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for the card library's card: it holds the context, mContext, that its header and rows
 * are built with.
 */
public class Card {
    protected final Context mContext;

    public Card(Context context) {
        this.mContext = context;
    }
}

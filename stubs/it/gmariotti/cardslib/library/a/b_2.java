package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the card library's card under its shrunk name: it holds the context, v, that its
 * header and rows are built with.
 */
public class b_2 {
    protected final Context v;

    public b_2(Context context) {
        this.v = context;
    }
}

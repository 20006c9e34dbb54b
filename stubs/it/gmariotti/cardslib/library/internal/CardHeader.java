package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card library's card header: mTitle is the title, layout the header's layout,
 * and setupInnerViewElements(View) fills the inflated header.
 */
public class CardHeader {
    public String mTitle;
    public final int layout;

    public CardHeader(Context context, int layout) {
        this.layout = layout;
    }

    public void setupInnerViewElements(View view) {
    }
}

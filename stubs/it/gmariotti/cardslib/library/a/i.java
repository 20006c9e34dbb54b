package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card library's card header under its shrunk name: A is the title, layout the
 * header's layout, and a(View) fills the inflated header.
 */
public class i {
    public String A;
    public final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(View view) {
    }
}

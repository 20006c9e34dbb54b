package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list, under its shrunk names: w() builds the header
 * (a()), the card (b()) and the rows (c()); each row is inflated from d() and filled by a(row, view).
 */
public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;
    /** Whether an empty list shows the library's empty view; the cards here turn it off. */
    public boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** A row of the list. */
    public interface c_2 {
    }

    /** Tells a row's click. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that hands its click to its listener. */
    public static class a_3 implements c_2 {
        public final b_2 parent;
        public d_2 listener;

        public a_3(b_2 parent) {
            this.parent = parent;
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}

package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in for the image loader's request builder under its shrunk names: a resource or a URI. */
public final class b_2 {
    public final int resId;
    public final Uri uri;

    private b_2(int resId, Uri uri) {
        this.resId = resId;
        this.uri = uri;
    }

    public static b_2 a(int resId) {
        return new b_2(resId, null);
    }

    public static b_2 a(Uri uri) {
        return new b_2(0, uri);
    }

    public b_2 a() {
        return this;
    }
}

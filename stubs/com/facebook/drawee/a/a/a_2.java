package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image loader's controller builder under its shrunk names: a.b() makes one,
 * a(request) sets the image, a(boolean) and a(oldController) are taken as given, c() builds.
 */
public final class a_2 {
    private b_2 request;

    public static final class a {
        public static a_2 b() {
            return new a_2();
        }
    }

    public a_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public a_2 a(boolean tapToRetry) {
        return this;
    }

    public a_2 a(Object oldController) {
        return this;
    }

    public Object c() {
        return request;
    }
}

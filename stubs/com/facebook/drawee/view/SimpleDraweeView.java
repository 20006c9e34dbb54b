package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image loader's view: it shows the controller's request at once, a resource
 * image or a URI that the platform can open itself (no download).
 */
public class SimpleDraweeView extends ImageView {
    private Object controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getController() {
        return controller;
    }

    public void setController(Object controller) {
        this.controller = controller;
        b_2 request = (b_2) controller;
        if (request.uri == null) {
            setImageResource(request.resId);
        } else {
            setImageURI(request.uri);
        }
    }
}

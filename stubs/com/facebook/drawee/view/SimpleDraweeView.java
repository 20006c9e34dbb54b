package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

/**
 * Stand-in for the image loader's view: it shows the controller's request at once, a resource
 * image or a URI that the platform can open itself (no download).
 */
public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        // Shows the image at once, unlike Fresco, which loads it through its pipeline and
        // downloads remote URIs.
        Uri uri = controller.getImageRequest().getSourceUri();
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            setImageURI(uri);
        }
    }
}

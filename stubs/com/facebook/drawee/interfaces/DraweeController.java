package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for the image loader's controller: it holds the image request that the view shows. */
public interface DraweeController {
    /**
     * Fresco's interface declares more, such as onAttach.
     */
    ImageRequest getImageRequest();
}

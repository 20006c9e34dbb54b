package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for the image loader's controller builder: the controller it builds shows the image
 * request; tap to retry and the old controller are taken as given.
 */
public final class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /**
     * Ignored here; in Fresco it enables tap to retry.
     */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }

    /**
     * Ignored here; Fresco may reuse this controller.
     */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public DraweeController build() {
        final ImageRequest request = imageRequest;
        return new DraweeController() {
            @Override
            public ImageRequest getImageRequest() {
                return request;
            }
        };
    }
}

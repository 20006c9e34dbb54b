package com.facebook.drawee.backends.pipeline;

/**
 * Stand-in for the image loader's entry point (Fresco). The real library's image pipeline needs
 * native code that the test host can't load, so images are shown by the stand-in view.
 */
public final class Fresco {
    /**
     * Needs no Fresco.initialize call here, unlike Fresco.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}

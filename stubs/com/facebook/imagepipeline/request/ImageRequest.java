package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image loader's request: the URI of the image, res:///id for a resource. */
public final class ImageRequest {
    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image loader's request builder: a resource (as res:///id) or a URI. */
public final class ImageRequestBuilder {
    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        return new ImageRequestBuilder(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}

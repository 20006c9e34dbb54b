package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Google sign-in's connection result: a failure, with the intent that may resolve it. */
public class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}

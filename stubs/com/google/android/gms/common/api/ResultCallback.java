package com.google.android.gms.common.api;

/** Stand-in for Google sign-in's callback of a pending call. */
public interface ResultCallback {
    void onResult(Result result);
}

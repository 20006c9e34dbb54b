package com.google.android.gms.common.api;

/** Stand-in for Google sign-in's result of a call. */
public interface Result {
}

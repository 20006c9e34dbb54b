package com.google.android.gms.auth;

/** Stand-in for Google sign-in's error for an account that can't have a token. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

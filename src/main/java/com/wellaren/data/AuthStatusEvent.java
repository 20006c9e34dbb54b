/*
 * Immutable pair of an activity result's request code and result code, posted by AuthActivity.
 */
package com.wellaren.data;

/** The result of an activity started for sign-in, posted on the event bus. */
public final class AuthStatusEvent {
    public final int requestCode;
    public final int resultCode;

    public AuthStatusEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}

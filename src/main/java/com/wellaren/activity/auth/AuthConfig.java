/*
 * Turns the loose auth options Bundle into typed fields. Flags and numbers are cast straight from
 * Bundle.get, so an absent key gives null and a value of another type throws ClassCastException.
 * Each text may be either a CharSequence or an Integer string resource id, which is resolved
 * through the Context. emailAsUsername is private and read through isEmailAsUsername, which treats
 * null as false.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The auth screens' options, read from a Bundle under the keys below. A flag that is absent stays
 * null, and a text may be given as a string resource id.
 */
public final class AuthConfig {
    public Integer appIconRes;
    public Boolean usernamePasswordLoginEnabled;
    public Boolean facebookLoginEnabled;
    public Boolean twitterLoginEnabled;
    public Boolean googleLoginEnabled;
    public Integer minPasswordLength;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public CharSequence facebookLoginButtonText;
    public CharSequence twitterLoginButtonText;
    public CharSequence googleLoginButtonText;
    public CharSequence createAccountButtonText;
    private Boolean emailAsUsername;

    public static AuthConfig fromBundle(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        // The value must be an Integer in the Bundle; manifest meta-data given with
        // android:resource arrives as one.
        config.appIconRes = (Integer) bundle.get("APP_LOGO");
        config.usernamePasswordLoginEnabled = (Boolean) bundle.get("USERNAME_PASSWORD_LOGIN_ENABLED");
        config.facebookLoginEnabled = (Boolean) bundle.get("FACEBOOK_LOGIN_ENABLED");
        config.twitterLoginEnabled = (Boolean) bundle.get("TWITTER_LOGIN_ENABLED");
        config.googleLoginEnabled = (Boolean) bundle.get("GOOGLE_LOGIN_ENABLED");
        config.emailAsUsername = (Boolean) bundle.get("EMAIL_AS_USERNAME");
        // A stored 6 gives 6; an absent key gives null rather than 0, so callers must check before
        // unboxing.
        config.minPasswordLength = (Integer) bundle.get("MIN_PASSWORD_LENGTH");
        config.loginButtonText = text(bundle, "LOGIN_BUTTON_TEXT", context);
        config.signupButtonText = text(bundle, "SIGNUP_BUTTON_TEXT", context);
        config.loginHelpText = text(bundle, "LOGIN_HELP_TEXT", context);
        config.facebookLoginButtonText = text(bundle, "FACEBOOK_LOGIN_BUTTON_TEXT", context);
        config.twitterLoginButtonText = text(bundle, "TWITTER_LOGIN_BUTTON_TEXT", context);
        config.googleLoginButtonText = text(bundle, "GOOGLE_LOGIN_BUTTON_TEXT", context);
        config.createAccountButtonText = text(bundle, "CREATE_ACCOUNT_BUTTON_TEXT", context);
        return config;
    }

    private static CharSequence text(Bundle bundle, String key, Context context) {
        Object value = bundle.get(key);
        // LOGIN_BUTTON_TEXT stored as a string resource id goes through context.getText, while a
        // stored "Sign in" comes back as is. An absent key passes null through the cast, and any
        // other type throws ClassCastException.
        return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
    }

    public boolean isEmailAsUsername() {
        // Null-safe unboxing: an unset flag reads as false.
        return emailAsUsername != null && emailAsUsername.booleanValue();
    }

    /**
     * Both setters autobox, so after either call its field is never null again.
     */
    public void setEmailAsUsername(boolean emailAsUsername) {
        this.emailAsUsername = emailAsUsername;
    }

    public void setUsernamePasswordLoginEnabled(boolean enabled) {
        this.usernamePasswordLoginEnabled = enabled;
    }
}

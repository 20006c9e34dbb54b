package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/** Stand-in for Google sign-in's token call: a new token for a Google account on the device. */
public final class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(account)) {
            throw new GoogleAuthException("No such Google account on this device: " + account.name);
        }
        // Ignores scope and returns a random UUID, not a real OAuth token.
        return UUID.randomUUID().toString();
    }
}

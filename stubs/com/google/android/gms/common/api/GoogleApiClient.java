package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google sign-in's API client: connect() connects when the device's account manager
 * holds a "com.google" account, and otherwise fails with a resolution that lets the user pick an
 * account. Callbacks come later on the main thread, as the real client's do. APIs and scopes are
 * taken as given.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last callbacks given, unlike the real builder, which registers every
            // one added.
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // Keeps only the last listener given, unlike the real builder, which registers every
            // one added.
            client.failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private Account account;
    private boolean connecting;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The connected account, or null. */
    public Account getAccount() {
        return account;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0];
                    callbacks.onConnected(null);
                } else {
                    Intent pick = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                            null, null, null, null);
                    failedListener.onConnectionFailed(new ConnectionResult(
                            PendingIntent.getActivity(context, 0, pick, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    /** Drops the connection; a connect still under way ends without a callback. */
    public void disconnect() {
        connecting = false;
        account = null;
    }

    public void reconnect() {
        account = null;
        connect();
    }
}

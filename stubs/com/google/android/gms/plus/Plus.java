package com.google.android.gms.plus;

import android.accounts.Account;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google sign-in's people and account APIs: the current person and the account name
 * come from the client's connected device account; the visible people load ends with an empty
 * result on the main thread.
 */
public final class Plus {
    public static final Object API = "Plus.API";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static final class People {
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult();
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            // The display name is the account name's part before "@", not the profile name the
            // real API returns.
            return account == null ? null : new Person(account.name.split("@")[0]);
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }

    public static final class PendingResult {
        public void setResultCallback(final ResultCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new Result() {
                    });
                }
            });
        }
    }
}

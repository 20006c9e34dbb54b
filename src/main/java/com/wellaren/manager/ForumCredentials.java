/*
 * Stores each forum module's username and password in the private "forum_credentials"
 * SharedPreferences file, keyed by the account's moduleId. Every setter commits its own edit with
 * apply.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/** The user name and password stored for each forum module; setting null removes them. */
public final class ForumCredentials {
    private final SharedPreferences preferences;

    public ForumCredentials(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        // For moduleId 42 the key is "username_42"; null when nothing was stored.
        return preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUsername(ForumAccount account, String username) {
        preferences.edit().putString("username_" + account.moduleId, username).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate get sees the new value.
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}

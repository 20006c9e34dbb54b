/*
 * Per-module state that ForumManager fills: config from the forum config call, and session and
 * user from login. The config flags are strings compared with "1", so each check is false until
 * config loads or when a flag is absent. isSignedIn depends on user alone, not on session.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** A forum module as this app sees it: the forum's config, the signed-in user and the session. */
public final class ForumAccount {
    /**
     * The key under which ForumManager caches this account and stores its credentials.
     */
    public final long moduleId;
    public Config config;
    public User user;
    public String session;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /** The forum's flags, "1" for on. */
    public static final class Config {
        public String signUpEnabled;
        public String guestPeopleVisible;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String peopleRestricted;

        public Config(JSONObject json) {
            // The null default keeps a missing flag null, which the checks below read as off.
            signUpEnabled = json.optString("signUpEnabled", null);
            guestPeopleVisible = json.optString("guestPeopleVisible", null);
            guestSearchEnabled = json.optString("guestSearchEnabled", null);
            messagesEnabled = json.optString("messagesEnabled", null);
            conversationsEnabled = json.optString("conversationsEnabled", null);
            peopleRestricted = json.optString("peopleRestricted", null);
        }
    }

    public static final class User {
        public String username;
        public String avatarUrl;
        public long userId;

        public User(JSONObject json) {
            username = json.optString("username", null);
            avatarUrl = json.optString("avatarUrl", null);
            // optLong gives 0 when userId is missing or not numeric.
            userId = json.optLong("userId");
        }
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        // "1" gives true; "0", "true" or null give false.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    public boolean isPeopleRestricted() {
        return config != null && "1".equals(config.peopleRestricted);
    }
}

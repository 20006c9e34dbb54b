/*
 * Forum client over ApplicationContext.post, with one cached ForumAccount per module id collecting
 * what the calls return: config from loadConfig, session and user from login, and signOut clears
 * the session. Most calls go through call, which adds the module id, turns an unsuccessful reply
 * into an IOException with the server's message and returns the reply's data object. getStatistics
 * reads the success flag itself and returns it in a ServiceResult. The username and password
 * fields are shared by all modules, so they must be set before loadUser or login.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the server's forum modules and keeps what it gets on each module's ForumAccount. The
 * calls block, so they run off the main thread. username and password are the credentials that
 * login uses; without them it signs in as a guest.
 */
public final class ForumManager {
    public String username;
    public String password;
    private final ApplicationContext context;
    /**
     * Access goes through the synchronized getForumAccount; the accounts' own fields are written
     * by the calls without locking.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    /**
     * The outcome of getStatistics: data is set only when success is true, and message may be
     * null.
     */
    public static final class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }

    public ForumManager(ApplicationContext context) {
        this.context = context;
    }

    /** The one account of a module, made on first use. */
    public synchronized ForumAccount getForumAccount(long moduleId) {
        // One ForumAccount per id means every screen of a module shares the same config, session
        // and user objects.
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        getForumAccount(moduleId).config = new ForumAccount.Config(call("forum/config", moduleId));
    }

    public boolean hasCredentials() {
        // Both must be non-null; empty strings still count as credentials.
        return username != null && password != null;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Signs in with the credentials, which gives the module's account its user; without them there is none. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        if (hasCredentials()) {
            login(moduleId);
        }
    }

    /** Opens a session, as the user of the credentials or as a guest; fails on wrong credentials. */
    public void login(long moduleId) throws IOException, JSONException {
        // With null credentials, put drops both keys, so the request holds only the module and the
        // server treats it as a guest login. Throws JSONException when the data has no session.
        JSONObject data = call("forum/login", moduleId, "username", username, "password", password);
        ForumAccount account = getForumAccount(moduleId);
        account.session = data.getString("session");
        JSONObject user = data.optJSONObject("user");
        // A reply without a user clears any earlier user, so isSignedIn turns false.
        account.user = user == null ? null : new ForumAccount.User(user);
    }

    /** Ends the module's session on the server; false when that fails. */
    public boolean signOut(long moduleId) {
        ForumAccount account = getForumAccount(moduleId);
        try {
            // When the session is null, put drops the key and the request carries only the module.
            call("forum/logout", moduleId, "session", account.session);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // The local session is cleared whatever the server answers, including when call
            // throws.
            account.session = null;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject reply = context.post("forum/statistics",
                new JSONObject().put("module", moduleId).put("session", getForumAccount(moduleId).session));
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // Unlike call, a failed reply doesn't throw; the caller reads success and message from the
        // result.
        result.success = reply.getBoolean("success");
        result.message = reply.optString("message", null);
        if (result.success) {
            result.data = new ForumStatistics(reply.getJSONObject("data"));
        }
        return result;
    }

    /** Posts the module id and the given name/value pairs; returns the reply's data, or throws its message. */
    private JSONObject call(String path, long moduleId, String... fields) throws IOException, JSONException {
        JSONObject request = new JSONObject().put("module", moduleId);
        // fields are read as name and value pairs: ("username", "u", "password", "p") puts two
        // entries at i = 0 and i = 2. An odd count throws ArrayIndexOutOfBoundsException at
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        JSONObject reply = context.post(path, request);
        if (!reply.getBoolean("success")) {
            // optString gives an empty message when the reply has none.
            throw new IOException(reply.optString("message"));
        }
        // null when the reply has no data object, and callers get that null.
        return reply.optJSONObject("data");
    }
}

/*
 * Process-wide application object. onCreate reads the server base URL and builds the metadata,
 * auth, forum and credential managers, each given this instance, and screens reach them by casting
 * getApplicationContext. post is the one HTTP path to the server: JSON out, JSON in, blocking the
 * calling thread.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.AuthManager;
import com.wellaren.manager.ForumCredentials;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MetadataManager;
import com.design.milk.rss.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The application: it makes the managers that the screens share, and talks to the app's server,
 * whose address is the server_url setting.
 */
public final class ApplicationContext extends Application {
    /**
     * Joined to each path by plain concatenation, so it must end with a separator for paths such
     * as auth/login. post reads it on every call, which is why tests can overwrite it after
     * onCreate.
     */
    public String serverUrl;
    public MetadataManager metadataManager;
    public AuthManager authManager;
    public ForumManager forumManager;
    public ForumCredentials forumCredentials;

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.server_url);
        // MetadataManager throws IllegalStateException when metadata.json can't be read, which
        // makes application start fail.
        metadataManager = new MetadataManager(this);
        authManager = new AuthManager(this);
        forumManager = new ForumManager(this);
        forumCredentials = new ForumCredentials(this);
    }

    /** The screens start activities through the application, so each one starts in a new task. */
    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a non-Activity context without NEW_TASK throws
        // AndroidRuntimeException, so the flag is added to every intent.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Posts a JSON request to path on the server and returns its JSON reply. */
    public JSONObject post(String path, JSONObject request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(request.toString().getBytes("UTF-8"));
        out.close();
        try {
            // The "\\A" delimiter matches only at the start of input, so next returns the whole
            // body as one token. An empty body throws NoSuchElementException, and an HTTP error
            // status makes getInputStream throw IOException.
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } finally {
            // The connection is released even when reading or parsing the reply throws.
            connection.disconnect();
        }
    }
}

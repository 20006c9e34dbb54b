package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, on the JDK's HTTP server on a loopback port. Each call posts a
 * JSON object and gets one back. /auth/login exchanges a Google token for a session. The forum
 * calls (/forum/config, /forum/login, /forum/logout, /forum/statistics) work on the forums of a
 * data file, keyed by module id (config flags, members with passwords and avatars, threads with
 * their posts), and on the sessions that the server keeps.
 */
public final class AppServer implements HttpHandler {
    private final JSONObject forums;
    private final HttpServer http;
    /** Open forum sessions: session id to {module id, user name or null for a guest}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();

    public AppServer(String dataFile) throws IOException, JSONException {
        forums = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(request)).toString();
        } catch (JSONException e) {
            reply = "{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/auth/login")) {
            boolean valid = "GOOGLE".equals(request.optString("provider")) && request.optString("token").length() > 0;
            return valid ? new JSONObject().put("status", "SUCCESS").put("session", UUID.randomUUID().toString())
                    : new JSONObject().put("status", "INVALID_TOKEN");
        }
        String module = request.getString("module");
        JSONObject forum = forums.optJSONObject(module);
        if (forum == null) {
            return failure("Unknown forum " + module);
        }
        if (path.equals("/forum/config")) {
            return success(forum.getJSONObject("config"));
        }
        if (path.equals("/forum/login")) {
            return login(module, forum, request.optString("username", null), request.optString("password"));
        }
        String session = request.optString("session");
        String[] open = sessions.get(session);
        if (open == null || !open[0].equals(module)) {
            return failure("Unknown session, please sign in again");
        }
        if (path.equals("/forum/logout")) {
            sessions.remove(session);
            return success(null);
        }
        if (path.equals("/forum/statistics")) {
            return success(statistics(module, forum));
        }
        return failure("Unknown call " + path);
    }

    /** Opens a session for a member whose password matches, or for a guest when no user name is given. */
    private JSONObject login(String module, JSONObject forum, String username, String password) throws JSONException {
        JSONObject user = null;
        if (username != null) {
            JSONArray members = forum.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (member.getString("username").equals(username) && member.getString("password").equals(password)) {
                    user = new JSONObject().put("userId", member.getLong("userId")).put("username", username)
                            .put("avatarUrl", member.optString("avatarUrl"));
                }
            }
            if (user == null) {
                return failure("Wrong user name or password");
            }
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, new String[] {module, username});
        return success(new JSONObject().put("session", session).put("user", user));
    }

    /** Counts from the forum's data and its open sessions; a forum whose config hides them gives none. */
    private JSONObject statistics(String module, JSONObject forum) throws JSONException {
        JSONObject statistics = new JSONObject();
        if ("1".equals(forum.getJSONObject("config").optString("statisticsHidden"))) {
            return statistics;
        }
        JSONArray threads = forum.getJSONArray("threads");
        Set<String> authors = new HashSet<String>();
        int posts = 0;
        for (int i = 0; i < threads.length(); i++) {
            JSONArray thread = threads.getJSONObject(i).getJSONArray("posts");
            posts += thread.length();
            for (int j = 0; j < thread.length(); j++) {
                authors.add(thread.getJSONObject(j).getString("author"));
            }
        }
        int online = 0;
        int guests = 0;
        for (String[] open : sessions.values()) {
            if (open[0].equals(module)) {
                online++;
                guests += open[1] == null ? 1 : 0;
            }
        }
        return statistics.put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", forum.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", online).put("guestOnline", guests);
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}

/*
 * Holds the current session string and a Service that performs the blocking auth/login call
 * through ApplicationContext.post. Service only returns the AuthResponse; nothing here copies its
 * session into the session field, so callers store it themselves.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Holds the app's session, which service gets from the server for a provider's token. */
public final class AuthManager {
    public String session;
    public final Service service;

    public AuthManager(ApplicationContext context) {
        service = new Service(context);
    }

    public static final class Service {
        private final ApplicationContext context;

        /**
         * Package-private, so only AuthManager constructs it, with the application it was given.
         */
        Service(ApplicationContext context) {
            this.context = context;
        }

        /** Blocking: posts the request to the server and returns its status and session. */
        public AuthResponse login(AuthRequest request) throws IOException, JSONException {
            // org.json's put removes the key when the value is null, so unset request fields are
            // left out of the body.
            JSONObject reply = context.post("auth/login", new JSONObject().put("appId", request.appId)
                    .put("provider", request.provider).put("token", request.token)
                    .put("displayName", request.displayName).put("accountName", request.accountName)
                    .put("clientId", request.clientId));
            AuthResponse response = new AuthResponse();
            // getString throws JSONException when the reply has no status; the session falls back
            // to null.
            response.status = reply.getString("status");
            response.session = reply.optString("session", null);
            return response;
        }
    }
}

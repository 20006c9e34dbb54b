/*
 * Filled by AuthManager.Service.login from the server's reply.
 */
package com.wellaren.data.auth;

/** The server's answer to an AuthRequest: "SUCCESS" with a session, or another status. */
public final class AuthResponse {
    public String status;
    /**
     * null when the reply carries no session.
     */
    public String session;
}

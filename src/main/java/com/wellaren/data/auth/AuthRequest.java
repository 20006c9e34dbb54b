/*
 * Plain holder of sign-in fields, which AuthManager.Service.login copies into the auth/login JSON
 * body.
 */
package com.wellaren.data.auth;

import java.util.UUID;

/** A provider's token, sent to the server to be exchanged for a session. */
public final class AuthRequest {
    public UUID appId;
    public String provider;
    public String token;
    public String displayName;
    public String accountName;
    public String clientId;
}

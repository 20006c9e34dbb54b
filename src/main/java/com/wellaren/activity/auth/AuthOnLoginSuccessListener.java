package com.wellaren.activity.auth;

/** Marks an activity that the auth fragments may report a sign-in to. */
public interface AuthOnLoginSuccessListener {
}

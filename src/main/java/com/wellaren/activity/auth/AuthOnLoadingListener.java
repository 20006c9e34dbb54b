/*
 * Callback through which auth fragments ask their host activity to show loading.
 */
package com.wellaren.activity.auth;

public interface AuthOnLoadingListener {
    void onLoadingStart();
}

/*
 * Base for the auth fragments: long toasts and a loading hook into the host activity.
 */
package com.wellaren.auth.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/** The auth screens' fragment: toasts, and loading reported to the hosting activity. */
public class AuthBaseFragment extends Fragment {
    /**
     * Not assigned in this class; loadingStart needs it set first or throws NullPointerException.
     */
    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void loadingStart() {
        onLoadingListener.onLoadingStart();
    }
}

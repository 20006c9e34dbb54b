/*
 * Sign-in host activity. onCreate merges the activity's manifest meta-data and then the launching
 * intent's extras into one options Bundle, so an extra overrides a meta-data value with the same
 * key, and every auth fragment it creates gets that Bundle. The login fragment is the root screen,
 * the help and signup screens replace it on the back stack, and onResetRequestSent pops back.
 * Every onActivityResult goes out on the default EventBus as an AuthStatusEvent.
 */
package com.wellaren.activity.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;
import com.wellaren.data.AuthStatusEvent;
import com.wellaren.util.ErrorLogger;
import com.design.milk.rss.reader.R;

import de.greenrobot.event.EventBus;

/**
 * Hosts the sign-in screens. Its options are its manifest meta-data with the starting intent's
 * extras over them; results of activities started for sign-in go out as AuthStatusEvent.
 */
public final class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthLoginHelpFragment.AuthLoginHelpSuccessListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {
    /**
     * Filled in onCreate before any fragment is made, and handed by reference to each fragment's
     * newInstance factory.
     */
    private final Bundle options = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                options.putAll(metaData);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // Only the meta-data layer is lost here; the extras below are still merged.
            ErrorLogger.log(ex);
        }
        if (getIntent().getExtras() != null) {
            options.putAll(getIntent().getExtras());
        }
        // On recreation the fragment manager restores the login screen and back stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AuthLoginFragment.newInstance(options)).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posted for every request code and result code, cancellations included, so subscribers
        // must filter by requestCode.
        EventBus.getDefault().post(new AuthStatusEvent(requestCode, resultCode));
    }

    @Override
    public void onLoginRequested(String username, String password) {
        // The entered username and password are not forwarded; the help screen gets only the
        // options.
        show(AuthLoginHelpFragment.newInstance(options));
    }

    @Override
    public void onSignupRequested() {
        show(AuthSignupFragment.newInstance(options, null, null));
    }

    @Override
    public void onResetRequestSent() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        // The two true arguments make the dialog indeterminate and cancelable by Back.
        ProgressDialog.show(this, null, getString(R.string.loading), true, true);
    }

    private void show(Fragment fragment) {
        // addToBackStack lets Back, or popBackStack in onResetRequestSent, return to the screen
        // that was replaced.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }
}

/*
 * Robolectric tests for the sign-in screen. Each test builds AuthActivity through launch, clicks
 * provider buttons or fills forms, and checks toasts, view visibility and the session held by
 * app.authManager. launch keeps the controller so the @After step can tear the activity down.
 * Network results are awaited with idleUntil, and background work can be held back with
 * holdBackgroundTasks; both, like app and server, come from AppTest. A Google account must be in
 * the shadow AccountManager for the direct Google path; without one, a click goes through a
 * resolution request instead.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.AppTest;
import com.wellaren.activity.auth.AuthActivity;
import com.design.milk.rss.reader.R;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthActivityTest extends AppTest {
    private ActivityController<AuthActivity> controller;

    /**
     * Runs setup so the activity is created, started and resumed before any view is touched.
     * Extras are added only when given. The controller is kept for later lifecycle steps and for
     * destroy.
     */
    private AuthActivity launch(Bundle extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, AuthActivity.class);
        controller = Robolectric.buildActivity(AuthActivity.class, extras == null ? launcher : launcher.putExtras(extras)).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        // Some tests destroy the activity themselves to check teardown, so it is destroyed here
        // only while still alive.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void addGoogleAccount() {
        // The Google path looks for an account of type com.google. Tests add it before launch, or
        // before RESULT_OK in the resolution test.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * With no extras only the Google button shows. A click exchanges the token with the test
     * server, and the test waits for the activity to finish before checking the session and the
     * SUCCESS toast.
     */
    @Test
    public void googleSignInExchangesTheTokenStoresTheSessionAndCloses() throws Exception {
        addGoogleAccount();
        AuthActivity activity = launch(null);
        ImageView logo = activity.findViewById(R.id.app_logo);
        assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(activity, R.id.auth_login));
        assertEquals(View.GONE, visibility(activity, R.id.facebook_login));
        assertEquals(View.GONE, visibility(activity, R.id.twitter_login));
        activity.findViewById(R.id.google_login).performClick();
        idleUntil(activity::isFinishing);
        assertNotNull(app.authManager.session);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIntentsExtrasOverTheManifestPickTheProviderButtons() {
        // Every provider is flipped from its default, so each assertion shows that the intent's
        // value won.
        Bundle extras = new Bundle();
        extras.putBoolean("FACEBOOK_LOGIN_ENABLED", true);
        extras.putBoolean("TWITTER_LOGIN_ENABLED", true);
        extras.putBoolean("GOOGLE_LOGIN_ENABLED", false);
        AuthActivity activity = launch(extras);
        assertEquals(View.VISIBLE, visibility(activity, R.id.facebook_login));
        assertEquals(View.VISIBLE, visibility(activity, R.id.twitter_login));
        assertEquals(View.GONE, visibility(activity, R.id.google_login));
    }

    @Test
    public void anUnreachableServerToastsFailedAndStaysOpen() throws Exception {
        addGoogleAccount();
        // With the server stopped the exchange fails: the screen must toast failed, stay open and
        // keep no session.
        server.stop();
        AuthActivity activity = launch(null);
        activity.findViewById(R.id.google_login).performClick();
        idleUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(app.authManager.session);
    }

    @Test
    public void withoutAGoogleAccountTheResolutionPicksOneAndSignInGoesOn() throws Exception {
        AuthActivity activity = launch(null);
        AuthLoginFragment fragment = (AuthLoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.google_login).performClick();
        // Without an account, the click starts a resolution request with request code 0 instead of
        // signing in.
        idleUntil(() -> shadow.getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest cancelled = shadow.getLastIntentSenderRequest();
        assertEquals(0, cancelled.requestCode);

        // Cancelling must clear authPending and start nothing new, so the last request is still
        // the same object.
        shadow.callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertFalse(fragment.authPending);
        assertSame(cancelled, shadow.getLastIntentSenderRequest());

        // A second click must work again after the cancel and starts a fresh request. Adding the
        // account before RESULT_OK lets sign-in run to the end.
        activity.findViewById(R.id.google_login).performClick();
        idleUntil(() -> shadow.getLastIntentSenderRequest() != cancelled);
        addGoogleAccount();
        shadow.callOnActivityResult(0, Activity.RESULT_OK, null);
        idleUntil(activity::isFinishing);
        assertNotNull(app.authManager.session);
        // Destroying here checks that teardown unregisters the fragment from EventBus and
        // disconnects its GoogleApiClient.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
        assertFalse(fragment.googleApiClient.isConnected());
    }

    @Test
    public void aScreenClosedBeforeTheTokenComesBackShowsNothing() throws Exception {
        addGoogleAccount();
        AuthActivity activity = launch(null);
        // Background tasks stay blocked until release, so the token reply cannot arrive before the
        // screen is destroyed.
        Semaphore closed = holdBackgroundTasks();
        activity.findViewById(R.id.google_login).performClick();
        shadowOf(getMainLooper()).idle();
        controller.pause().stop().destroy();
        closed.release();
        CountDownLatch tasksDone = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so by this count-down
        // the held task has ended. Idling the main looper then delivers any result, which must
        // show no toast.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    /** Fills the sign-up form (user name, password, confirmation, email, name), submits it and returns the toast. */
    private static String signUp(Activity activity, String... fields) {
        // Fields not given are set to an empty string, so each call rewrites the whole form.
        // Resetting the toast first makes a null result mean that no toast was shown.
        int[] ids = {R.id.signup_username_input, R.id.signup_password_input, R.id.signup_confirm_password_input,
                R.id.signup_email_input, R.id.signup_name_input};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(i < fields.length ? fields[i] : "");
        }
        ShadowToast.reset();
        activity.findViewById(R.id.create_account).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each call adds one field, so each message shows that the check before it passed. short has 5
     * characters, below the minimum of 6, and secrets differs from secret.
     */
    @Test
    public void signUpChecksEachFieldInOrder() {
        AuthActivity activity = launch(null);
        activity.onSignupRequested();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter a user name", signUp(activity));
        assertEquals("Please enter a password", signUp(activity, "ann"));
        assertEquals("The password must be at least 6 characters long", signUp(activity, "ann", "short"));
        assertEquals("Please re-enter your password", signUp(activity, "ann", "secret"));
        assertEquals("The passwords do not match", signUp(activity, "ann", "secret", "secrets"));
        // After the mismatch, the confirmation field gets focus with all 7 characters of secrets
        // selected.
        EditText confirm = activity.findViewById(R.id.signup_confirm_password_input);
        assertTrue(confirm.hasFocus());
        assertEquals(7, confirm.getSelectionEnd() - confirm.getSelectionStart());
        assertEquals("Please enter an email", signUp(activity, "ann", "secret", "secret"));
        assertEquals("Please enter your name", signUp(activity, "ann", "secret", "secret", "ann@example.com"));
        assertNull(signUp(activity, "ann", "secret", "secret", "ann@example.com", "Ann"));
    }

    @Test
    public void signUpWithEmailAsUserNameAndTheMinimumFromTheOptions() {
        Bundle extras = new Bundle();
        // With the email as user name, the email field is hidden and the user-name field takes the
        // Email hint and the email check. The minimum comes from the extras: secret (6) fails,
        // password (8) passes, and the empty email field is ignored.
        extras.putBoolean("EMAIL_AS_USERNAME", true);
        extras.putInt("MIN_PASSWORD_LENGTH", 8);
        AuthActivity activity = launch(extras);
        activity.onSignupRequested();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, visibility(activity, R.id.signup_email_input));
        assertEquals("Email", ((EditText) activity.findViewById(R.id.signup_username_input)).getHint().toString());
        assertEquals("Please enter an email", signUp(activity));
        assertEquals("The password must be at least 8 characters long", signUp(activity, "ann@example.com", "secret"));
        assertNull(signUp(activity, "ann@example.com", "password", "password", "", "Ann"));
    }

    @Test
    public void loginHelpAsksForAnEmailStartsLoadingAndReturnsToLogin() {
        AuthActivity activity = launch(null);
        // After this call the login help form is on screen, since the steps below use its views.
        activity.onLoginRequested("", "");
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.login_help_submit).performClick();
        assertEquals("Please enter an email", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.login_help_email_input)).setText("ann@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        // A valid email must open a showing ProgressDialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        // onResetRequestSent must put AuthLoginFragment back into the content container.
        activity.onResetRequestSent();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AuthLoginFragment);
    }
}

/*
 * Builds the login screen from an AuthConfig read from the fragment arguments, wires the
 * username/password form and the Facebook, Twitter and Google buttons, and carries out Google
 * sign-in through a GoogleApiClient. A Google click sets authPending and connects the client.
 * onConnected starts a Plus people load and a background GoogleTokenTask, which gets an ID token
 * for the signed-in account and sends it in an AuthRequest to the app's auth service; on a
 * "SUCCESS" status it stores the session and finishes the activity. A connection failure that has
 * a resolution starts it with request code 0, and connectionResolving blocks a second one until an
 * AuthStatusEvent for that code arrives over EventBus and decides whether to reconnect. onAttach
 * requires the host activity to implement three listener interfaces, and onDestroy releases the
 * bus registration and the client set up in onCreate.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.AuthStatusEvent;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;
import com.wellaren.task.AsyncTaskBase;
import com.design.milk.rss.reader.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    EditText usernameInput;
    EditText passwordInput;

    GoogleApiClient googleApiClient;
    private ApplicationContext applicationContext;
    /**
     * Set by the Google button click and cleared only by a non-OK resolution result;
     * onEventMainThread reconnects only while it is true.
     */
    boolean authPending;
    /**
     * True while the resolution activity started in onConnectionFailed is outstanding; cleared by
     * the status event or when sending the intent fails.
     */
    private boolean connectionResolving;

    public static AuthLoginFragment newInstance(Bundle arguments) {
        AuthLoginFragment f = new AuthLoginFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * The host activity must implement this, because onAttach casts it and throws
     * IllegalArgumentException otherwise.
     */
    public interface AuthLoginFragmentListener {
        void onLoginRequested(String username, String password);
        void onSignupRequested();
    }

    /**
     * Assigned in onAttach, which runs before onCreateView installs the click handlers that call
     * it.
     */
    AuthLoginFragmentListener loginListener;
    private AuthOnLoginSuccessListener loginSuccessListener;

    /**
     * Rebuilt from the arguments on every onCreateView, so a recreated view starts from the bundle
     * again.
     */
    AuthConfig authConfig;
    private View loginContainer;
    private Button signupButton;
    private Button loginButton;
    private TextView loginHelpButton;
    private Button facebookLoginButton;
    private Button twitterLoginButton;
    private Button googleLoginButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the application object is an
        // ApplicationContext; GoogleTokenTask later reaches authManager through it.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();

        // The client is only built here. Nothing connects it until the Google button is clicked.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE).addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();


        // The isRegistered check keeps register from running twice for the same instance.
        // onDestroy undoes it with unregister under the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The two setters below run after fromBundle, so whatever they set takes precedence over
        // the bundle.
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        authConfig.setEmailAsUsername(false);
        authConfig.setUsernamePasswordLoginEnabled(false);

        View view = inflater.inflate(R.layout.auth_login_fragment, parent, false);
        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        loginContainer = view.findViewById(R.id.auth_login);
        usernameInput = (EditText) view.findViewById(R.id.login_username_input);
        passwordInput = (EditText) view.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) view.findViewById(R.id.auth_login_help);
        loginButton = (Button) view.findViewById(R.id.auth_login_button);
        signupButton = (Button) view.findViewById(R.id.auth_signup_button);
        facebookLoginButton = (Button) view.findViewById(R.id.facebook_login);
        twitterLoginButton = (Button) view.findViewById(R.id.twitter_login);
        googleLoginButton = (Button) view.findViewById(R.id.google_login);

        // The logo view is optional in the layout, and the icon is applied only when both the view
        // and a configured resource exist.
        if (logo != null && authConfig.appIconRes != null) {
            logo.setImageResource(authConfig.appIconRes);
        }

        // Set up the login form.
        boolean usernamePasswordLogin;

        // A null Boolean counts as disabled. null or FALSE gives false, and only TRUE reaches the
        // layout checks.
        if (authConfig.usernamePasswordLoginEnabled == null || !authConfig.usernamePasswordLoginEnabled.booleanValue()) {
            usernamePasswordLogin = false;
        } else {
            // The warning texts are looked up but not shown
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (loginHelpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }

            // All five views must be present. For example, a layout without the help button turns
            // off the whole form, not just that button.
            usernamePasswordLogin = usernameInput != null && passwordInput != null && loginButton != null
                    && signupButton != null && loginHelpButton != null;

            if (!usernamePasswordLogin) {
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }


        if (usernamePasswordLogin) {
            // loginContainer is not null-checked, so the layout must contain auth_login whenever
            // the form is enabled.
            loginContainer.setVisibility(View.VISIBLE);

            if (this.authConfig.isEmailAsUsername()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            // Validation reports only the first problem. An empty username shows the email or
            // username toast, depending on the email-as-username setting, and the password is not
            // checked until the username is non-empty.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    if (username.length() == 0) {
                        if (authConfig.isEmailAsUsername()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });
            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    loginListener.onSignupRequested();
                }
            });
            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            // The help button hands the current username and password text to the activity's
            // onLoginRequested.
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    loginListener.onLoginRequested(username, password);
                }
            });
        }
        boolean facebookLoginEnabled;

        // Same three-way choice as for the form: an unset or false flag disables the provider, a
        // missing button disables it with a warning lookup, and otherwise it is enabled.
        if (this.authConfig.facebookLoginEnabled == null || !this.authConfig.facebookLoginEnabled.booleanValue()) {
            facebookLoginEnabled = false;
        } else if (this.facebookLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_facebook_login);
            facebookLoginEnabled = false;
        } else {
            facebookLoginEnabled = true;
        }

        // Only enabled providers are made visible. The others keep whatever visibility the layout
        // gives them.
        if (facebookLoginEnabled) {
            this.facebookLoginButton.setVisibility(View.VISIBLE);
            if (this.authConfig.facebookLoginButtonText != null) {
                this.facebookLoginButton.setText(this.authConfig.facebookLoginButtonText);
            }
            this.facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                }
            });
        }


        boolean twitterLoginEnabled;

        // Same choice as for Facebook, but driven by the Twitter flag and button.
        if (this.authConfig.twitterLoginEnabled == null || !this.authConfig.twitterLoginEnabled.booleanValue()) {
            twitterLoginEnabled = false;
        } else if (twitterLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_twitter_login);
            twitterLoginEnabled = false;
        } else {
            twitterLoginEnabled = true;
        }

        if (twitterLoginEnabled) {
            this.twitterLoginButton.setVisibility(View.VISIBLE);
            if (this.authConfig.twitterLoginButtonText != null) {
                this.twitterLoginButton.setText(this.authConfig.twitterLoginButtonText);
            }

            twitterLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                }
            });
        }

        boolean googleLoginEnabled;

        // Same choice again for Google. Only this path leads to the GoogleApiClient flow.
        if (this.authConfig.googleLoginEnabled == null || !this.authConfig.googleLoginEnabled.booleanValue()) {
            googleLoginEnabled = false;
        } else if (googleLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_google_login);
            googleLoginEnabled = false;
        } else {
            googleLoginEnabled = true;
        }


        if (googleLoginEnabled) {
            googleLoginButton.setVisibility(View.VISIBLE);
            if (this.authConfig.googleLoginButtonText != null) {
                googleLoginButton.setText(this.authConfig.googleLoginButtonText);
            }
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // authPending is set before connect so that, if the connection needs a
                    // resolution, onEventMainThread knows to reconnect once it succeeds.
                    authPending = true;
                    googleApiClient.connect();
                }
            });
        }


        return view;
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuthLoginFragmentListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        this.loginListener = (AuthLoginFragmentListener) activity;

        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        this.loginSuccessListener = (AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        this.onLoadingListener = (AuthOnLoadingListener) activity;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {

        // The people load reports to onResult, while the token task runs in parallel and does not
        // wait for it.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
        new GoogleTokenTask().execute();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // Any suspension cause triggers an immediate reconnect attempt.
        googleApiClient.connect();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Only one resolution runs at a time. A failure with no resolution does nothing, and
        // authPending stays set.
        if (!connectionResolving && connectionResult.hasResolution()) {
            try {
                connectionResolving = true;
                // Request code 0 is the code onEventMainThread checks.
                // Activity.startIntentSenderForResult delivers the result to the host activity
                // rather than to this fragment.
                getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                        0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the intent cannot be sent, the guard is released and a plain connect is
                // retried, which can come back to onConnectionFailed.
                connectionResolving = false;
                googleApiClient.connect();
            }
        }
    }


    @Override
    public final void onResult(Result loginResult) {
    }


    @Override
    public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Disconnects whether or not a connection was ever made. The client was created in
        // onCreate, so it is non-null here.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    // Result of the sign-in resolution started with request code 0
    public final void onEventMainThread(AuthStatusEvent statusEvent) {
        // Only request code 0, the one used in onConnectionFailed, is handled. A cancelled or
        // failed resolution clears authPending, and then no reconnect follows until the Google
        // button is clicked again.
        if (statusEvent.requestCode == 0) {
            if (statusEvent.resultCode != Activity.RESULT_OK) {
                this.authPending = false;
            }
            this.connectionResolving = false;
            // The isConnected check skips a reconnect when the client is already connected.
            if (this.authPending && !this.googleApiClient.isConnected()) {
                this.googleApiClient.reconnect();
            }
        }
    }


    /**
     * Runs fetchIdToken off the main thread. onPostExecute ignores the returned token and reads
     * the response field that fetchIdToken fills.
     */
    private final class GoogleTokenTask extends AsyncTaskBase {

        /**
         * Stays null when there is no current person or when getToken or login throws before it is
         * assigned.
         */
        private AuthResponse response;
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        @Override
        protected final Object doInBackground() {
            return this.fetchIdToken();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A fragment that has left its activity has nothing to show the result on.
            if (!AuthLoginFragment.this.isAdded()) {
                return;
            }
            try {
                // When response is null, the dereference throws NullPointerException, the catch
                // below handles it, and a "failed" toast is shown instead.
                Toast.makeText(AuthLoginFragment.this.getActivity(), response.status, Toast.LENGTH_LONG).show();
                // Any status other than "SUCCESS" shows the raw status toast followed by a
                // "failed" toast.
                if (response.status.equals("SUCCESS")) {

                    // The session is stored on the shared authManager before the activity
                    // finishes, so it outlives this screen.
                    AuthLoginFragment.this.applicationContext.authManager.session = response.session;
                    AuthLoginFragment.this.getActivity().finish();
                } else {
                    Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns null when Plus has no current person, the ID token on success, or "" when
         * getToken throws. The login request is made only after a token is obtained.
         */
        private String fetchIdToken() {
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (person == null) {
                return null;
            } else {
                String name = person.getDisplayName();
                person.getImage();
                person.getUrl();
                // Both id and email take the account name, so accountName and the Account built
                // below carry the same string.
                String id = Plus.AccountApi.getAccountName(AuthLoginFragment.this.googleApiClient);
                String email = Plus.AccountApi.getAccountName(AuthLoginFragment.this.googleApiClient);
                Account googleAccount = new Account(email, "com.google");
                // With GoogleAuthUtil, a scope of the form "audience:server:client_id:" plus a
                // server client id requests an ID token for that audience instead of an OAuth
                // access token.
                String scope = "audience:server:client_id:" + this.serverClientId;
                String idToken = "";
                try {
                    idToken = GoogleAuthUtil.getToken(getActivity(), googleAccount, scope);

                    AuthRequest authRequest = new AuthRequest();
                    authRequest.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                    authRequest.provider = "GOOGLE";
                    authRequest.token = idToken;
                    authRequest.displayName = name;
                    authRequest.accountName = id;
                    authRequest.clientId = this.clientId;
                    // The service call runs synchronously on this background thread. If it throws,
                    // response keeps its earlier value.
                    response = AuthLoginFragment.this.applicationContext.authManager.service.login(authRequest);
                } catch (IOException transientEx) {
                    Log.e("FeedApp", "Error retrieving ID token.", transientEx);
                } catch (GoogleAuthException authEx) {
                    Log.e("FeedApp", "Error retrieving ID token.", authEx);
                } catch (Exception tex) {
                    Log.e("FeedApp", "Error retrieving ID token.", tex);
                }
                return idToken;
            }
        }
    }
}

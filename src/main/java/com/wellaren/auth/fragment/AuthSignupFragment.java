/*
 * Shows the signup form, pre-filled with the username and password passed through newInstance and
 * configured from the AuthConfig in the same arguments. A create-account click validates the
 * fields in a fixed order and shows the toast for the first failing check. The email comes from
 * the username field when email-as-username is set, otherwise from an optional email field. The
 * name comes from an optional name field. onAttach requires the host activity to implement
 * AuthOnLoginSuccessListener and AuthOnLoadingListener.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.design.milk.rss.reader.R;

public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;
    /**
     * Defaults to 6 in onCreateView unless the config gives a value, so a configured 8 makes
     * "abcdefg" too short.
     */
    private int minPasswordLength;
    private AuthOnLoginSuccessListener signupSuccessListener;
    private AuthConfig authConfig;


    public static AuthSignupFragment newInstance(Bundle options, String username, String password) {
        AuthSignupFragment f = new AuthSignupFragment();
        // The Bundle copy constructor puts the options in a new bundle, so the two extra keys go
        // into the copy and not into the caller's bundle.
        Bundle args = new Bundle(options);
        // These keys must match the ones read back in onCreateView.
        args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
        f.setArguments(args);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        authConfig = AuthConfig.fromBundle(arguments, getActivity());
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength.intValue();
        }
        String username = arguments.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = arguments.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View view = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) view.findViewById(R.id.signup_email_input);
        nameInput = (EditText) view.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) view.findViewById(R.id.create_account);
        // The username, password, confirm and button views are used without null checks and must
        // exist in the layout. Only the email, name and logo views are optional.
        usernameInput.setText(username);
        passwordInput.setText(password);
        if (logo != null && authConfig.appIconRes != null) {
            logo.setImageResource(authConfig.appIconRes);
        }

        // With email as username, the username field takes email input and the separate email
        // field is hidden, because onClick reads the email from the username field.
        if (authConfig.isEmailAsUsername()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createAccountButton.setText(authConfig.createAccountButtonText);
        }
        createAccountButton.setOnClickListener(this);

        return view;
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        signupSuccessListener = (AuthOnLoginSuccessListener) activity;
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    @Override
    public final void onClick(View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String email;

        // A null email means there is no email field, and the email check below is skipped. An
        // empty string still fails that check.
        if (authConfig.isEmailAsUsername()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        } else {
            email = null;
        }

        String name;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        } else {
            name = null;
        }
        // Checks run in this order: username, password presence, password length, confirmation
        // presence, match, then email and name. For example, "abc" with a minimum of 6 stops at
        // the length check.
        if (username.length() == 0) {
            if (authConfig.isEmailAsUsername()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // minPasswordLength is passed both as the plural quantity and as the format argument,
            // so 6 picks the plural form and also fills in "6".
            showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (password.equals(confirmPassword)) {
            if (email != null && email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else if (name != null && name.length() == 0) {
                showToast(R.string.auth_no_name_toast);
            }
        } else {
            // On a mismatch, the confirmation text is selected and focused so typing replaces it
            // at once.
            showToast(R.string.auth_mismatch_confirm_password_toast);
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        }
    }
}

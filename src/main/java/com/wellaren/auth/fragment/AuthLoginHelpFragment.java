/*
 * Shows the login-help screen: a logo, instructions, an email field and a submit button,
 * configured from the AuthConfig in the arguments. onAttach requires the host activity to
 * implement AuthOnLoadingListener and AuthLoginHelpSuccessListener. A submit click does one of two
 * things, depending on submitted: it validates the email and starts loading, or it reports the
 * reset request to the activity.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.design.milk.rss.reader.R;

public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {
    private AuthConfig authConfig;
    private TextView instructionsText;
    private EditText emailInput;
    private Button submitButton;
    private AuthLoginHelpSuccessListener helpSuccessListener;
    /**
     * Chooses onClick's branch: false validates the email field, true notifies
     * helpSuccessListener.
     */
    private boolean submitted = false;

    public interface AuthLoginHelpSuccessListener {
        void onResetRequestSent();
    }

    public static AuthLoginHelpFragment newInstance(Bundle arguments) {
        AuthLoginHelpFragment f = new AuthLoginHelpFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        View view = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        instructionsText = (TextView) view.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
        submitButton = (Button) view.findViewById(R.id.login_help_submit);
        if (logo != null && authConfig.appIconRes != null) {
            logo.setImageResource(authConfig.appIconRes);
        }

        // submitButton is not null-checked, so the layout must contain login_help_submit.
        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The checks run in order, so onLoadingListener is already assigned when the second check
        // throws.
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
        if (!(activity instanceof AuthLoginHelpSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        helpSuccessListener = (AuthLoginHelpSuccessListener) activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.submitted) {
            // Only an empty string is rejected. An email of blank spaces passes and starts
            // loading.
            if (emailInput.getText().toString().length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                loadingStart();
            }
        } else {
            helpSuccessListener.onResetRequestSent();
        }
    }
}

/*
 * Takes the password for the email saved by the email step and signs the member in through two
 * chained requests. onSignInBtnClick rejects an empty password, then validateRequest posts email
 * and password. On status 200, validateMembershipSubscription stores the returned member_id and
 * reads PuttiMember.isSubscribed, which the email check set earlier. Subscribed members go on to
 * loginRequest, which reuses the same parameter map with business_id added and hands a successful
 * payload to the activity. Members not yet subscribed are sent to SignUpFragment to finish
 * subscribing.
 */
package com.belrinix.membership.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.Settings;
import com.belrinix.membership.Theme;
import com.belrinix.membership.network.GsonResponse;
import com.belrinix.membership.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SignInPasswordFragment extends BaseFragment {

    /**
     * Root view from onCreateView, used by onSignInBtnClick to read the password field.
     */
    private View signInPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Theme theme = Theme.getInstance();

        signInPasswordView = inflater.inflate(R.layout.fragment_sign_in_password, container, false);

        ImageButton backButton = (ImageButton) signInPasswordView.findViewById(R.id.btn_back);
        backButton.setColorFilter(theme.HEADER_FONT);

        EditText passwordEditText = (EditText) signInPasswordView.findViewById(R.id.password_text_field);
        passwordEditText.setTextColor(theme.HEADER_FONT);
        passwordEditText.setHintTextColor(theme.HEADER_FONT);
        Utils.setCursorDrawableColor(passwordEditText, theme.HEADER_FONT);

        signInPasswordView.findViewById(R.id.underline_view).setBackgroundColor(theme.HEADER_FONT);

        TextView forgotPasswordTextView = (TextView) signInPasswordView.findViewById(R.id.forgot_password_text_view);
        forgotPasswordTextView.setOnClickListener(this);
        forgotPasswordTextView.setTextColor(theme.HEADER_FONT);

        signInPasswordView.findViewById(R.id.btn_back).setOnClickListener(this);
        signInPasswordView.findViewById(R.id.btn_sign_in).setOnClickListener(this);

        return signInPasswordView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            this.onBackBtnClick();

        } else if (id == R.id.btn_sign_in) {
            this.onSignInBtnClick();

        } else if (id == R.id.forgot_password_text_view) {
            // The forgot-password link pushes a new ForgotPasswordFragment through addFragment.
            ForgotPasswordFragment newFragment = new ForgotPasswordFragment();
            addFragment(newFragment);
        }
    }

    private void onSignInBtnClick() {
        EditText passwordEditText = (EditText) signInPasswordView.findViewById(R.id.password_text_field);

        String password = passwordEditText.getText().toString();
        // Only emptiness is checked locally; any non-empty password, even a single character, is
        // sent for the server to judge.
        if (password.length() <= 0) {
            showDialog(getString(R.string.msg_empty_password));

        } else {
            Map<String, String> params = new HashMap<>();
            // The email comes from PuttiMember.memberEmail, which SignInEmailFragment sets before
            // it opens this screen.
            params.put("member_email", PuttiMember.memberEmail);
            params.put("member_password", password);

            validateRequest(params);
        }
    }

    private void validateRequest(final Map<String, String> params) {
        sendRequest("v1/member/validate", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        // The same params map, still holding email and password, is passed on so
                        // the login call can reuse it.
                        validateMembershipSubscription(response.data.getAsJsonObject(), params);
                        break;

                    default:
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

    private void validateMembershipSubscription(JsonObject data, Map<String, String> params) {
        // member_id is saved in member data, where SignUpFragment later reads it for its field and
        // registration requests; the reply must contain this key.
        PuttiMember.getInstance().setMemberData("member_id", data.get("member_id").getAsString());

        // isSubscribed comes from the earlier email check, not from this validate reply.
        if (PuttiMember.isSubscribed) {
            // Login here.
            params.put("business_id", Settings.BUSINESS_ID);
            loginRequest(params);

        } else {
            // Show sign-up screen.
            SignUpFragment newFragment = new SignUpFragment();
            // An existing but unsubscribed member goes to SignUpFragment; because isExists is true
            // there, its register button calls finalise_subscription instead of register.
            addFragment(newFragment);
        }
    }

    private void loginRequest(Map<String, String> params) {
        sendRequest("v1/member/login", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        // On success the login payload goes to the hosting activity's
                        // onLoginSuccess.
                        mActivity.onLoginSuccess(response.data.getAsJsonObject());
                        break;

                    // Status 607 or 608 logs the member out through PuttiMember instead of showing
                    // a dialog.
                    case 607:
                    case 608:
                        PuttiMember.getInstance().logout();
                        break;

                    default:
                        // Any other status, here and in the validate step, shows the server's
                        // message.
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

}

/*
 * Lets a member ask for a password reset by email. onCreateView builds a screen coloured from the
 * Theme, and onClick sends the back and send buttons to their handlers. onSendBtnClick checks the
 * typed address, and forgotPasswordRequest posts it through BaseFragment.sendRequest. That path
 * leaves hiding the loading view to this listener.
 */
package com.belrinix.membership.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.Settings;
import com.belrinix.membership.Theme;
import com.belrinix.membership.network.GsonResponse;
import com.belrinix.membership.util.SingleToast;
import com.belrinix.membership.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send the member a new password. The email field starts with the email given
 * on the sign-in screen.
 */
public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Kept from onCreateView so that onSendBtnClick can read the typed address; it is null until
     * the view has been created.
     */
    private EditText emailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Theme theme = Theme.getInstance();

        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        view.setBackgroundColor(theme.HEADER_BG);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setColorFilter(theme.HEADER_FONT);
        backButton.setOnClickListener(this);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setTextColor(theme.HEADER_FONT);

        emailEditText = (EditText) view.findViewById(R.id.email_text_field);
        emailEditText.setTextColor(theme.HEADER_FONT);
        emailEditText.setHintTextColor(theme.HEADER_FONT);
        // Tints the cursor as well, so the whole field matches the header font colour.
        Utils.setCursorDrawableColor(emailEditText, theme.HEADER_FONT);
        // The field is filled only when the shared memberEmail is not empty; otherwise it keeps
        // its hint.
        if (!TextUtils.isEmpty(PuttiMember.memberEmail)) {
            emailEditText.setText(PuttiMember.memberEmail);
        }

        view.findViewById(R.id.underline_view).setBackgroundColor(theme.HEADER_FONT);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackBtnClick();
        } else if (id == R.id.btn_send) {
            onSendBtnClick();
        }
    }

    private void onSendBtnClick() {
        String email = emailEditText.getText().toString().trim();
        // An empty field, or text that does not match Patterns.EMAIL_ADDRESS, gets the toast
        // instead, and no request is sent.
        if (email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Map<String, String> params = new HashMap<>();
            params.put("member_email", email);
            params.put("business_id", Settings.BUSINESS_ID);
            forgotPasswordRequest(params);
        } else {
            // SingleToast cancels the toast made before, so repeated taps on send show only one
            // message.
            SingleToast.makeText(getActivity(), getString(R.string.err_invalid_email), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the server's message (or ours when it sends none) is shown and the screen goes
     * back to the password; otherwise the server's message is shown and the screen stays.
     */
    private void forgotPasswordRequest(Map<String, String> params) {
        sendRequest("v1/member/forgot_password", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                // sendRequest hides the loading view only on a failed request, so every parsed
                // answer must hide it here first.
                hideLoadingView();
                if (response.status.code == 200) {
                    String message = response.status.message;
                    // getString needs the fragment to be attached. When it is detached, the empty
                    // message goes on to showDialog, which shows the generic error from the
                    // activity instead.
                    if (TextUtils.isEmpty(message) && isAdded()) {
                        message = getString(R.string.member_msg_password_sent);
                    }
                    showDialog(message);
                    // The screen goes back only while the fragment is attached, so a late answer
                    // does not pop a screen the member has already left.
                    if (isAdded()) {
                        onBackBtnClick();
                    }
                } else {
                    // A non-200 answer without a message shows the generic error through
                    // showDialog.
                    showDialog(response.status.message);
                }
            }
        });
    }
}

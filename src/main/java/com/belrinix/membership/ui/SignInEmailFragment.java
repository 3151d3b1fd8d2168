/*
 * Collects the email for sign-in, checks it with the server, and routes to the password screen or
 * the sign-up screen. onCreateView themes the title, field and underline and wires the Next button
 * to onClick. onNextBtnClick validates the text, stores it in PuttiMember.memberEmail and calls
 * checkRequest. A status-200 reply goes to checkMemberStatus, which copies the returned flags into
 * PuttiMember statics and then picks the next fragment. SignInPasswordFragment and SignUpFragment
 * later read those statics, isExists and isSubscribed in particular, so this screen must run first
 * in the flow.
 */
package com.belrinix.membership.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.Settings;
import com.belrinix.membership.Theme;
import com.belrinix.membership.network.GsonResponse;
import com.belrinix.membership.util.SingleToast;
import com.belrinix.membership.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SignInEmailFragment extends BaseFragment {

    /**
     * Root view kept from onCreateView so onNextBtnClick can look up the email field on click; it
     * is null until the view has been created.
     */
    private View signInEmailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Theme theme = Theme.getInstance();

        signInEmailView = inflater.inflate(R.layout.fragment_sign_in_email, container, false);

        TextView titleTextView = (TextView) signInEmailView.findViewById(R.id.title_text_view);
        titleTextView.setTextColor(theme.HEADER_FONT);

        EditText emailEditText = (EditText) signInEmailView.findViewById(R.id.email_text_field);
        emailEditText.setTextColor(theme.HEADER_FONT);
        emailEditText.setHintTextColor(theme.HEADER_FONT);
        Utils.setCursorDrawableColor(emailEditText, theme.HEADER_FONT);

        signInEmailView.findViewById(R.id.underline_view).setBackgroundColor(theme.HEADER_FONT);

        signInEmailView.findViewById(R.id.btn_next).setOnClickListener(this);

        // In debug builds the field is prefilled with a sample address and the soft keyboard is
        // dismissed for that field's window token.
        if (Settings.DEBUG) {
            emailEditText.setText("member@mail.example");

            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        }
        return signInEmailView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            this.onNextBtnClick(view);
        }
    }

    private void onNextBtnClick(View view) {
        EditText emailEditText = (EditText) signInEmailView.findViewById(R.id.email_text_field);

        String email = emailEditText.getText().toString();
        // Both checks must pass: the string is non-empty and Android's EMAIL_ADDRESS pattern
        // matches the whole text. Otherwise only a toast is shown and no request is sent.
        if (email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            // Save Email
            PuttiMember.memberEmail = email;

            // Request check sign-in email
            Map<String, String> params = new HashMap<>();
            params.put("member_email", email);
            // business_id from Settings ties the check to this app's business.
            params.put("business_id", Settings.BUSINESS_ID);
            checkRequest(params);
        } else {
            // Show error message
            SingleToast.makeText(getActivity(), getString(R.string.err_invalid_email), Toast.LENGTH_LONG).show();
        }
    }

    private void checkRequest(final Map<String, String> params) {
        sendRequest("v1/member/check", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                // The loading view is hidden before branching, so it is dismissed on every status,
                // including the silent 607 and 608 cases.
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        checkMemberStatus(response.data.getAsJsonObject());
                        break;
                    // Codes 607 and 608 end here with no dialog and no logout, unlike the login,
                    // field and update requests, which log out on them.
                    case 607:
                    case 608:
                        break;
                    default:
                        showDialog(response.status.message);
                }
            }
        });
    }

    private void checkMemberStatus(JsonObject data) {
        JsonElement exists;
        exists = data.get("member_exists");
        JsonElement member_name = data.get("member_name");
        JsonElement member_surname = data.get("member_surname");
        JsonElement subscribed = data.get("subscribed_to_business");

        // Each static is overwritten only when its key is present. A missing key leaves the value
        // from an earlier check in place; for example, if member_exists is absent, isExists keeps
        // its previous value and still decides the branch below.
        if (exists != null) PuttiMember.isExists = exists.getAsBoolean();
        if (member_name != null) PuttiMember.memberName = member_name.getAsString();
        if (member_surname != null) PuttiMember.memberSurname = member_surname.getAsString();
        if (subscribed != null) PuttiMember.isSubscribed = subscribed.getAsBoolean();

        // isExists decides the route: true goes to password entry, while false removes stored
        // member data through PuttiMember and goes to sign-up.
        if (PuttiMember.isExists) {
            // Sign-In
            SignInPasswordFragment newFragment = new SignInPasswordFragment();
            addFragment(newFragment);

        } else {
            // Sign-Up
            PuttiMember.getInstance().removePuttiMemberDataFromPreference();
            // Created with the plain constructor, so getArguments() is null and SignUpFragment
            // stays in registration mode.
            SignUpFragment newFragment = new SignUpFragment();
            addFragment(newFragment);
        }
    }
}

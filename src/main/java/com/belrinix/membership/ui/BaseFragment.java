package com.belrinix.membership.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.Settings;
import com.belrinix.membership.network.GsonRequest;
import com.belrinix.membership.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the member screens hosted by MembershipActivity: server requests with the loading view,
 * message dialogs and moving between the screens.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, set when the fragment is attached and kept afterwards, so an answer
     * that arrives late can still reach it.
     */
    protected MembershipActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MembershipActivity) context;
    }

    /**
     * Posts params to the membership API (Settings.API_SERVER_URL + methodUrl) with the ApiKey
     * header and shows the loading view. The listener gets every parsed answer, whatever its
     * status code, and hides the loading view itself; a failed connection or an unreadable answer
     * hides it here and shows a message instead.
     */
    protected <T> void sendRequest(String methodUrl, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener) {
        Map<String, String> header = new HashMap<>();
        header.put("ApiKey", Settings.API_KEY);

        String url = Settings.API_SERVER_URL + methodUrl;
        Utils.debugLog("POST " + url + " " + params);

        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, clazz, header, params, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.debugLog("request failed: " + error);
                        hideLoadingView();
                        if (isAdded()) {
                            showDialog(getString(R.string.member_err_connection));
                        }
                    }
                });
        showLoadingView();
        PuttiMember.addRequestToQueue(request);
    }

    protected void showLoadingView() {
        if (mActivity != null) {
            mActivity.showLoadingView();
        }
    }

    protected void hideLoadingView() {
        if (mActivity != null) {
            mActivity.hideLoadingView();
        }
    }

    /**
     * A message with an OK button. An empty message shows the generic error instead; nothing is
     * shown once the activity is closing.
     */
    protected void showDialog(String message) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = mActivity.getString(R.string.member_err_unknown);
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Replaces the current screen; back returns to it.
     */
    protected void addFragment(Fragment fragment) {
        mActivity.addFragment(fragment);
    }

    /**
     * Shows the screen over the current one, which keeps its state; back returns to it.
     */
    protected void addNewFragment(Fragment fragment) {
        mActivity.addNewFragment(fragment);
    }

    protected void onBackBtnClick() {
        mActivity.onBackPressed();
    }
}

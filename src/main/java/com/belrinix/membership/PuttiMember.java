/*
 * Holds the member session: it stores the member id, token and token expiry in SecurePreferences
 * and judges from the expiry whether the token is alive, close to expiring or past it.
 * getMemberView must run first, because it creates the static Volley queue that every request goes
 * through. setAppContext must run before any preference read or write. A Timer started by
 * startMemberTokenExpiryCheck checks the status every minute, extending the token near expiry and
 * logging out once it has passed. Logging out clears the store and sends a local broadcast.
 */
package com.belrinix.membership;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.belrinix.membership.network.GsonRequest;
import com.belrinix.membership.network.GsonResponse;
import com.belrinix.membership.secureStore.SecurePreferences;
import com.belrinix.membership.ui.MembershipActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PuttiMember {
    /**
     * Passed together with the "Putti_Pref" preference file to SecurePreferences in
     * setMemberPreference.
     */
    private static final byte[] SALT = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };
    public static final String KEY_BUSINESS_ID = "business_id";
    public static final String KEY_API_KEY = "ApiKey";
    public static final String KEY_APP_NAME = "app_name";


    public static final String KEY_SPLASH_IMAGE = "splash_image";


    public static final String KEY_MEMBER_EXISTS = "member_exists";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_TOKEN = "member_token";
    public static final String KEY_MEMBER_EXPIRES = "member_token_expires";
    public static final String KEY_MEMBER_EMAIL = "member_email";
    public static final String KEY_MEMBER_NAME = "member_name";
    public static final String KEY_MEMBER_SURNAME = "member_surname";
    public static final String KEY_MEMBER_PASSWORD = "member_password";
    public static final String KEY_MEMBER_SUBSCRIBED = "subscribed_to_business";

    public static final String KEY_MEMBERSHIP = "membershihp";

    public static final int REQUEST_CODE = 1001;

    public static String pushNotificationDeviceToken = "";
    public static final String KEY_IS_FROM_MEMBERSHIP_TAB = "is_from_membership_tab";
    public static final String KEY_INTENT_SHOW_SIGN_UP_VIEW = "show_sign_up_view";

    public static final int RESULT_EXIT = 100;
    public static final int RESULT_LOGIN_SUCCESS = 101;
    public static final int RESULT_TOKEN_EXTENDED = 102;

    /**
     * Set only in getMemberView; addRequestToQueue and sendRequest depend on it having been
     * created.
     */
    private static RequestQueue queue;
    private static PuttiMember instance;
    private Context appContext;
    private SecurePreferences memberPreference;
    public static boolean isExists, isSubscribed;
    public static String memberEmail, memberName, memberSurname;
    private Timer timer;


    /**
     * Builds the intent for MembershipActivity. As side effects it replaces the request queue,
     * sets Settings up for the business id and loads the theme map into the Theme singleton.
     * Callers start the returned intent themselves.
     */
    public static Intent getMemberView(Context context, String businessID, Map<String, Integer> theme) {
        queue = Volley.newRequestQueue(context);

        Intent intent = new Intent(context, MembershipActivity.class);

        Settings.initSetting(businessID);
        Theme.getInstance().initTheme(theme);
        return intent;
    }


    public static <T> Request<T> addRequestToQueue(Request<T> req) {
        return queue.add(req);
    }


    private PuttiMember() {

    }

    public static PuttiMember getInstance() {
        if (instance == null) {
            instance = new PuttiMember();
        }
        return instance;
    }

    public static void debugMode() {
        Settings.IS_LIVE = false;
        Settings.DEBUG = true;
    }

    public void setAppContext(Context context) {
        appContext = context;
        setMemberPreference();
    }

    private void setMemberPreference() {
        SharedPreferences pref = appContext.getSharedPreferences("Putti_Pref", 0);
        memberPreference = new SecurePreferences(appContext, pref, SALT);
    }

    public SecurePreferences getMemberPreference() {
        return memberPreference;
    }

    /**
     * True for every status except TokenExpired, including TokenNeedToLogout; the running timer
     * turns that status into a logout on its next check.
     */
    public boolean isMemberLoggedIn() {
        MemberTokenStatus status = getInstance().memberTokenStatus();
        return !(status == MemberTokenStatus.TokenExpired);
    }


    private MemberTokenStatus memberTokenStatus() {
        final String token = getMemberData(KEY_MEMBER_TOKEN);
        final String memberId = getMemberData(KEY_MEMBER_ID);
        final String expiresAtStr = getMemberData(KEY_MEMBER_EXPIRES);

        // A missing id or token means nothing usable is stored, so this is reported as
        // TokenExpired rather than TokenNeedToLogout.
        if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(token)) {
            return MemberTokenStatus.TokenExpired;
        }
        // The expiry is kept as Unix seconds and compared with the current time converted from
        // milliseconds to seconds.
        long expiresAt = Long.parseLong(expiresAtStr);
        long timestampNow = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());

        // Example with expiresAt 1000000: now 999000 plus 600 seconds gives 999600, still earlier,
        // so TokenALIVE. Now 999500 gives 1000100, so TokenAboutToExpire. Now 1000000 or later
        // gives TokenNeedToLogout.
        if (timestampNow < expiresAt) {
            // Token counts as about to expire within the last 10 minutes
            timestampNow += TimeUnit.MINUTES.toSeconds(10);
            if (timestampNow >= expiresAt) {

                return MemberTokenStatus.TokenAboutToExpire;
            } else {
                return MemberTokenStatus.TokenALIVE;
            }
        } else {
            return MemberTokenStatus.TokenNeedToLogout;
        }
    }


    public void startMemberTokenExpiryCheck() {
        if (getInstance().isMemberLoggedIn()) {
            // The task runs on the Timer's own thread, first after 60 seconds and then every 60
            // seconds. It only starts if the member counts as logged in at the time of the call.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkMemberTokenStatus();

                }
            }, 60000, 60000);
        }
    }

    public void stopMemberTokenExpiryCheck() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void checkMemberTokenStatus() {
        MemberTokenStatus memberTokenStatus = memberTokenStatus();
        // TokenExpired and TokenALIVE lead to no action.
        switch (memberTokenStatus) {
            case TokenAboutToExpire:
                getInstance().extendMemberToken();
                break;

            case TokenNeedToLogout:
                logout();
                break;

        }
    }

    public void savePuttiMemberDataToPreference(JsonObject memberData) {
        // Each setMemberData call commits on its own, so the three keys are written one after
        // another.
        setMemberData(KEY_MEMBER_ID, memberData.get(KEY_MEMBER_ID).getAsString());
        setMemberData(KEY_MEMBER_TOKEN, memberData.get(KEY_MEMBER_TOKEN).getAsString());
        setMemberData(KEY_MEMBER_EXPIRES, memberData.get(KEY_MEMBER_EXPIRES).getAsString());
    }

    public void removePuttiMemberDataFromPreference() {
        if (getMemberPreference() != null) {
            getMemberPreference().clearAll();
        }
    }

    public String getMemberData(String key) {
        // Before setAppContext this returns ""; after it, a missing key gives null.
        // TextUtils.isEmpty treats both the same.
        return (getMemberPreference() != null) ? getMemberPreference().getString(key, null) : "";
    }

    public void setMemberData(String key, String value) {
        if (getMemberPreference() != null) {
            getMemberPreference().putString(key, value);
            getMemberPreference().commit();
        }
    }

    public void extendMemberToken() {
        final String memberId = getMemberData(PuttiMember.KEY_MEMBER_ID);
        final String token = getMemberData(PuttiMember.KEY_MEMBER_TOKEN);

        if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();

            params.put(PuttiMember.KEY_BUSINESS_ID, Settings.BUSINESS_ID);
            params.put(PuttiMember.KEY_MEMBER_ID, memberId);
            params.put(PuttiMember.KEY_MEMBER_TOKEN, token);

            // The periodic check is cancelled before the request is sent. Nothing here restarts
            // it, so another startMemberTokenExpiryCheck call is needed to resume checking.
            stopMemberTokenExpiryCheck();
            extendTokenRequest(params);
        }
    }

    public void logout() {
        // clearAll empties the whole secure store, not just the token keys.
        getInstance().removePuttiMemberDataFromPreference();
        // Sending broadcast
        Intent local = new Intent(KEY_INTENT_SHOW_SIGN_UP_VIEW);
        // Needs appContext, so setAppContext must have been called; only receivers registered with
        // LocalBroadcastManager for this action receive it.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(local);
    }

    private void extendTokenRequest(final Map<String, String> params) {
        Response.Listener<GsonResponse> listener = new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse gsonResponse) {
                // Code 200 updates only the expiry; the stored member id and token stay the same.
                // Codes 607 and 608 log out, and any other code leaves the stored state unchanged.
                switch (gsonResponse.status.code) {
                    case 200:
                        JsonObject data = gsonResponse.data.getAsJsonObject();
                        setMemberData(KEY_MEMBER_EXPIRES, data.get("member_token_expires").getAsString());
                        break;
                    case 607:
                    case 608:
                        getInstance().logout();
                        break;

                }
            }
        };
        sendRequest("v1/member/extend_token", GsonResponse.class, params, listener);
    }


    /**
     * Every call is a POST to Settings.API_SERVER_URL plus the method path, with the ApiKey header
     * and the params as the body. The error listener is empty, so the caller's listener runs only
     * on a successful response.
     */
    protected <T> void sendRequest(String methodUrl, final Class<T> clazz, final Map<String, String> params, Response.Listener<T> listener) {

        Map<String, String> header = new HashMap<>();
        header.put("ApiKey", Settings.API_KEY);


        GsonRequest<T> gsonRequest = new GsonRequest<T>(Request.Method.POST, Settings.API_SERVER_URL + methodUrl, clazz, header, params, listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        addRequestToQueue(gsonRequest);

    }

    /**
     * Results of memberTokenStatus; checkMemberTokenStatus acts only on TokenAboutToExpire and
     * TokenNeedToLogout.
     */
    public enum MemberTokenStatus {
        TokenExpired,
        TokenAboutToExpire,
        TokenALIVE,
        TokenNeedToLogout
    }

}

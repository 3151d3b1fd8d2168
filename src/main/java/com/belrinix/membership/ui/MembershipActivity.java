package com.belrinix.membership.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.Theme;

/**
 * Hosts the member screens: sign-in (email) for a member not logged in, the profile for one who
 * is. Opened through PuttiMember.getMemberView() with request code PuttiMember.REQUEST_CODE; with
 * the extra PuttiMember.KEY_IS_FROM_MEMBERSHIP_TAB = true it was opened from the app's members
 * tab, otherwise the app requires the login before it shows anything.
 */
public class MembershipActivity extends FragmentActivity {

    /**
     * Back from the first screen when the app requires the login: the app closes.
     */
    public static final int RESULT_EXIT = PuttiMember.RESULT_EXIT;
    /**
     * The member signed in or signed up; the member's data is stored.
     */
    public static final int RESULT_LOGIN_SUCCESS = PuttiMember.RESULT_LOGIN_SUCCESS;
    public static final int RESULT_TOKEN_EXTENDED = PuttiMember.RESULT_TOKEN_EXTENDED;

    private View loadingView;
    private boolean isFromMembershipTab;
    /**
     * Set when a logout arrives while the screens cannot be changed (state saved); acted on when
     * the activity resumes.
     */
    private boolean firstScreenPending;

    /**
     * PuttiMember.logout() broadcasts KEY_INTENT_SHOW_SIGN_UP_VIEW: back to the first screen.
     */
    private final BroadcastReceiver showSignUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFirstScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        findViewById(R.id.fragment_container).setBackgroundColor(Theme.getInstance().HEADER_BG);
        loadingView = findViewById(R.id.loading_view);

        isFromMembershipTab = getIntent().getBooleanExtra(PuttiMember.KEY_IS_FROM_MEMBERSHIP_TAB, false);

        // Without a preference store the member's login could be neither read nor kept.
        if (PuttiMember.getInstance().getMemberPreference() == null) {
            PuttiMember.getInstance().setAppContext(getApplicationContext());
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(showSignUpReceiver,
                new IntentFilter(PuttiMember.KEY_INTENT_SHOW_SIGN_UP_VIEW));

        if (savedInstanceState == null) {
            showFirstScreen();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showSignUpReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (firstScreenPending) {
            firstScreenPending = false;
            showFirstScreen();
        }
    }

    /**
     * Drops every screen and shows the profile when the member is logged in, the email sign-in
     * otherwise.
     */
    private void showFirstScreen() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            firstScreenPending = true;
            return;
        }
        hideLoadingView();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment first = PuttiMember.getInstance().isMemberLoggedIn()
                ? SignUpFragment.newInstance(true)
                : new SignInEmailFragment();
        fm.beginTransaction().replace(R.id.fragment_container, first).commit();
    }

    public void addFragment(Fragment fragment) {
        hideLoadingView();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void addNewFragment(Fragment fragment) {
        hideLoadingView();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Stores the member's id, token and expiry from the login (or register) answer, restarts the
     * token expiry check and returns RESULT_LOGIN_SUCCESS to the app.
     */
    public void onLoginSuccess(JsonObject data) {
        PuttiMember member = PuttiMember.getInstance();
        member.savePuttiMemberDataToPreference(data);
        member.stopMemberTokenExpiryCheck();
        member.startMemberTokenExpiryCheck();
        setResult(RESULT_LOGIN_SUCCESS);
        finish();
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Back goes to the previous screen; from the first one it closes the module, and when the app
     * requires the login (not opened from the members tab) it tells the app to close as well.
     */
    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            hideLoadingView();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        setResult(isFromMembershipTab ? RESULT_CANCELED : RESULT_EXIT);
        finish();
    }
}

/*
 * Runs the members tab end to end under Robolectric. Each test starts the app through AppRun,
 * opens the members screen from the home menu, and works on whatever fragment MembershipActivity
 * shows in fragment_container by typing into fields and clicking buttons. Screen changes follow
 * the server's replies, so the helpers wait for the expected fragment to be current and resumed
 * before touching its views. Toast and dialog texts are read through Robolectric shadows. A
 * sign-in counts as done when the activity finishes with PuttiMember.RESULT_LOGIN_SUCCESS.
 */
package com.belrinix.membership.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belvinor.AppRun;
import com.belvinor.GlobalVariables;
import com.belvinor.ui.MenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** The members tab: sign up, sign out, sign in (email, then password), profile, terms, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    /**
     * Null until a test starts the app; tearDown checks for null so a test that failed before
     * starting does not throw there too.
     */
    private AppRun run;
    private Activity home;
    /**
     * The members activity under test, replaced on every openMembersTab, so an earlier reference
     * points at an old screen.
     */
    private MembershipActivity members;

    @After
    public void tearDown() {
        // The member module and the app's globals outlive a test: leave them as a new app finds them.
        PuttiMember.getInstance().stopMemberTokenExpiryCheck();
        // Dropping the stored member data makes the next test start signed out.
        PuttiMember.getInstance().removePuttiMemberDataFromPreference();
        GlobalVariables.getInstance().forceLogin = false;
        if (run != null) run.stop();
    }

    // ---- the taps

    /** From the home screen, the left menu's Members entry, as a user taps it. */
    private void openMembersTab() {
        // openTab works from run.current, so setting it back to home lets the tab be opened again
        // after a members screen has been shown or finished.
        run.current = home;
        members = (MembershipActivity) run.openTab("Members");
    }

    private void startAndOpenMembers() throws Exception {
        run = new AppRun();
        home = run.start();
        openMembersTab();
    }

    private Fragment screen() {
        return members.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends Fragment> T waitScreen(Class<T> type) {
        // Requiring both the type and the resumed state keeps view lookups off a fragment that is
        // still the previous screen or has no view yet; a null screen fails isInstance.
        run.waitFor(() -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Keeping the dialog shown before the tap and waiting for a different one stops a dialog from
     * an earlier step passing as the new one; it is dismissed so the screen can go on.
     */
    private String dialogAfter(Runnable tap) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        run.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    private ListView fieldList() {
        ListView list = (ListView) view(R.id.input_fields_list);
        // The rows come from the server's field set and appear later, so this waits for an adapter
        // and at least five laid-out rows.
        run.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 4);
        return list;
    }

    /** Types into the sign-up (or profile) field whose hint is the label. */
    private void fill(String label, String value) {
        ListView list = fieldList();
        // Only laid-out rows are searched, so a field scrolled out of view is not found and the
        // test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            EditText field = (EditText) list.getChildAt(i).findViewById(R.id.text_field);
            // Hidden fields are skipped, and a null hint becomes the text "null", which matches no
            // label.
            if (field != null && field.getVisibility() == View.VISIBLE && label.equals(String.valueOf(field.getHint()))) {
                field.setText(value);
                return;
            }
        }
        fail("no field " + label);
    }

    private List<String> texts() {
        return AppRun.visibleTexts(members.getWindow().getDecorView());
    }

    private void waitSignedIn() {
        // Success means the activity finishes with RESULT_LOGIN_SUCCESS and PuttiMember also
        // reports a member signed in.
        run.waitFor(members::isFinishing);
        assertEquals(PuttiMember.RESULT_LOGIN_SUCCESS, shadowOf(members).getResultCode());
        assertTrue(PuttiMember.getInstance().isMemberLoggedIn());
    }

    /**
     * Expects the members screen to be open on the email step.
     */
    private void signInOnOpenScreen(String email, String password) {
        waitScreen(SignInEmailFragment.class);
        type(R.id.email_text_field, email);
        view(R.id.btn_next).performClick();
        waitScreen(SignInPasswordFragment.class);
        type(R.id.password_text_field, password);
        view(R.id.btn_sign_in).performClick();
        waitSignedIn();
    }

    // ---- the tests

    @Test
    public void newMemberSignsUpWithTheServersFieldsThenSignsOut() throws Exception {
        startAndOpenMembers();
        waitScreen(SignInEmailFragment.class);
        type(R.id.email_text_field, "newt@example.com");
        view(R.id.btn_next).performClick();

        // An email the server does not know leads to the sign-up form with the business's fields.
        waitScreen(SignUpFragment.class);
        ListView list = fieldList();
        // The visible texts are passed as the failure message, so a missing label shows what was
        // there instead.
        assertTrue(texts().toString(), texts().containsAll(List.of("Sign up", "Birthday", "Gender", "Terms and conditions")));

        // Required fields left empty: nothing is sent, the message shows and each one is marked.
        view(R.id.btn_register).performClick();
        assertEquals("Please fill in all the required fields", ShadowToast.getTextOfLatestToast());
        // Exactly four "*" marks are expected, one per required field of this form.
        run.waitFor(() -> texts().stream().filter("*"::equals).count() == 4);
        assertFalse(members.isFinishing());

        fill("First name", "Newt");
        fill("Last name", "Scam");
        fill("Email", "newt@example.com");
        fill("Password", "pass123");
        // Gender is chosen in the right drawer.
        list.performItemClick(list.getChildAt(5), 5, 5);
        ListView options = (ListView) view(R.id.option_list);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        run.waitFor(() -> texts().contains("Male"));
        view(R.id.btn_register).performClick();
        waitSignedIn();

        // Signed in: the members tab now shows the profile the server keeps; sign out goes back to sign-in.
        openMembersTab();
        // The profile reuses the sign-up form, filled with the server's data.
        waitScreen(SignUpFragment.class);
        run.waitFor(() -> texts().containsAll(List.of("Profile", "Newt", "Scam", "newt@example.com", "Male")));
        view(R.id.btn_logout).performClick();
        waitScreen(SignInEmailFragment.class);
        assertFalse(PuttiMember.getInstance().isMemberLoggedIn());
    }

    @Test
    public void memberSignsInWithEmailThenPassword() throws Exception {
        startAndOpenMembers();
        signInOnOpenScreen("ann@example.com", "secret1");
        // M501 is the member id the server returns for this email.
        assertEquals("M501", PuttiMember.getInstance().getMemberData(PuttiMember.KEY_MEMBER_ID));
    }

    @Test
    public void memberNotYetSubscribedFinishesTheSignUpForm() throws Exception {
        startAndOpenMembers();
        type(R.id.email_text_field, "bob@example.com");
        view(R.id.btn_next).performClick();
        // A correct password for a member not yet subscribed leads to the sign-up form instead of
        // finishing.
        waitScreen(SignInPasswordFragment.class);
        type(R.id.password_text_field, "secret2");
        view(R.id.btn_sign_in).performClick();

        waitScreen(SignUpFragment.class);
        fill("First name", "Bob");
        fill("Last name", "Ng");
        fill("Email", "bob@example.com");
        fill("Password", "secret2");
        view(R.id.btn_register).performClick();
        waitSignedIn();
        assertEquals("M502", PuttiMember.getInstance().getMemberData(PuttiMember.KEY_MEMBER_ID));
    }

    @Test
    public void memberUpdatesTheProfile() throws Exception {
        startAndOpenMembers();
        signInOnOpenScreen("ann@example.com", "secret1");

        openMembersTab();
        waitScreen(SignUpFragment.class);
        run.waitFor(() -> texts().containsAll(List.of("Profile", "Ann", "Lee", "1990-04-12", "Female")));
        fill("First name", "Annie");
        view(R.id.btn_register).performClick();
        // The update is sent in the background, so the test waits for its toast.
        run.waitFor(() -> "Your profile has been updated".equals(ShadowToast.getTextOfLatestToast()));

        // The next visit shows what the server kept.
        members.finish();
        openMembersTab();
        waitScreen(SignUpFragment.class);
        run.waitFor(() -> texts().containsAll(List.of("Annie", "Lee")));
    }

    @Test
    public void termsAndForgotPasswordScreens() throws Exception {
        startAndOpenMembers();
        type(R.id.email_text_field, "newt@example.com");
        view(R.id.btn_next).performClick();
        waitScreen(SignUpFragment.class);
        fieldList();
        view(R.id.terms_conditions_text_view).performClick();
        waitScreen(TermsAndConditionsFragment.class);
        WebView web = (WebView) view(R.id.webview);
        // The terms page is loaded as a data string, so its text is read from the last loaded
        // data.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Membership of the Harbour Kitchen club is free"));
        // The first back returns to sign-up, the second to the email step.
        view(R.id.btn_back).performClick();
        waitScreen(SignUpFragment.class);
        view(R.id.btn_back).performClick();

        waitScreen(SignInEmailFragment.class);
        type(R.id.email_text_field, "ann@example.com");
        view(R.id.btn_next).performClick();
        waitScreen(SignInPasswordFragment.class);
        view(R.id.forgot_password_text_view).performClick();
        waitScreen(ForgotPasswordFragment.class);
        // The email typed on the sign-in steps is carried over to this screen.
        assertEquals("ann@example.com", ((EditText) view(R.id.email_text_field)).getText().toString());

        // An email the server does not know: its message, and the screen stays.
        type(R.id.email_text_field, "nobody@example.com");
        assertEquals("No member with this email address", dialogAfter(() -> view(R.id.btn_send).performClick()));
        assertTrue(screen() instanceof ForgotPasswordFragment);

        type(R.id.email_text_field, "ann@example.com");
        assertEquals("A password reset email has been sent to ann@example.com",
                dialogAfter(() -> view(R.id.btn_send).performClick()));
        waitScreen(SignInPasswordFragment.class);
    }

    @Test
    public void wrongOrMissingEntriesGiveTheirMessages() throws Exception {
        startAndOpenMembers();
        view(R.id.btn_next).performClick();
        // With no email the check fails at once with a toast and the screen stays, so no wait is
        // needed.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof SignInEmailFragment);

        type(R.id.email_text_field, "ann@example.com");
        view(R.id.btn_next).performClick();
        waitScreen(SignInPasswordFragment.class);
        // An empty password gives a dialog, not a toast as on the email step.
        assertEquals("Please enter your password", dialogAfter(() -> view(R.id.btn_sign_in).performClick()));
        type(R.id.password_text_field, "nope");
        assertEquals("Wrong password", dialogAfter(() -> view(R.id.btn_sign_in).performClick()));
        assertFalse(members.isFinishing());
        assertFalse(PuttiMember.getInstance().isMemberLoggedIn());
    }

    @Test
    public void appThatRequiresTheLoginOpensOnSignInAndClosesOnBack() throws Exception {
        run = new AppRun();
        // With forced sign-in set before start, the app opens straight on MembershipActivity, and
        // run.previous is the screen that launched it.
        run.server.setForceLogin(true);
        members = (MembershipActivity) run.start();
        Activity theme = run.previous;
        waitScreen(SignInEmailFragment.class);
        members.onBackPressed();
        assertEquals(PuttiMember.RESULT_EXIT, shadowOf(members).getResultCode());
        // Delivers the result to the launching screen; RESULT_EXIT makes it finish.
        shadowOf(theme).receiveResult(members.getIntent(), PuttiMember.RESULT_EXIT, null);
        assertTrue(theme.isFinishing());

        members = (MembershipActivity) run.start();
        theme = run.previous;
        signInOnOpenScreen("ann@example.com", "secret1");
        shadowOf(theme).receiveResult(members.getIntent(), PuttiMember.RESULT_LOGIN_SUCCESS, null);
        // After a successful sign-in the launching screen goes on, and settle returns where the
        // app lands, the menu.
        run.current = theme;
        assertTrue(run.settle() instanceof MenuActivity);
    }

    @Test
    public void tokenExpiryCheckExtendsATokenAboutToExpireAndSignsOutAnExpiredOne() throws Exception {
        startAndOpenMembers();
        // A 300-second token is within the ten-minute (600 s) window, so the check must extend it.
        run.server.setMemberTokenLifetime(300);
        signInOnOpenScreen("ann@example.com", "secret1");
        PuttiMember member = PuttiMember.getInstance();
        // The check runs on a private timer, read here by reflection; it must be set once signed
        // in.
        Field timer = PuttiMember.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNotNull("the check starts with the login", timer.get(member));
        Method check = PuttiMember.class.getDeclaredMethod("checkMemberTokenStatus");
        check.setAccessible(true);

        // Within ten minutes of its end the token is extended.
        long now = System.currentTimeMillis() / 1000;
        // The next extension gives 3600 s, so an expiry above now + 3000 can only come from the
        // extension, not from the first 300-second token.
        run.server.setMemberTokenLifetime(3600);
        check.invoke(member);
        run.waitFor(() -> Long.parseLong(member.getMemberData(PuttiMember.KEY_MEMBER_EXPIRES)) > now + 3000);
        assertTrue(member.isMemberLoggedIn());

        // Past its end the member is signed out and the open member screen goes back to sign-in.
        openMembersTab();
        // The profile is open so that signing out visibly sends this screen back to sign-in.
        waitScreen(SignUpFragment.class);
        // With a lifetime of 0 the extension returns an expiry at or before now, so the next check
        // finds the token expired.
        run.server.setMemberTokenLifetime(0);
        member.extendMemberToken();
        run.waitFor(() -> Long.parseLong(member.getMemberData(PuttiMember.KEY_MEMBER_EXPIRES)) <= System.currentTimeMillis() / 1000);
        check.invoke(member);
        waitScreen(SignInEmailFragment.class);
        assertFalse(member.isMemberLoggedIn());
    }
}

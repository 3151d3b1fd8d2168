/*
 * Checks the demo app's sign-in paths: picking a sample app, signing in with an account, refused
 * input, and the screen shown when the server cannot be reached. startDemo launches through
 * AppRun.startDemoApp and requires LoginActivity to be the first screen. signIn fills both fields,
 * submits, and returns the activity in front afterwards. The selected restaurant is read from the
 * GlobalVariables singleton, where it stays an empty string after a refused login.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvinor.AppRun;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    private static View find(Activity a, String id) {
        return a.findViewById(ALCUtils.getResourceId("id", id));
    }

    private LoginActivity startDemo() throws Exception {
        run = new AppRun();
        Activity a = run.startDemoApp();
        assertEquals(LoginActivity.class, a.getClass());
        return (LoginActivity) a;
    }

    /**
     * When the input is refused, this returns the login screen itself, which tests compare by
     * identity.
     */
    private Activity signIn(LoginActivity login, String email, String password) {
        ((EditText) find(login, "email_txt")).setText(email);
        ((EditText) find(login, "pass_txt")).setText(password);
        find(login, "btn_login_submit").performClick();
        return run.settle();
    }

    @Test
    public void aTemplateAppOpensItsHomeScreenAndLogOutReturnsToTheSignIn() throws Exception {
        LoginActivity login = startDemo();
        View pager = find(login, "preview_app_pager");
        // The sample app previews load asynchronously; the test looks up each page by a tag equal
        // to its restaurant id.
        run.waitFor(() -> pager.findViewWithTag("2501") != null);
        assertTrue(AppRun.visibleTexts(login.getWindow().getDecorView()).containsAll(List.of("Try a sample app", "Harbour Kitchen")));

        pager.findViewWithTag("2501").performClick();
        Activity home = run.settle();
        assertEquals(MenuActivity.class, home.getClass());
        assertEquals("2501", GlobalVariables.getInstance().getRestaurantId());

        // The left menu's log out (a demo app's only) returns to the sign-in screen.
        View logout = ((BaseActivity) home).getSupportFragmentManager().findFragmentByTag("left_menu").getView()
                .findViewById(ALCUtils.getResourceId("id", "rightBgView"));
        long t = SystemClock.uptimeMillis();
        logout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Activity back = run.settle();
        assertEquals(LoginActivity.class, back.getClass());
        // A visible field_layout means the sign-in form is shown again.
        assertEquals(View.VISIBLE, find(back, "field_layout").getVisibility());
    }

    @Test
    public void signingInWithAKnownAccountOpensItsAppAndTheNextStartReopensItWithoutTheForm() throws Exception {
        Activity home = signIn(startDemo(), "owner@harbourkitchen.example", "harbour123");
        assertEquals(MenuActivity.class, home.getClass());
        assertEquals("2501", GlobalVariables.getInstance().getRestaurantId());
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).contains("Pizzas"));

        // A second start goes straight to the menu with restaurant 2501, so the sign-in outlives
        // the first screen.
        assertEquals(MenuActivity.class, run.startDemoApp().getClass());
        assertEquals("2501", GlobalVariables.getInstance().getRestaurantId());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        LoginActivity login = startDemo();
        // A password of one space counts as empty, and the toast shows at once.
        assertEquals(login, signIn(login, "owner@harbourkitchen.example", " "));
        assertEquals(login.getString(ALCUtils.getResourceId("string", "enter_fields_mssg")), ShadowToast.getTextOfLatestToast());

        assertEquals(login, signIn(login, "owner@harbourkitchen.example", "wrong"));
        // A wrong password depends on the server's answer, so the test waits for the toast.
        run.waitFor(() -> login.getString(ALCUtils.getResourceId("string", "invalid_credentials")).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", GlobalVariables.getInstance().getRestaurantId());
    }

    @Test
    public void whenTheServerCannotBeReachedTheLoginButtonOpensTheSignIn() throws Exception {
        run = new AppRun();
        // Stores a cached login for restaurant 2501, then stops the server so the app cannot reach
        // it.
        FileLoader.cacheJSONResponseAsFile("2501", FileCache.LOGIN_RESTID());
        run.server.stop();
        Activity theme = run.startDemoApp();
        // With a cached login and no server, the app opens ThemeActivity, and its login button
        // leads to the sign-in form.
        assertEquals(ThemeActivity.class, theme.getClass());
        assertEquals(View.VISIBLE, find(theme, "btn_login").getVisibility());
        AppRun.tap(find(theme, "btn_login"));
        Activity login = run.settle();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(View.VISIBLE, find(login, "field_layout").getVisibility());
    }
}

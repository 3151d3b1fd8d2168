/*
 * Checks how the app starts against the stub server: the launcher path to MenuActivity, a repeat
 * start, the tabs layout with its More grid, an unreachable server, an account the server reports
 * as not available, and a passcode-guarded app. Each test makes its own AppRun and may change a
 * server setting or a global before start(). It then asserts on the screen that settle() ends on.
 * The helpers find views by resource name and read tab titles from the left menu's adapter.
 */
package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.belvinor.parse.Tab;
import com.belvinor.ui.MenuActivity;
import com.belvinor.ui.MoreActivity;
import com.belvinor.ui.ThemeActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test assigns this as its first step; tearDown stops its server.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The id is resolved from its name at run time through ALCUtils.getResourceId.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(ALCUtils.getResourceId("id", id));
    }

    /**
     * Adapter items that are not Tab are skipped, so the list holds only tab titles, in adapter
     * order.
     */
    private static List<String> tabTitles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Tab) {
                titles.add(((Tab) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void appOpensOnItsFirstTabWithTheBusinessTabsInTheLeftMenu() throws Exception {
        run = new AppRun();
        Activity home = run.start();

        assertEquals(MenuActivity.class, home.getClass());
        // The stub server counts installs; one start registers exactly one.
        assertEquals(1, run.server.getInstallCount());
        // A text from the first tab's screen shows that it is open.
        assertTrue(AppRun.visibleTexts(home.getWindow().getDecorView()).contains("Pizzas"));
        ListFragment left = (ListFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("left_menu");
        List<String> titles = tabTitles(left.getListAdapter());
        // containsAll allows extra tabs in any order; the list goes into the message so a failure
        // shows what was there.
        assertTrue(titles.toString(), titles.containsAll(List.of("Menu", "Events", "Coupons", "Guest Book", "Shop")));
    }

    @Test
    public void aSecondStartFromTheLauncherWithTheThemeCachedOpensTheHomeScreenAgain() throws Exception {
        run = new AppRun();
        run.start();
        // The second start runs on the state the first one left and must still end on
        // MenuActivity.
        assertEquals(MenuActivity.class, run.start().getClass());
    }

    @Test
    public void tabsLayoutShowsFourTabsThenMoreWithTheRestInItsGrid() throws Exception {
        run = new AppRun();
        // The layout is set before start, while the server has not yet been asked for the theme.
        run.server.setThemeLayout("tabs");
        Activity home = run.start();

        List<String> texts = AppRun.visibleTexts(home.getWindow().getDecorView());
        // Four tabs plus More show in the bar; Locations is kept out of it.
        assertTrue(texts.toString(), texts.containsAll(List.of("Menu", "Events", "Coupons", "Stamp Card", "More")));
        assertTrue(texts.toString(), !texts.contains("Locations"));

        // Tag 4 is the fifth slot of the tab bar, the More button after the four tabs.
        view(home, "tab_bar").findViewWithTag(4).performClick();
        Activity grid = run.settle();
        assertEquals(MoreActivity.class, grid.getClass());
        texts = AppRun.visibleTexts(grid.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Locations", "Gallery")));
    }

    @Test
    public void serverDownShowsTheErrorViewAndReloadOpensTheAppOnceItIsBack() throws Exception {
        run = new AppRun();
        String url = ALCSettings.API_SERVER_URL;
        // Nothing answers on port 1 of the loopback address, so the request fails; only this URL
        // is changed, so the other server URLs still point at the stub.
        ALCSettings.API_SERVER_URL = "http://127.0.0.1:1/";
        Activity theme = run.start();

        assertEquals(ThemeActivity.class, theme.getClass());
        assertEquals(View.VISIBLE, view(theme, "error_view").getVisibility());
        assertEquals(View.VISIBLE, view(theme, "btn_theme_reload").getVisibility());
        // The error text is compared with the app's own string resource.
        assertEquals(theme.getString(ALCUtils.getResourceId("string", "server_connect_error")),
                ((android.widget.TextView) view(theme, "error_mssg")).getText().toString());

        // Restoring the URL before Reload lets the retry reach the stub server and go on to
        // MenuActivity.
        ALCSettings.API_SERVER_URL = url;
        AppRun.tap(view(theme, "btn_theme_reload"));
        assertEquals(MenuActivity.class, run.settle().getClass());
    }

    @Test
    public void anAccountThatIsOffShowsTheServerMessageAndNoReload() throws Exception {
        run = new AppRun();
        // Set before start, so the start runs with this restaurant id.
        GlobalVariables.getInstance().setRestaurantId("999");
        Activity theme = run.start();

        assertEquals(ThemeActivity.class, theme.getClass());
        // In place of Reload the screen offers the admin email button.
        assertEquals(View.VISIBLE, view(theme, "btn_admin_email").getVisibility());
        assertEquals(View.GONE, view(theme, "btn_theme_reload").getVisibility());
        String message = ((android.widget.TextView) view(theme, "error_mssg")).getText().toString();
        assertTrue(message, message.contains("not available"));
    }

    @Test
    public void privateAppAsksForItsPasscodeAndOpensOnlyWithTheRightOne() throws Exception {
        run = new AppRun();
        // The passcode is set on the server before the app asks for it.
        run.server.setPrivateModePasscode("4321");
        Activity theme = run.start();
        // The passcode view shows only after a request, so the looper runs until it is visible.
        run.waitFor(() -> view(theme, "passcode_view").getVisibility() == View.VISIBLE);

        EditText field = (EditText) view(theme, "passcode_field");
        field.setText("1111");
        AppRun.tap(view(theme, "btn_passcode_enter"));
        // A wrong code shows a toast and the app stays on ThemeActivity.
        run.waitFor(() -> "Passcode Incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ThemeActivity.class, run.settle().getClass());

        // The same field is reused; the right code moves on to MenuActivity.
        field.setText("4321");
        AppRun.tap(view(theme, "btn_passcode_enter"));
        assertEquals(MenuActivity.class, run.settle().getClass());
    }
}

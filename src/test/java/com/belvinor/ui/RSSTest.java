/*
 * Robolectric tests of the News tab, which lists the items of an RSS feed. openNews starts the
 * app, opens the tab and waits for more than one row, because the first row is an ad row without a
 * title. The tests check the order of the titles and which taps open the web view. They check that
 * a feed picked from the right slide menu replaces the list and is still shown when the tab is
 * opened again. They also check that an unreadable feed shows a toast and leaves no rows.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.belvinor.AppRun;
import com.belvinor.rss.RssItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSSTest {
    private AppRun run;

    @After
    public void tearDown() {
        // run stays null if a test fails before openNews creates it.
        if (run != null) {
            run.stop();
        }
    }

    private Activity openNews() throws Exception {
        run = new AppRun();
        run.start();
        Activity rss = run.openTab("News");
        // More than one row means at least one feed item has loaded beside the ad row.
        run.waitFor(() -> Tabs.rows(rss, RssItem.class).size() > 1);
        return rss;
    }

    /** The titles of the list rows; the ad row the code puts first has none. */
    private static List<String> titles(Activity rss) {
        List<String> titles = new ArrayList<>();
        for (RssItem item : Tabs.rows(rss, RssItem.class)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void feedItemsShowInOrderAndOpenInTheWebView() throws Exception {
        Activity rss = openNews();
        // String.valueOf turns the ad row's null title into "null", because List.of rejects null
        // elements.
        assertEquals(List.of("null", "Wine & Pizza Night is back", "New gluten-free crust", "Open on the public holiday"),
                List.of(titles(rss).stream().map(String::valueOf).toArray(String[]::new)));

        ListView list = ((BaseListActivity) rss).getListView();
        // List position 0 is the pull-to-refresh header, 1 the ad row: a tap there opens nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Tapping the ad row must leave the News screen on top.
        assertEquals(rss, run.settle());
        // With the header at 0 and the ad row at 1, position 3 is the second feed item, "New
        // gluten-free crust".
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Activity web = run.settle();
        assertTrue(web instanceof DetailsWebViewActivity);
        assertEquals(run.server.getBaseUrl() + "pages/menu_item.html?mid=101",
                web.getIntent().getStringExtra(DetailsWebViewActivity.KEY_LAUNCH_URL));
    }

    @Test
    public void aFeedChosenFromTheSlideMenuReplacesTheItemsAndIsKept() throws Exception {
        Activity rss = openNews();
        Tabs.tapRightMenu(run, "Weekly offers");
        run.waitFor(() -> titles(rss).contains("Two-for-one Tuesdays"));
        // Index 0 is the ad row, so subList(1, 3) holds the two feed items, and a size of 3 shows
        // no item of the earlier feed is left.
        assertEquals(List.of("Two-for-one Tuesdays", "Lunch set menu"), titles(rss).subList(1, 3));
        assertEquals(3, titles(rss).size());
        // The item's description must show as well as its title.
        assertEquals("Every Tuesday, a second pizza free.", AppRun.visibleTexts(rss.getWindow().getDecorView()).stream()
                .filter(t -> t.startsWith("Every Tuesday")).findFirst().orElse(""));

        // Back on the tab later, the last feed chosen comes up.
        run.openTab("Events");
        // Leaving for Events and coming back checks that the chosen feed is kept beyond this
        // screen's visit.
        Activity again = run.openTab("News");
        assertTrue(again instanceof RSSActivity);
        run.waitFor(() -> titles(again).contains("Two-for-one Tuesdays"));
    }

    @Test
    public void aBrokenFeedShowsTheFormatError() throws Exception {
        Activity rss = openNews();
        Tabs.tapRightMenu(run, "Archive");
        // Loading is asynchronous, so the test waits until the format error toast appears.
        run.waitFor(() -> "The feed is not in a format the app can read.".equals(ShadowToast.getTextOfLatestToast()));
        // Zero rows means not even the ad row remains after the failed load.
        assertEquals(0, titles(rss).size());
    }
}

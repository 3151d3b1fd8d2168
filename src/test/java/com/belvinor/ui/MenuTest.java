/*
 * Robolectric tests that drive the app's menu screens through an AppRun, which starts the app
 * against a test server, returns the screen in front after settle and polls conditions with
 * waitFor. Helpers read the category grid and the item lists back as titles, tap rows or
 * categories as a user would, submit text in the toolbar search view, and wait for the item page
 * the app writes to its files folder. Each test stores its AppRun in the shared field so tearDown
 * can stop it. Several tests set run.current by hand after finishing a screen, so the next tab tap
 * starts from the intended activity.
 */
package com.belvinor.ui;

import static com.belvinor.ui.EventsTest.appFile;
import static com.belvinor.ui.EventsTest.id;
import static com.belvinor.ui.EventsTest.positions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.BelviNorApplication;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCSettings;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The running app of the current test; stays null when a test throws before building one.
     */
    private AppRun run;

    @After
    public void tearDown() {
        // The null check covers a test that failed before creating its AppRun.
        if (run != null) run.stop();
    }

    /**
     * Gathers the MultiTierMenu rows through EventsTest.positions and maps each to its title,
     * passing null when the view is not a ListView. Any row that is not a SubMenu is cast to
     * MenuCategory, so another subtype would throw ClassCastException. Null or empty titles are
     * dropped, so rows titled Margherita, an empty string and Diavola give [Margherita, Diavola].
     */
    private static List<String> names(AdapterView<?> list) {
        List<MultiTierMenu> rows = new ArrayList<>();
        positions(list instanceof ListView ? (ListView) list : null, MultiTierMenu.class, rows);
        List<String> names = new ArrayList<>();
        for (MultiTierMenu m : rows) {
            String t = m instanceof SubMenu ? ((SubMenu) m).getTitle() : ((MenuCategory) m).getTitle();
            if (t != null && !t.isEmpty()) names.add(t);
        }
        return names;
    }

    /**
     * Reads titles from the adapter in adapter order rather than from laid-out children. A grid
     * with no adapter yet gives an empty list, so waitFor lambdas can poll it before loading
     * finishes.
     */
    private static List<String> categories(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((MenuCategory) grid.getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    /**
     * The inner GridView of the pull-to-refresh wrapper is the one holding the adapter.
     */
    private static GridView grid(Activity menu) {
        return ((PullToRefreshGridView) menu.findViewById(id("category_grid"))).getRefreshableView();
    }

    /**
     * Throws ClassCastException for a screen that is not a BaseListActivity.
     */
    private static ListView list(Activity screen) {
        return ((BaseListActivity) screen).getListView();
    }

    /** Taps the row whose title is given, as a user's tap on it. */
    private Activity tap(AdapterView<?> list, String title) {
        // Scans by adapter position, so the row need not be on screen; rows of other types get a
        // null title and never match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            String t = o instanceof SubMenu ? ((SubMenu) o).getTitle() : o instanceof MenuCategory ? ((MenuCategory) o).getTitle() : null;
            if (title.equals(t)) {
                // The row view is built fresh from the adapter, and its position is passed as the
                // id the click listener receives.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Returns the screen in front once the app settles, which is a new activity when
                // the tap opens one.
                return run.settle();
            }
        }
        // The message lists the titles the list did hold.
        throw new AssertionError("no row " + title + " in " + names(list));
    }

    private Activity tapCategory(Activity menu, String title) {
        GridView grid = grid(menu);
        // Categories load asynchronously; waiting first guarantees indexOf below finds the title
        // rather than returning -1.
        run.waitFor(() -> categories(grid).contains(title));
        int i = categories(grid).indexOf(title);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return run.settle();
    }

    /** The "show more" footer at the end of the list, scrolled into view, or null. */
    private static View showMoreFooter(ListView list) {
        // Selecting the last position brings the footer into range, and idling the main looper
        // runs the queued selection.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit measure and layout at 480 by 800 makes the list lay out its children so the
        // footer can be found by id.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A list with no footer views has no further page, so the caller gets null.
        return list.getFooterViewsCount() == 0 ? null : list.findViewById(id("footer_layout"));
    }

    private Activity search(Activity screen, String query) {
        // The search box is the action view of the toolbar's third right button.
        SearchView view = (SearchView) MenuItemCompat.getActionView(((BaseActivity) screen).getToolbar().getMenu().findItem(ALCToolbar.RIGHT_BUTTON3));
        // Passing true submits the query, as the keyboard's search key would.
        view.setQuery(query, true);
        return run.settle();
    }

    private String detailPage() throws Exception {
        // Tests that open a second detail delete this file first, so the wait sees the new page
        // and not the previous one.
        run.waitFor(() -> BelviNorApplication.getAppContext().getFileStreamPath(ALCSettings.MENU_TEMP_HTML).exists());
        return appFile(ALCSettings.MENU_TEMP_HTML);
    }

    @Test
    public void menuTabShowsCategoriesThenItemsPageByPageThenAnItem() throws Exception {
        run = new AppRun();
        Activity home = run.start();
        assertTrue(home instanceof MenuActivity);
        // The grid fills asynchronously; the test data holds two categories.
        run.waitFor(() -> categories(grid(home)).size() == 2);
        assertEquals("[Pizzas, Drinks]", categories(grid(home)).toString());

        Activity pizzas = tapCategory(home, "Pizzas");
        assertTrue(pizzas instanceof SubMenuActivity);
        ListView list = list(pizzas);
        run.waitFor(() -> names(list).size() == 3);
        assertEquals("[Margherita, Diavola, Quattro Formaggi]", names(list).toString());
        // The first page holds three items, and the footer offers the next page.
        View footer = showMoreFooter(list);
        assertEquals("Show more", ((TextView) footer.findViewById(id("footer_text"))).getText().toString());

        // Only a touch-down is dispatched, and the next wait expects a fourth item, so the footer
        // loads on touch rather than on a click.
        footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run.waitFor(() -> names(list).size() == 4);
        assertEquals("[Margherita, Diavola, Quattro Formaggi, Truffle Bianca]", names(list).toString());
        // After the last page the footer is removed, so nothing more can be requested.
        assertEquals(0, list.getFooterViewsCount());
        // A pull starts again at page 1.
        ((BaseListActivity) pizzas).getPullToRefreshListView().setRefreshing();
        run.waitFor(() -> names(list).size() == 3);
        assertEquals("[Margherita, Diavola, Quattro Formaggi]", names(list).toString());

        Activity detail = tap(list, "Diavola");
        assertTrue(detail instanceof MenuDetailActivity);
        String page = detailPage();
        assertTrue(page, page.contains("Diavola"));
        // The page shows the sale price and, next, the former price struck through.
        assertTrue(page, page.contains("NOW 12.00"));
        assertTrue(page, page.contains("line-through; font-size:14px;'>14.00"));
        assertTrue(page, page.contains("spicy salami and fresh chilli"));
        assertTrue(page, page.contains("id ='img01'"));
    }

    @Test
    public void aMultiTierCategoryOpensItsSubCategoryOneLevelDown() throws Exception {
        run = new AppRun();
        // Drinks holds a subcategory row and an item row side by side.
        Activity drinks = tapCategory(run.start(), "Drinks");
        run.waitFor(() -> names(list(drinks)).size() == 2);
        assertEquals("[Soft drinks, Espresso]", names(list(drinks)).toString());
        // Tapping the subcategory opens another SubMenuActivity with that subcategory's items.
        Activity soft = tap(list(drinks), "Soft drinks");
        assertTrue(soft instanceof SubMenuActivity);
        run.waitFor(() -> names(list(soft)).size() == 1);
        assertEquals("[Lemonade]", names(list(soft)).toString());
    }

    @Test
    public void searchListsTheHitsOrSaysNoResults() throws Exception {
        run = new AppRun();
        Activity home = run.start();
        run.waitFor(() -> categories(grid(home)).size() == 2);
        // A submitted search opens a SubMenuActivity listing the matching items.
        Activity hits = search(home, "cheese");
        assertTrue(hits instanceof SubMenuActivity);
        run.waitFor(() -> !names(list(hits)).isEmpty());
        assertEquals("[Quattro Formaggi]", names(list(hits)).toString());

        // A second search is submitted from the hits screen itself.
        Activity none = search(hits, "sushi");
        TextView empty = none.findViewById(id("empty_id"));
        run.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No results found", empty.getText().toString());
        assertEquals("[]", names(list(none)).toString());
    }

    @Test
    public void anItemMarkedFavouriteIsListedInFavouritesUntilUnmarked() throws Exception {
        run = new AppRun();
        Activity pizzas = tapCategory(run.start(), "Pizzas");
        run.waitFor(() -> names(list(pizzas)).contains("Margherita"));
        MenuDetailActivity detail = (MenuDetailActivity) tap(list(pizzas), "Margherita");
        detailPage();
        // The favourite button takes its taps on its inner container.
        detail.getFavoriteButton().findViewById(id("button_mc_container")).performClick();
        // Finishing the detail and deleting its page lets the next detailPage call wait for the
        // favourite's own page.
        detail.finish();
        BelviNorApplication.getAppContext().deleteFile(ALCSettings.MENU_TEMP_HTML);
        // Points the run back at the pizzas screen, which the tab tap below starts from.
        run.current = pizzas;

        Activity favs = run.openTab("Favourites");
        assertTrue(favs instanceof FavoriteActivity);
        // Favourites are read without waiting, so the list is expected to be filled when the tab
        // opens.
        assertEquals("[Margherita]", names(list(favs)).toString());
        MenuDetailActivity fav = (MenuDetailActivity) tap(list(favs), "Margherita");
        assertTrue(detailPage().contains("San Marzano tomato"));
        fav.getFavoriteButton().findViewById(id("button_mc_container")).performClick();
        // Unmarked from the favourites, the detail closes back to the emptied list.
        assertTrue(fav.isFinishing());
        run.current = favs;
        // Switching away and back builds a fresh favourites screen, so the list is read anew.
        run.openTab("Menu");
        Activity favs2 = run.openTab("Favourites");
        assertEquals("[]", names(list(favs2)).toString());
        assertEquals(View.VISIBLE, favs2.findViewById(id("empty_imageview")).getVisibility());
    }

    @Test
    public void directoryTabShowsItsSectionsAndAnEntryWithAddressAndPhone() throws Exception {
        run = new AppRun();
        run.start();
        Activity dir = run.openTab("Directory");
        assertTrue(dir instanceof MenuActivity);
        // The Directory tab reuses MenuActivity, whose section list holds the entries under String
        // header rows.
        ListView sections = ((MenuActivity) dir).getSectionListView();
        run.waitFor(() -> names(sections).size() == 3);
        assertEquals("[Harbour Fish Market, Green Valley Farm, Corner Bakery]", names(sections).toString());
        List<String> headers = new ArrayList<>();
        // Collects the String header rows in list order.
        positions(sections, String.class, headers);
        // The placeholder row heads the list under an empty section.
        assertEquals("[, Suppliers_0, Friends_1, Coming soon_2]", headers.toString());
        List<String> pins = new ArrayList<>();
        // Each entry gets a map marker titled like its row, in the same order.
        for (Marker m : ((MapView) dir.findViewById(id("mapview"))).getMap().getMarkers()) pins.add(m.getTitle());
        assertEquals("[Harbour Fish Market, Green Valley Farm, Corner Bakery]", pins.toString());
        Activity detail = tap(sections, "Harbour Fish Market");
        assertTrue(detail instanceof MenuDetailActivity);
        String page = detailPage();
        assertTrue(page, page.contains("Family-run fish market"));
        assertTrue(page, page.contains("1 Wharf Road"));
        assertTrue(page, page.contains("+64 4 555 0101"));
    }

    @Test
    public void theCachedMenuIsKeptWhileTheVersionIsTheSameAndShownWithTheServerDown() throws Exception {
        // Edits go to a copy of the server data, so other tests keep the original.
        File data = EventsTest.copyOfData();
        run = new AppRun(data);
        Activity home = run.start();
        Activity first = tapCategory(home, "Pizzas");
        run.waitFor(() -> names(list(first)).size() == 3);
        first.finish();
        // The next tab taps start from the home screen again.
        run.current = home;

        // Same version: the cached menu and category pages stay; a pull on a page reloads it.
        EventsTest.edit(data, "menu.json", "\"title\": \"Drinks\"", "\"title\": \"Bar\"");
        EventsTest.edit(data, "menu.json", "\"title\": \"Margherita\"", "\"title\": \"Margherita DOC\"");
        // Leaving and reopening the Menu tab makes it load again; with Version unchanged, the
        // renamed category must not appear.
        run.openTab("Events");
        Activity same = run.openTab("Menu");
        run.waitFor(() -> categories(grid(same)).size() == 2);
        assertEquals("[Pizzas, Drinks]", categories(grid(same)).toString());
        Activity pizzas = tapCategory(same, "Pizzas");
        // Read without a wait or a pull, the page still shows the cached first item.
        assertEquals("Margherita", names(list(pizzas)).get(0));
        ((BaseListActivity) pizzas).getPullToRefreshListView().setRefreshing();
        // The pull fetches again and shows the edited title.
        run.waitFor(() -> names(list(pizzas)).get(0).equals("Margherita DOC"));
        pizzas.finish();
        run.current = same;

        // A new version replaces the cached menu.
        EventsTest.edit(data, "menu.json", "\"Version\": \"7\"", "\"Version\": \"8\"");
        run.openTab("Events");
        Activity changed = run.openTab("Menu");
        // With the version raised, the reload shows the renamed category.
        run.waitFor(() -> categories(grid(changed)).contains("Bar"));

        // With the server stopped, the next visit can only show the cached menu.
        run.server.stop();
        run.openTab("Events");
        // Clears earlier toasts so the check below sees only this visit.
        ShadowToast.reset();
        Activity offline = run.openTab("Menu");
        assertEquals("[Pizzas, Bar]", categories(grid(offline)).toString());
        Activity cachedPizzas = tapCategory(offline, "Pizzas");
        // The item page comes from the cache too, holding the title edited before the server went
        // down.
        assertEquals("[Margherita DOC, Diavola, Quattro Formaggi]", names(list(cachedPizzas)).toString());
        // No toast is shown for the failed fetch.
        assertNull(ShadowToast.getLatestToast());
    }
}

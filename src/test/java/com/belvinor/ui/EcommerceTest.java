/*
 * Robolectric tests for the shop tab: its product list, the footer that loads the next page, the
 * toolbar's Cart and Search, the refine side menu, and product detail screens, all against the
 * stub server through AppRun. Helpers read product names from the list adapter, tap list rows by
 * caption across three row types, and find toolbar items by title. Each test begins with openShop,
 * which creates and starts the harness and waits for the first products; tearDown stops it if it
 * was created.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvinor.AppRun;
import com.belvinor.parse.EcommerceProductDetail;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.parse.EcommerceRefineCategory;
import com.belvinor.parse.EcommerceSubCategory;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcommerceTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** Starts the app and taps the shop tab in the left menu. */
    private EcommerceMenuActivity openShop() throws Exception {
        run = new AppRun();
        run.start();
        EcommerceMenuActivity shop = (EcommerceMenuActivity) run.openTab("Shop");
        // The tab is usable once the list holds at least one product.
        run.waitFor(() -> products(shop).size() > 0);
        return shop;
    }

    /**
     * Only EcommerceProductItem rows count, so header, footer and other rows are skipped. A list
     * without products gives an empty list.
     */
    private static List<String> products(BaseListActivity a) {
        List<String> names = new ArrayList<>();
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof EcommerceProductItem) names.add(((EcommerceProductItem) o).getProductName());
        }
        return names;
    }

    private static void touch(View v) {
        // Sends only an ACTION_DOWN at (1, 1), using the current uptime as both down time and
        // event time; no ACTION_UP follows.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static View find(View root, String id) {
        return root.findViewById(ALCUtils.getResourceId("id", id));
    }

    /** Taps the list row whose item has this caption (refine categories and options, detail rows). */
    private static void tapRow(ListView lv, String caption) {
        // The caption comes from getCaption for refine categories and sub-categories and from
        // getLabel for detail rows. Any other row gives null and never matches. The click uses a
        // freshly built row view, so the row need not be attached. If no row matches, the test
        // fails.
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            String c = o instanceof EcommerceRefineCategory ? ((EcommerceRefineCategory) o).getCaption()
                    : o instanceof EcommerceSubCategory ? ((EcommerceSubCategory) o).getCaption()
                    : o instanceof EcommerceProductDetail ? ((EcommerceProductDetail) o).getLabel() : null;
            if (caption.equals(c)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    private static MenuItem toolbarItem(BaseActivity a, String title) {
        Menu menu = a.getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because menu titles are CharSequences, not Strings.
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError("no toolbar item " + title);
    }

    @Test
    public void shopTabListsProductsPagesThemAndOpensTheCart() throws Exception {
        EcommerceMenuActivity shop = openShop();
        // The first page holds two products, and a price is on screen.
        assertEquals(List.of("Harbour tomato sauce", "Smoked chilli oil"), products(shop));
        assertTrue(AppRun.visibleTexts(shop.getWindow().getDecorView()).contains("$8.50"));

        ListView lv = shop.getListView();
        touch(find(lv, "footer_layout"));
        // The same tap reaches the list as a click on its footer row, which holds no product.
        lv.performItemClick(find(lv, "footer_layout"), lv.getCount() - 1, 0);
        // After the next page loads, three products show, and the footer text is gone.
        run.waitFor(() -> products(shop).size() == 3);
        assertEquals("Harbour Kitchen apron", products(shop).get(2));
        assertEquals(View.GONE, find(shop.getListView(), "footer_text").getVisibility());

        // Cart starts a web view screen whose launch_url is the stub server's base URL plus the
        // cart page.
        shop.getToolbar().getMenu().performIdentifierAction(toolbarItem(shop, "Cart").getItemId(), 0);
        Intent cart = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailsWebViewActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(run.server.getBaseUrl() + "pages/cart.html", cart.getStringExtra("launch_url"));
    }

    @Test
    public void refineNarrowsTheProductsAndResetRestoresThem() throws Exception {
        EcommerceMenuActivity shop = openShop();
        // The root refine menu is the fragment registered under this tag.
        EcommerceRefineMenuFragment refine = (EcommerceRefineMenuFragment) shop.getSupportFragmentManager().findFragmentByTag("root_level_refine_menu");
        // "On sale" is a switch in the root menu.
        tapRow(refine.getListView(), "On sale");
        // Done applies the switch, which leaves one product.
        AppRun.tap(find(refine.getView(), "btn_done"));
        run.waitFor(() -> products(shop).equals(List.of("Smoked chilli oil")));

        // A touch on the refine menu's footer brings back the full list.
        touch(find(refine.getView(), "footer_layout"));
        run.waitFor(() -> products(shop).equals(List.of("Harbour tomato sauce", "Smoked chilli oil")));

        // A category is chosen in its own sub-level menu, whose Done applies the refinement too.
        tapRow(refine.getListView(), "Category");
        // Idling completes the fragment transaction, so the sub-level menu can be found by its
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EcommerceRefineMenuFragment sub = (EcommerceRefineMenuFragment) shop.getSupportFragmentManager().findFragmentByTag("sub_level_refine_menu");
        tapRow(sub.getListView(), "Merchandise");
        AppRun.tap(find(sub.getView(), "btn_done"));
        run.waitFor(() -> products(shop).equals(List.of("Harbour Kitchen apron")));
    }

    @Test
    public void searchShowsItsHitsOrAnEmptyList() throws Exception {
        EcommerceMenuActivity shop = openShop();
        MenuItem search = toolbarItem(shop, "Search");
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("apron", true);
        run.waitFor(() -> products(shop).equals(List.of("Harbour Kitchen apron")));

        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("bicycle", true);
        run.waitFor(() -> products(shop).isEmpty());
        // With no hits, the list is empty and the empty view shows.
        assertEquals(View.VISIBLE, find(shop.getWindow().getDecorView(), "empty_id").getVisibility());
    }

    @Test
    public void productDetailShowsItsPicturesAndDetailsAndOpensGroupedDetails() throws Exception {
        EcommerceMenuActivity shop = openShop();
        ListView lv = shop.getListView();
        // The first product sits after any header views.
        int first = lv.getHeaderViewsCount();
        // As on a phone, the screen is laid out before the server answers.
        run.server.setHoldAnswers(true);
        lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, first);
        EcommerceDetailActivity detail = (EcommerceDetailActivity) run.open(shadowOf(shop).getNextStartedActivity());
        run.current = detail;
        assertEquals("p1", detail.getIntent().getStringExtra("productID"));
        run.server.setHoldAnswers(false);
        run.waitFor(() -> detail.getListAdapter() != null && detail.getListAdapter().getCount() > 0);
        // More than two attached children means rows past the first are laid out, so their texts
        // can be read.
        run.waitFor(() -> detail.getListView().getChildCount() > 2);

        List<String> texts = AppRun.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Harbour tomato sauce", "DETAILS", "Size", "500 ml")));
        // The picture pager holds two pictures and shows its page indicator.
        assertEquals(2, ((ViewPager) find(detail.getListView(), "pager")).getAdapter().getCount());
        assertEquals(View.VISIBLE, find(detail.getListView(), "circlePageIndicator").getVisibility());

        // The grouped "Nutrition" row opens another EcommerceDetailActivity, which lists the
        // grouped detail text.
        tapRow(detail.getListView(), "Nutrition");
        EcommerceDetailActivity grouped = (EcommerceDetailActivity) run.settle();
        run.waitFor(() -> AppRun.visibleTexts(grouped.getWindow().getDecorView()).contains("120 kJ per 100 ml"));
    }

    @Test
    public void aProductTheServerNoLongerHasShowsTheServersMessage() throws Exception {
        EcommerceMenuActivity shop = openShop();
        Intent intent = new Intent(shop, EcommerceDetailActivity.class);
        // "p9" is a product id the stub server does not have.
        intent.putExtra("productID", "p9");
        intent.putExtra("module_type", "shop");
        EcommerceDetailActivity detail = (EcommerceDetailActivity) run.open(intent);
        run.waitFor(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        // Along with the server's message as a toast, the footer button bar is hidden.
        assertEquals(View.GONE, find(detail.getWindow().getDecorView(), "footer_button_bar").getVisibility());
    }
}

/*
 * Robolectric tests drive the Coupons tab through the AppRun harness. They find each coupon's page
 * in the ViewPager by its title text and check which buttons and frames are shown. One test pages
 * through every coupon and checks the three offers and how each one's buttons show. The other
 * redeems a coupon: dismissing the confirmation changes nothing, confirming it marks the coupon
 * redeemed and records one redemption on the stub server, and that state holds after leaving the
 * tab and coming back. Each test creates and starts its own AppRun, which tearDown stops.
 */
package com.belvinor.ui;

import static com.belvinor.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvinor.AppRun;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Layout ids are looked up by name through ALCUtils.getResourceId, so the tests name views as
     * strings.
     */
    static View view(View root, String id) {
        return root.findViewById(ALCUtils.getResourceId("id", id));
    }

    private static String text(View root, String id) {
        return ((android.widget.TextView) view(root, id)).getText().toString();
    }

    /**
     * Opens the Coupons tab, asserts that it is a CouponsActivity, and returns the pager once its
     * coupons are in.
     */
    private ViewPager openCoupons() {
        Activity coupons = run.openTab("Coupons");
        assertEquals(CouponsActivity.class, coupons.getClass());
        ViewPager pager = (ViewPager) view(coupons.getWindow().getDecorView(), "view_pager");
        // The wait needs the adapter to report coupons and as many attached page views as it
        // counts, so page() and the loop by child index can reach every coupon.
        run.waitFor(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() == pager.getAdapter().getCount());
        return pager;
    }

    /** The page of the pager showing this offer. */
    private static View page(ViewPager pager, String offer) {
        // Searches the attached child views rather than adapter positions. An offer with no page
        // fails the test with its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), "coupon_item_title").equals(offer)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + offer);
    }

    @Test
    public void couponsPageThroughAndTheExpiredOneIsLeftOut() throws Exception {
        run = new AppRun();
        run.start();
        ViewPager pager = openCoupons();

        List<String> offers = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumps without smooth scrolling, then idles the main looper so the page is laid out
            // before its title is read as child i.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            offers.add(text(pager.getChildAt(i), "coupon_item_title"));
        }
        // Exactly these three titles, in this order, must appear; an extra coupon fails the
        // comparison.
        assertEquals(List.of("Free garlic bread", "10% off", "Half-price drinks"), offers);
        View bread = page(pager, "Free garlic bread");
        assertEquals("Expires: Dec 31, 2099", text(bread, "coupon_item_expiry_date"));
        assertEquals(View.VISIBLE, view(bread, "btn_redeem").getVisibility());
        // "10% off" offers share-to-redeem in place of the plain redeem button, which stays
        // invisible.
        View share = page(pager, "10% off");
        assertEquals(View.VISIBLE, view(share, "btn_share_to_redeem").getVisibility());
        assertEquals(View.INVISIBLE, view(share, "btn_redeem").getVisibility());
        // The third coupon hides its whole redeem frame, not only the button.
        assertEquals(View.INVISIBLE, view(page(pager, "Half-price drinks"), "btn_redeem_frame").getVisibility());
    }

    @Test
    public void aRedeemedCouponShowsAsRedeemedAndCannotBeRedeemedAgain() throws Exception {
        run = new AppRun();
        run.start();
        ViewPager pager = openCoupons();
        View bread = page(pager, "Free garlic bread");

        // Dismissed, the coupon stays as it was.
        tap(view(bread, "btn_redeem"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs 1500 ms of delayed main-looper work after the dismissal, so any late change would
        // show before the frame is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, view(bread, "btn_redeem_frame").getVisibility());
        // Dismissing sent no redemption to the stub server.
        assertTrue(run.server.getRedemptions().isEmpty());

        tap(view(bread, "btn_redeem"));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the tasks queued by the click; idleFor then lets 1000 ms of delayed UI
        // updates run before the frames are checked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, view(bread, "redeemed_frame").getVisibility());
        assertEquals(View.INVISIBLE, view(bread, "btn_redeem_frame").getVisibility());
        // The redemption request can reach the server after the UI has changed, so the test waits
        // for it rather than asserting at once.
        run.waitFor(() -> run.server.getRedemptions().size() == 1);
        assertEquals("401", run.server.getRedemptions().get(0).get("pid"));

        // Back on the tab later: the coupon stays redeemed, with no redeem button.
        run.openTab("Events");
        // Switching to another tab and back makes openCoupons find the pager again, so the checks
        // below run on the pages shown after returning.
        ViewPager again = openCoupons();
        View breadAgain = page(again, "Free garlic bread");
        assertEquals(View.VISIBLE, view(breadAgain, "redeemed_frame").getVisibility());
        assertEquals(View.INVISIBLE, view(breadAgain, "btn_redeem_frame").getVisibility());
        assertFalse(text(breadAgain, "redeemed_date").isEmpty());
        // Returning to the tab sends no second redemption.
        assertEquals(1, run.server.getRedemptions().size());
    }
}

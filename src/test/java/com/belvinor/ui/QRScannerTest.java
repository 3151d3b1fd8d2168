/*
 * Robolectric tests that drive the Scan tab end to end: each test builds a code text, feeds it to
 * the capture screen as a decoded camera frame, passes the capture screen's result back to the
 * Scan tab and checks which screen the app then shows. Store links that name this business with a
 * section and id open the matching event, menu category, coupon or tab. A link with another
 * business id or no id leaves the Scan tab with an "Invalid format" dialog, and text that is no
 * store link opens as a web page. setUp clears the scanned item id before starting the app, and
 * tearDown stops the run.
 */
package com.belvinor.ui;

import static com.belvinor.AppRun.tap;
import static com.belvinor.ui.CouponsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.GlobalVariables;
import com.belvinor.parse.Event;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.qrcode.CaptureActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;


@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // The scanned item id is held in a shared singleton, so a value left by an earlier test
        // would otherwise reach this test's scan.
        GlobalVariables.getInstance().setScannedItemId(null);
        run = new AppRun();
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A fixed host keeps the codes' pictures the same from run to run. */
    private static final String SITE = "http://127.0.0.1:8080/";

    /**
     * With id null, the id and secIndex parameters are left out, which is the missing-field case.
     * Otherwise secIndex ends empty so a caller can append a value: storeCode("7", "Event", "302")
     * gives SITE + "QRcodes/gotoStore.php?rid=7&section=Event&id=302&secIndex=".
     */
    private static String storeCode(String rid, String section, String id) {
        return SITE + "QRcodes/gotoStore.php?rid=" + rid + "&section=" + section
                + (id == null ? "" : "&id=" + id + "&secIndex=");
    }

    /** Opens the Scan tab, scans a frame holding this text and hands the result back to the tab. */
    private Activity scan(String text) throws Exception {
        Activity tab = run.openTab("Scan");
        assertEquals(QRScannerActivity.class, tab.getClass());
        tap(view(tab.getWindow().getDecorView(), "btn_qrscan"));
        // The request intent is kept now because receiveResult below must be given the same intent
        // that was started for a result.
        Intent request = shadowOf(tab).peekNextStartedActivityForResult().intent;
        // settle returns the screen now on top, which must be the capture screen.
        CaptureActivity scanner = (CaptureActivity) run.settle();
        // handleFrame returns true when the frame decodes, and the scanner must then be finishing,
        // having set its result.
        assertTrue(scanner.handleFrame(CaptureActivityTest.frameWith(text), CaptureActivityTest.WIDTH, CaptureActivityTest.HEIGHT));
        assertTrue(scanner.isFinishing());
        // Points the run back at the Scan tab, so the settle below starts from the tab and not
        // from the finished scanner.
        run.current = tab;
        // Delivers the scanner's result code and data to the tab, as the system does once the
        // scanner closes.
        shadowOf(tab).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Returns the screen the tab's result handling opened, or the tab itself if it opened
        // none.
        return run.settle();
    }

    /**
     * Reads the latest alert dialog's text through the platform message view id. It fails if no
     * dialog has been shown.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anEventCodeOpensThatEvent() throws Exception {
        Activity detail = scan(storeCode(run.server.getRestaurantId(), "Event", "302"));

        assertEquals(EventDetailActivity.class, detail.getClass());
        Event event = detail.getIntent().getParcelableExtra("event.key");
        assertEquals("302", event.getNewsID());
        assertEquals("Kids Pizza Workshop", event.getTitle());
    }

    @Test
    public void aMenuCategoryCodeOpensThatCategory() throws Exception {
        Activity category = scan(storeCode(run.server.getRestaurantId(), "MenuCat", "11"));

        assertEquals(SubMenuActivity.class, category.getClass());
        // The category's items load asynchronously, so the test waits for "Margherita" to show
        // instead of checking at once.
        run.waitFor(() -> AppRun.visibleTexts(category.getWindow().getDecorView()).contains("Margherita"));
    }

    @Test
    public void aCouponCodeOpensTheCouponsOnThatCoupon() throws Exception {
        Activity coupons = scan(storeCode(run.server.getRestaurantId(), "Coupon", "403"));

        assertEquals(CouponsActivity.class, coupons.getClass());
        ViewPager pager = (ViewPager) view(coupons.getWindow().getDecorView(), "view_pager");
        // Coupon 403 is the third of three coupons, so the pager must hold 3 pages and stand on
        // index 2.
        run.waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);
    }

    @Test
    public void aCodeWithASectionIndexOpensThatTabOfItsType() throws Exception {
        // The stub theme is read from the working directory and patched by string replacement,
        // which inserts a Links tab titled Partners with Index 2 before the News entry. The
        // replacement only matches while the file keeps exactly that spacing.
        String theme = new String(Files.readAllBytes(Paths.get("stubs/data/theme.json")), StandardCharsets.UTF_8);
        run.server.setData("theme", theme.replace("  {\n   \"Title\": \"News\",",
                "  {\"Title\": \"Partners\", \"Type\": \"Links\", \"Index\": 2},\n  {\n   \"Title\": \"News\","));
        // Starts the app again so it loads the patched theme.
        run.start();

        // Appending "2" after "secIndex=" gives secIndex=2 with id -1, so the tab is chosen by its
        // type and index rather than by an item id.
        Activity links = scan(storeCode(run.server.getRestaurantId(), "Links", "-1") + "2");
        assertEquals(LinksActivity.class, links.getClass());
        assertEquals("Partners", links.getIntent().getStringExtra(BaseActivity.TAB_NAME));
    }

    @Test
    public void anotherBusinessCodeOrAMissingFieldIsAnInvalidFormat() throws Exception {
        // Business id 999 is not the stub server's restaurant id.
        assertEquals(QRScannerActivity.class, scan(storeCode("999", "Event", "302")).getClass());
        assertEquals("Invalid format", dialogMessage());

        // Clears the recorded dialog so the second check can't pass on the first dialog.
        ShadowAlertDialog.reset();
        assertEquals(QRScannerActivity.class, scan(storeCode(run.server.getRestaurantId(), "Event", null)).getClass());
        assertEquals("Invalid format", dialogMessage());
    }

    @Test
    public void aCodeThatIsNoAppCodeOpensAsAWebPage() throws Exception {
        // A link that does not point at gotoStore.php.
        String page = SITE + "pages/store.html";
        Activity web = scan(page);

        assertEquals(DetailsWebViewActivity.class, web.getClass());
        assertEquals(page, web.getIntent().getStringExtra(DetailsWebViewActivity.KEY_LAUNCH_URL));
    }
}

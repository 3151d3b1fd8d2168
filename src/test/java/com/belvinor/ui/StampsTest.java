/*
 * Robolectric tests of the Stamp Card tab, whose paged view holds one page per branch (two here).
 * Each page's card image is a drawable named for the stamps collected, from stamp8_0 up to
 * stamp8_7 in these tests. Get stamp opens the scanner, and the branch code is either scanned
 * there or typed on the passcode screen the scanner offers; the stub server counts stamps per
 * device id and branch. The tests check that a right code adds a stamp, plays a sound and redraws
 * the card, that wrong and expired codes give toasts and no stamp, and that a full card shows its
 * reward until reset. Each test creates its own AppRun so it can seed the server before starting.
 */
package com.belvinor.ui;

import static com.belvinor.AppRun.tap;
import static com.belvinor.ui.CouponsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvinor.AppRun;
import com.belvinor.GlobalVariables;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.qrcode.CaptureActivityTest;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StampsTest {
    private AppRun run;
    /**
     * Shadows of the media players created during a test, in order of creation, filled by the
     * create listener; players.get(0) is the first sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // A new run of the app starts from the first branch (the page index is kept in a static).
        GlobalVariables.getInstance().clearAllData();
        // Gives every media source a 500 ms duration and no preparation delay, so players can be
        // prepared and started without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static int drawable(String name) {
        // Resolves a drawable's id by name, for comparing against what card returns.
        return ALCUtils.getResourceId("drawable", name);
    }

    /** The stamp card image resource of a branch's page. */
    private static int card(PagedView paged, int page) {
        ImageView image = (ImageView) view(paged.getChildAt(page), "stampcard_img");
        // Returns the resource id the card's drawable was created from, or 0 while no image is
        // set.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private StampsActivity stamps;
    private PagedView paged;

    private void openStamps(String firstCard) {
        stamps = (StampsActivity) run.openTab("Stamp Card");
        paged = (PagedView) view(stamps.getWindow().getDecorView(), "paged_view");
        // Waits for both branch pages and for the first card to show the expected count. Expecting
        // a given card makes the wait cover the server's data, not just any image.
        run.waitFor(() -> paged.getChildCount() == 2 && card(paged, 0) == drawable(firstCard));
    }

    /** Get stamp on the current page: the scanner opens, offering the passcode instead. */
    private Activity getStamp() {
        // Taps the button on the page now shown, so scrolling first picks the branch.
        tap(view(paged.getChildAt(paged.getCurrentPage()), "btn_getstamp"));
        Activity scanner = run.settle();
        assertEquals(CaptureActivity.class, scanner.getClass());
        return scanner;
    }

    /** Back on the stamp card screen, as the system resumes it. */
    private void backToStamps() {
        // Pausing and resuming stands in for the return from the scanner or passcode screen. The
        // card checks that follow expect the screen to have refreshed on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(stamps);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(stamps);
        run.current = stamps;
    }

    private Activity passcodeScreen() {
        // The passcode option is found by its visible text on the scanner screen.
        tap(findButton(getStamp(), "Enter passcode"));
        Activity passcode = run.settle();
        assertEquals(PasscodeActivity.class, passcode.getClass());
        return passcode;
    }

    /**
     * No submit tap follows in the tests, so entering the code alone must start the check.
     */
    private static void type(Activity passcode, String code) {
        ((EditText) view(passcode.getWindow().getDecorView(), "editText1")).setText(code);
    }

    private String udid() {
        // The stub server keeps stamp counts keyed by this device id.
        return ALCUtils.getDeviceID();
    }

    @Test
    public void aStampIsAddedByTheBranchPasscodeAndKeptByTheServer() throws Exception {
        run = new AppRun();
        run.start();
        openStamps("stamp8_0");
        assertTrue(AppRun.visibleTexts(paged.getChildAt(0)).contains("Harbour Quay"));

        Activity passcode = passcodeScreen();
        type(passcode, "1234");
        run.waitFor(passcode::isFinishing);

        // Branch 601 belongs to the first page, and its count rose from 0 to 1.
        assertEquals(1, run.server.getStampsCollected(udid(), "601"));
        // The first player created must be playing, the sound for the new stamp.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        backToStamps();
        assertEquals(drawable("stamp8_1"), card(paged, 0));

        // The app started again from the launcher with its memory gone, as in a new run: the card
        // shows the stamps the server keeps.
        GlobalVariables.getInstance().clearAllData();
        // Starting again after clearing all data, openStamps("stamp8_1") can only pass if the
        // count comes from the server.
        run.start();
        openStamps("stamp8_1");
    }

    @Test
    public void aStampIsAddedByScanningTheBranchCode() throws Exception {
        run = new AppRun();
        run.start();
        openStamps("stamp8_0");

        CaptureActivity scanner = (CaptureActivity) getStamp();
        // The same code, 1234, scanned instead of typed must give the same stamp.
        assertTrue(scanner.handleFrame(CaptureActivityTest.frameWith("1234"), CaptureActivityTest.WIDTH, CaptureActivityTest.HEIGHT));
        run.waitFor(scanner::isFinishing);

        assertEquals(1, run.server.getStampsCollected(udid(), "601"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        backToStamps();
        assertEquals(drawable("stamp8_1"), card(paged, 0));
    }

    @Test
    public void aWrongOrExpiredPasscodeGivesNoStamp() throws Exception {
        run = new AppRun();
        run.start();
        openStamps("stamp8_0");

        Activity passcode = passcodeScreen();
        type(passcode, "9999");
        run.waitFor(() -> "The passcode is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong passcode keeps the passcode screen open for another try.
        assertFalse(passcode.isFinishing());

        backToStamps();
        CaptureActivity scanner = (CaptureActivity) getStamp();
        assertTrue(scanner.handleFrame(CaptureActivityTest.frameWith("9999"), CaptureActivityTest.WIDTH, CaptureActivityTest.HEIGHT));
        // Both toasts carry the same text, so the count of 2 shows this one is new.
        run.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("The passcode is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        assertEquals(0, run.server.getStampsCollected(udid(), "601"));

        // The second branch's passcode is past its date.
        backToStamps();
        // Switches to the second branch, 602, whose passcode 4321 has expired.
        paged.scrollToPage(1);
        passcode = passcodeScreen();
        type(passcode, "4321");
        run.waitFor(() -> "This stamp card has expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, run.server.getStampsCollected(udid(), "602"));
    }

    @Test
    public void theStampThatFillsTheCardShowsTheRewardUntilReset() throws Exception {
        run = new AppRun();
        // Seeded before start so the first load shows 7 stamps, and one more fills the 8-stamp
        // card.
        run.server.setStampsCollected(udid(), "601", 7);
        run.start();
        openStamps("stamp8_7");

        Activity passcode = passcodeScreen();
        type(passcode, "1234");
        run.waitFor(passcode::isFinishing);
        backToStamps();

        View page = paged.getChildAt(0);
        assertEquals(View.VISIBLE, view(page, "offer_frame").getVisibility());
        assertEquals(View.GONE, view(page, "btn_getstamps_frame").getVisibility());
        assertTrue(AppRun.visibleTexts(page).contains("A free pizza of your choice"));
        // The server count is already back to 0 once the card is full, while the page still shows
        // the reward.
        assertEquals(0, run.server.getStampsCollected(udid(), "601"));

        tap(view(page, "btn_reset"));
        // After the reset tap the page's reward frame hides and the card shows empty again,
        // matching the server's count of 0.
        page = paged.getChildAt(0);
        assertEquals(View.GONE, view(page, "offer_frame").getVisibility());
        assertEquals(drawable("stamp8_0"), card(paged, 0));
    }

    /**
     * Returns the first view showing this text, and fails with IndexOutOfBoundsException when none
     * does.
     */
    private static View findButton(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}

/*
 * Robolectric tests of the Share dialog's options. On an event's detail screen these are email
 * (0), Facebook (1), Twitter (2) and SMS (3); on a gallery picture, saving to the device (0) and
 * Facebook (1). Each test opens the detail screen through the tabs as a user would, taps the
 * toolbar's share button and picks an option by its place in the list. It then checks the intent
 * started, the Facebook dialog's parameters, a toast, a log line or the saved file. Facebook
 * session, login user and post answer are static, so setUp clears them before the app starts and
 * tearDown clears them again.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.belvinor.AppRun;
import com.belvinor.cache.FileCache;
import com.belvinor.parse.Event;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCUtils;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

/** ShareUtils' options, started from the detail screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // These Facebook values outlive a test, so clearing them keeps an earlier test's login or
        // post answer from leaking in.
        Session.setActiveSession(null);
        Session.setLoginUser(null);
        WebDialog.setPostAnswer(null);
        run = new AppRun();
        run.start();
    }

    @After
    public void tearDown() {
        Session.setLoginUser(null);
        WebDialog.setPostAnswer(null);
        run.stop();
    }

    /** Events tab, then the event of this title; its detail screen. */
    private Activity openEvent(String title) {
        Activity events = run.openTab("Events");
        ListView list = ((BaseListActivity) events).getListView();
        // Events load asynchronously, so the test waits until the titled event is in the adapter
        // before reading its position.
        run.waitFor(() -> position(list, title) >= 0);
        int at = position(list, title);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Activity detail = run.settle();
        assertTrue(detail instanceof EventDetailActivity);
        return detail;
    }

    /**
     * Returns the first position whose item is an Event with this title, or -1. Rows that are not
     * events are skipped, and a null adapter gives -1.
     */
    private static int position(AdapterView<?> list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Event && title.equals(((Event) row).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the screen's Share button and the option at this place of the list it shows. */
    private static void share(Activity screen, int option) {
        ((ALCToolbar) screen.findViewById(ALCUtils.getResourceId("id", "toolbar_base"))).getMenu().performIdentifierAction(ALCToolbar.RIGHT_BUTTON1, 0);
        // The latest alert dialog is taken as the one the share button opened, and its title
        // confirms it.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(options).getTitle().toString());
        // Picks the option by its position in the dialog's list.
        shadowOf(options).clickOnItem(option);
    }

    private String quizNightLink() {
        // The link expected in every share of Quiz Night, the event with id 303.
        return run.server.getBaseUrl() + "pages/event.html?eid=303";
    }

    @Test
    public void eventSharedByEmail() {
        Activity detail = openEvent("Quiz Night");
        share(detail, 0);
        // getNextStartedActivity takes the intent off the list of started intents.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Quiz Night", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // trim lets the body begin with whitespace before the title.
        assertTrue(body, body.trim().startsWith("Quiz Night"));
        assertTrue(body, body.contains(quizNightLink()));
        assertTrue(body, body.contains("Bring your friends"));
        // Quiz Night has no picture, so the mail is HTML without an attachment.
        assertEquals("text/html", email.getType());
        assertEquals(null, email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eventSharedBySms() {
        Activity detail = openEvent("Quiz Night");
        share(detail, 3);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // An "sms:" URI without a number leaves the recipient open, and only the link goes in the
        // body.
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(quizNightLink(), sms.getStringExtra("sms_body"));
    }

    @Test
    public void eventSharedOnTwitter() throws Exception {
        Activity detail = openEvent("Quiz Night");
        share(detail, 2);
        Intent twitter = shadowOf(detail).getNextStartedActivity();
        // Twitter opens in the app's own web view on the share URL.
        assertEquals(DetailsWebViewActivity.class.getName(), twitter.getComponent().getClassName());
        String url = twitter.getStringExtra("launch_url");
        assertTrue(url, url.startsWith("http://twitter.com/share?"));
        // URLEncoder uses form encoding, so the title's space becomes "+" and the link's reserved
        // characters are percent-encoded.
        assertTrue(url, url.contains("&text=Quiz+Night&url=" + URLEncoder.encode(quizNightLink(), "UTF-8")));
    }

    @Test
    public void eventPostedOnFacebook() {
        // With a user logged in and a post answer set, the post is expected to succeed, so the
        // test waits for the success toast.
        Session.setLoginUser(user());
        WebDialog.setPostAnswer("4711_99");
        Activity detail = openEvent("Quiz Night");
        share(detail, 1);
        // Posting runs asynchronously, so the test waits for any toast and then checks its text.
        run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Successfully posted on your Timeline", ShadowToast.getTextOfLatestToast());
        // The parameters of the last shown dialog are those of the post.
        Bundle post = WebDialog.getLastShown().getParameters();
        assertEquals("Quiz Night", post.getString("name"));
        assertEquals("Teams of four, pizza for the winners", post.getString("description"));
        assertEquals(quizNightLink(), post.getString("link"));
    }

    /** Gallery tab, then the first picture; the paged picture screen once the picture has loaded. */
    private Activity openFirstPicture() {
        Activity gallery = run.openTab("Gallery");
        GridView grid = gallery.findViewById(ALCUtils.getResourceId("id", "gridview"));
        // The grid fills asynchronously, so the test waits for at least one picture before tapping
        // position 0.
        run.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity picture = run.settle();
        assertTrue(picture instanceof ImagePagedActivity);
        return picture;
    }

    @Test
    public void galleryPictureFacebookPostCancelled() {
        Session.setLoginUser(user());
        Activity picture = openFirstPicture();
        // Keeps the dialog shown before sharing, so the wait below only ends on a newly shown one.
        WebDialog before = WebDialog.getLastShown();
        share(picture, 1);
        run.waitFor(() -> WebDialog.getLastShown() != before);
        // No post answer is set in this test, and the post is expected to end as cancelled: no
        // toast, only the log line.
        run.settle();
        Bundle post = WebDialog.getLastShown().getParameters();
        assertEquals("The wood-fired oven", post.getString("name"));
        assertEquals(run.server.getBaseUrl() + "images/photo_1.png", post.getString("picture"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Publish cancelled by 'x' button click")));
    }

    @Test
    public void galleryPictureSavedToTheDevicePictures() {
        Activity picture = openFirstPicture();
        // The full picture is cached under a "detail_"-prefixed name, and the test waits until
        // that file has content so the save has bytes to copy.
        String cached = FileCache.getFilePath("detail_" + FileCache.createFileName(run.server.getBaseUrl() + "images/photo_1.png"));
        run.waitFor(() -> new File(cached).length() > 0);
        share(picture, 0);
        assertEquals("Saved image to Gallery", ShadowToast.getTextOfLatestToast());
        // The saved file takes the picture's title plus ".png" in the public Pictures directory.
        // Equal length with the cached file shows the whole image was copied.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "The wood-fired oven.png");
        assertEquals(new File(cached).length(), saved.length());
    }

    /**
     * A logged-in Facebook user with a fixed id and names, for the post tests.
     */
    private static GraphUser user() {
        return new GraphUser() {
            public String getId() { return "fb-77"; }
            public String getName() { return "Ivy"; }
            public String getFirstName() { return "Ivy"; }
        };
    }
}

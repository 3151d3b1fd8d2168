/*
 * Drives the Guest Book tab end to end under Robolectric: each test starts an AppRun, opens the
 * tab and waits for Post rows before acting. Tests reach the posting form through the toolbar's
 * right button and a login dialog, fill and send it through post, and then read the results from
 * the list adapter or straight from the test server over HTTP. The run field is shared by
 * openGuestbook and tearDown. tearDown also clears the Facebook login user and active session so
 * that one test's sign-in does not carry into the next. A test must call Session.setLoginUser
 * before the login dialog is confirmed if it expects that login to succeed.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvinor.AppRun;
import com.belvinor.parse.Post;
import com.belvinor.parse.PostComment;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCUtils;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestbookTest {
    /**
     * Set by openGuestbook; it stays null when a test fails before getting that far, which is why
     * tearDown checks it.
     */
    private AppRun run;

    @After
    public void tearDown() {
        // Both values are static on Session, so without this a login from one test would still be
        // active in the next.
        Session.setLoginUser(null);
        Session.setActiveSession(null);
        if (run != null) {
            run.stop();
        }
    }

    /**
     * Starts a fresh app run, switches to the tab by its title and returns only after the first
     * page of posts has loaded.
     */
    private Activity openGuestbook() throws Exception {
        run = new AppRun();
        run.start();
        Activity gb = run.openTab("Guest Book");
        // Posts load asynchronously; reading rows before this wait would see an empty list.
        run.waitFor(() -> Tabs.rows(gb, Post.class).size() > 0);
        return gb;
    }

    @Test
    public void samplePostsPageThroughToTheLast() throws Exception {
        Activity gb = openGuestbook();
        // The first page holds five of the seven sample posts, so the footer offers more.
        assertEquals(5, Tabs.rows(gb, Post.class).size());
        assertEquals("Show more", Tabs.footerText(gb));

        // Clicking the footer's inner layout asks for the next page, which adds the last two
        // posts: 5 + 2 = 7 rows.
        Tabs.footer(gb).findViewById(id("footer_layout")).performClick();
        run.waitFor(() -> Tabs.rows(gb, Post.class).size() == 7);
        List<String> names = new ArrayList<>();
        for (Post p : Tabs.rows(gb, Post.class)) {
            names.add(p.getUsername());
        }
        // The order shows that the second page is appended after the first and does not replace or
        // re-sort it.
        assertEquals(List.of("Mia", "Sam", "Ana", "Raj", "Kate", "Ben", "Zoe"), names);
        // With all seven loaded, the footer text is empty and offers no further page.
        assertEquals("", Tabs.footerText(gb));
    }

    @Test
    public void postsWithAndWithoutAPictureAreAddedAndShownBack() throws Exception {
        // Sets the user that the Facebook login will return before the tab opens, so that
        // confirming the dialog signs in.
        Session.setLoginUser(user("fb-77", "Ivy"));
        Activity gb = openGuestbook();
        openPostViewThroughFacebookLogin(gb);

        // A picture taken with the camera: the app names the file, the camera writes it.
        gb.findViewById(id("add_post_frame")).findViewById(id("post_image")).performClick();
        // Item 0 of the picture chooser is the camera choice, as the capture action asserted below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(gb).getNextStartedActivityForResult().intent;
        // Robolectric records a start for result in both of its started-activity queues; this
        // drops the matching entry from the plain queue.
        shadowOf(gb).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chose the output file; the test acts as the camera and writes a 40x30 JPEG to
        // that path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data matches a camera that wrote to EXTRA_OUTPUT instead of returning
        // the image.
        shadowOf(gb).receiveResult(camera, Activity.RESULT_OK, null);

        post(gb, "Sunset pizza on the deck");
        // New posts appear at the top, so row 0 is polled until its description matches.
        run.waitFor(() -> "Sunset pizza on the deck".equals(Tabs.rows(gb, Post.class).get(0).getDescription()));
        Post withPicture = Tabs.rows(gb, Post.class).get(0);
        assertEquals("Ivy", withPicture.getUsername());
        // The thumbnail URL must point into the test server's uploads folder, which shows that the
        // picture was uploaded.
        assertTrue(withPicture.getThumbImageUrl(), withPicture.getThumbImageUrl().startsWith(run.server.getBaseUrl() + "uploads/"));
        // fetch itself asserts a 200 status and the image/jpeg type; the byte count only has to be
        // above zero.
        assertTrue(fetch(withPicture.getThumbImageUrl()) > 0);
        ListView list = ((BaseListActivity) gb).getListView();
        // Builds that post's row view and waits for its image to load; a width of 40 matches the
        // bitmap written above.
        int at = positionOf(list, withPicture);
        ImageView shown = list.getAdapter().getView(at, null, list).findViewById(id("post_image"));
        run.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);

        // Signed in now: the button opens the post view straight away.
        Tabs.tapToolbar(gb, ALCToolbar.RIGHT_BUTTON1);
        // The earlier login is kept, so the form opens without a dialog.
        assertEquals(View.VISIBLE, gb.findViewById(id("add_post_frame")).getVisibility());
        post(gb, "No photo, just thanks");
        run.waitFor(() -> "No photo, just thanks".equals(Tabs.rows(gb, Post.class).get(0).getDescription()));
        // A post without a picture reports an empty thumbnail URL.
        assertEquals("", Tabs.rows(gb, Post.class).get(0).getThumbImageUrl());
        // The post with the picture has moved down to row 1.
        assertEquals("Sunset pizza on the deck", Tabs.rows(gb, Post.class).get(1).getDescription());
    }

    @Test
    public void aPostNeedsAFacebookLoginAndADescription() throws Exception {
        Activity gb = openGuestbook();
        // Facebook login not completed: the post view stays shut.
        Tabs.tapToolbar(gb, ALCToolbar.RIGHT_BUTTON1);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to be logged in to add a post.", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dismissed login finish its work before the form's visibility is checked.
        run.settle();
        assertEquals(View.GONE, gb.findViewById(id("add_post_frame")).getVisibility());

        // A second try, where the login goes through.
        Session.setLoginUser(user("fb-77", "Ivy"));
        openPostViewThroughFacebookLogin(gb);
        // An empty description is refused with a toast.
        post(gb, "");
        run.settle();
        assertEquals("Please enter post description", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the server still holds the seven sample posts.
        String answer = new String(new URL(run.server.getBaseUrl() + "v2/guestbook_list.php?rid=" + run.server.getRestaurantId())
                .openStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.replace(" ", "").contains("\"total_post_count\":7"));
    }

    @Test
    public void aPostOpensWithItsCommentsAndTakesANewOne() throws Exception {
        Session.setLoginUser(user("fb-77", "Ivy"));
        Activity gb = openGuestbook();
        ListView list = ((BaseListActivity) gb).getListView();
        // Opens the first post by clicking its row at its adapter position; settle returns the
        // screen that is now in front.
        int position = positionOf(list, Tabs.rows(gb, Post.class).get(0));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity detail = run.settle();
        assertTrue(detail instanceof GuestbookDetailActivity);
        // Six rows: the post itself plus the first page of five comments.
        run.waitFor(() -> Tabs.rows(detail, PostComment.class).size() == 6);
        // The post itself heads the list, then the comments newest first, five a page.
        assertEquals("Best pizza in town, and the view is lovely!", Tabs.rows(detail, PostComment.class).get(0).getDescription());
        assertEquals("Enjoy, ask for the garlic bread.", Tabs.rows(detail, PostComment.class).get(1).getDescription());
        // The next page adds a seventh row, the oldest comment, at the end.
        Tabs.footer(detail).findViewById(id("footer_layout")).performClick();
        run.waitFor(() -> Tabs.rows(detail, PostComment.class).size() == 7);
        assertEquals("Thanks Mia, see you soon!", Tabs.rows(detail, PostComment.class).get(6).getDescription());

        openPostViewThroughFacebookLogin(detail);
        // An empty comment is refused at once, so no settle is needed before reading the toast.
        post(detail, "");
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
        post(detail, "See you on Friday!");
        // The new comment is the newest, so it goes directly under the post at index 1.
        run.waitFor(() -> "See you on Friday!".equals(Tabs.rows(detail, PostComment.class).get(1).getDescription()));
        assertEquals("Ivy", Tabs.rows(detail, PostComment.class).get(1).getUsername());
        // The count drops from seven rows back to six, so the list reloads its first page instead
        // of inserting into the rows already loaded.
        assertEquals(6, Tabs.rows(detail, PostComment.class).size());
        assertEquals("Comment added successfully", ShadowToast.getTextOfLatestToast());

        // Back on the list, the post shows its new comment count.
        detail.onBackPressed();
        // Resuming the list screen by hand makes it show the new count: six comments before plus
        // the new one gives 7.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(gb);
        assertEquals("7", Tabs.rows(gb, Post.class).get(0).getCommentsCount());
    }

    /**
     * Taps the add button, confirms the login dialog and waits for the form to show; if the caller
     * has not set a login user, the form stays hidden and the wait cannot succeed.
     */
    private void openPostViewThroughFacebookLogin(Activity screen) {
        Tabs.tapToolbar(screen, ALCToolbar.RIGHT_BUTTON1);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.waitFor(() -> screen.findViewById(id("add_post_frame")).getVisibility() == View.VISIBLE);
    }

    /**
     * Fills in the description, then sends the click to the inner container of the post button.
     */
    private static void post(Activity screen, String text) {
        View form = screen.findViewById(id("add_post_frame"));
        ((EditText) form.findViewById(id("post_description"))).setText(text);
        form.findViewById(id("btn_post")).findViewById(id("button_mc_container")).performClick();
    }

    /**
     * Looks up resource ids by name at runtime through ALCUtils instead of R constants.
     */
    private static int id(String name) {
        return ALCUtils.getResourceId("id", name);
    }

    /**
     * Compares by identity, so the item must be the instance the adapter holds, as Tabs.rows
     * returns it; the test fails if no such item is found.
     */
    private static int positionOf(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                return i;
            }
        }
        throw new AssertionError("not in the list");
    }

    /**
     * Downloads the URL, asserts a 200 status and a JPEG content type, and returns the body length
     * in bytes.
     */
    private static int fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpeg", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes().length;
        }
    }

    /**
     * A GraphUser with only an id and names; getName adds a fixed surname, so user("fb-77", "Ivy")
     * gives "Ivy Lee", while posts show the first name "Ivy".
     */
    private static GraphUser user(String id, String firstName) {
        return new GraphUser() {
            public String getId() {
                return id;
            }

            public String getName() {
                return firstName + " Lee";
            }

            public String getFirstName() {
                return firstName;
            }
        };
    }
}

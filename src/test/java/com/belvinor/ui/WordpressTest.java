package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.parse.Article;
import com.belvinor.parse.Comment;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordpressTest {
    /**
     * Made in openBlog for each test and stopped in tearDown; it stays null when a test throws
     * before opening the blog.
     */
    private AppRun run;

    @After
    public void tearDown() {
        // Guards against a test that failed before openBlog ran.
        if (run != null) {
            run.stop();
        }
    }

    private Activity openBlog() throws Exception {
        run = new AppRun();
        run.start();
        Activity blog = run.openTab("Blog");
        // Only titled rows count, so this waits until at least two articles of the first page are
        // shown.
        run.waitFor(() -> titles(Tabs.rows(blog, Article.class)).size() > 1);
        return blog;
    }

    /**
     * Drops rows whose title is null or empty, so sizes and indexes refer only to titled articles.
     */
    private static List<String> titles(List<Article> articles) {
        List<String> titles = new ArrayList<>();
        for (Article a : articles) {
            if (a.getTitle() != null && !a.getTitle().isEmpty()) {
                titles.add(a.getTitle());
            }
        }
        return titles;
    }

    /**
     * Looks an id up by name; ALCUtilsTest shows the lookup gives 0 for an unknown name.
     */
    private static int id(String name) {
        return ALCUtils.getResourceId("id", name);
    }

    /** Opens an article of the list and waits for its page. */
    private Activity openArticle(Activity blog, String title) throws Exception {
        // Scans every adapter position and clicks the first item that is an Article with exactly
        // this title.
        ListView list = ((BaseListActivity) blog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Article && title.equals(((Article) item).getTitle())) {
                // A fresh row view is built for the click, and position i is passed as both the
                // position and the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Activity detail = run.settle();
                // The article page counts as loaded once its HTML holds the "Comments (" label.
                run.waitFor(() -> page(detail).contains("Comments ("));
                return detail;
            }
        }
        throw new AssertionError("no article " + title);
    }

    /** The page the article screen's web view shows. */
    private static String page(Activity detail) {
        try {
            // Only a file: URL is read, as UTF-8 from disk; no URL or any other scheme gives an
            // empty page.
            String url = shadowOf(((BaseWebViewActivity) detail).getWebView()).getLastLoadedUrl();
            return url == null || !url.startsWith("file:") ? "" : new String(Files.readAllBytes(new File(new URI(url)).toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Taps the "Comments" button of the article page and waits for the comments. */
    private Activity openComments(Activity detail) {
        WebView web = ((BaseWebViewActivity) detail).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inapp://comments");
        Activity comments = run.settle();
        assertTrue(comments instanceof WPCommentsActivity);
        // The comments count as loaded once loading_view is GONE.
        run.waitFor(() -> comments.findViewById(id("loading_view")).getVisibility() == View.GONE);
        return comments;
    }

    private static List<Comment> comments(Activity screen) {
        return Tabs.rows(((WPCommentsActivity) screen).getCommentsListView(), Comment.class);
    }

    @Test
    public void articlesPageThroughAndOpenOnTheirPage() throws Exception {
        Activity blog = openBlog();
        // The first page holds two articles and a "Show more" footer; one click loads a third
        // article, and the footer text then becomes empty.
        assertEquals(List.of("How we make our dough", "Our new Cuba Street kitchen"), titles(Tabs.rows(blog, Article.class)));
        assertEquals("Show more", Tabs.footerText(blog));
        Tabs.footer(blog).performClick();
        run.waitFor(() -> titles(Tabs.rows(blog, Article.class)).size() == 3);
        assertEquals("Tomato sauce in ten minutes", titles(Tabs.rows(blog, Article.class)).get(2));
        assertEquals("", Tabs.footerText(blog));

        Activity detail = openArticle(blog, "How we make our dough");
        assertTrue(detail instanceof WPArticleDetailActivity);
        String page = page(detail);
        assertTrue(page, page.contains("How we make our dough") && page.contains("Comments (1)"));
    }

    @Test
    public void searchShowsTheHitsOrSaysThereAreNone() throws Exception {
        Activity blog = openBlog();
        // The second right toolbar button of the blog opens the search screen.
        Tabs.tapToolbar(blog, ALCToolbar.RIGHT_BUTTON2);
        Activity search = run.settle();
        assertTrue(search instanceof WPArticleSearchActivity);
        EditText field = search.findViewById(id("article_search"));
        ListView results = search.findViewById(android.R.id.list);

        // An empty query is refused with a toast before any results are asked for.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter some value for search", ShadowToast.getTextOfLatestToast());

        field.setText("tomato sauce");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.waitFor(() -> !Tabs.rows(results, Article.class).isEmpty());
        assertEquals(List.of("Tomato sauce in ten minutes"), titles(Tabs.rows(results, Article.class)));

        field.setText("sushi");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView none = search.findViewById(id("no_articles"));
        // With no hits, the no_articles text must both read the message and be visible.
        run.waitFor(() -> "No articles match your search.".equals(none.getText().toString()) && none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentsShowAndANewOneIsKeptAndShownBack() throws Exception {
        Activity detail = openArticle(openBlog(), "How we make our dough");
        Activity comments = openComments(detail);
        assertEquals(1, comments(comments).size());
        Comment first = comments(comments).get(0);

        ListView list = ((WPCommentsActivity) comments).getCommentsListView();
        // The first comment row comes after the header views, so its position equals the header
        // count; with no headers it is 0.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity one = run.settle();
        assertTrue(one instanceof WPCommentDetailActivity);
        assertEquals(first.getCommentContent(), ((TextView) one.findViewById(id("comment_detail_body"))).getText().toString());
        assertEquals(first.getCommentAuthor(), ((TextView) one.findViewById(id("comment_detail_author"))).getText().toString());

        // Makes the comments screen run's current screen again after the comment detail screen,
        // before its toolbar is tapped.
        run.current = comments;
        Activity add = addComment(comments, "Ivy", "ivy@example.com", "Rested mine overnight, perfect.");
        // The add screen finishes only when the comment is accepted.
        run.waitFor(() -> add.isFinishing());
        // The system hands the finished screen's result back to the comments list.
        Intent asked = shadowOf(comments).getNextStartedActivityForResult().intent;
        // Passes the add screen's result code with no data; the list must reload on that result
        // for the new comment to appear.
        shadowOf(comments).receiveResult(asked, shadowOf(add).getResultCode(), null);
        // The new comment is appended after the existing one, at index 1.
        run.waitFor(() -> comments(comments).size() == 2);
        assertEquals("Ivy", comments(comments).get(1).getCommentAuthor());
        assertEquals("Rested mine overnight, perfect.", comments(comments).get(1).getCommentContent());
        assertEquals("Comment Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentWithAnEmptyFieldOrABadEmailIsRefused() throws Exception {
        // This article has no comments, so the list shows its empty-state text.
        Activity comments = openComments(openArticle(openBlog(), "Our new Cuba Street kitchen"));
        assertTrue(AppRun.visibleTexts(comments.getWindow().getDecorView()).contains("No comments yet."));
        // A comment of spaces only counts as empty.
        Activity add = addComment(comments, "Ivy", "ivy@example.com", "  ");
        assertEquals("Please fill in your name, email and comment.", ShadowToast.getTextOfLatestToast());
        // An address without "@" is refused on the screen itself.
        fill(add, "Ivy", "ivy-at-example.com", "Looks great");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // The server refuses an address that ends in a space: its message shows and the screen stays.
        fill(add, "Ivy", "ivy@example.com ", "Looks great");
        run.waitFor(() -> "A valid email address is required".equals(ShadowToast.getTextOfLatestToast()));
        // Runs any pending finish before checking that the screen stayed open.
        run.settle();
        assertTrue(!add.isFinishing());
        assertEquals(0, comments(comments).size());
        // A mixed-case address with a multi-part domain is accepted, and the screen closes.
        fill(add, "Ivy", "Ivy@mail.example.co.nz", "Looks great");
        run.waitFor(add::isFinishing);
    }

    /**
     * The first right toolbar button of the comments screen opens the add screen, which is then
     * filled and submitted.
     */
    private Activity addComment(Activity comments, String name, String email, String text) {
        Tabs.tapToolbar(comments, ALCToolbar.RIGHT_BUTTON1);
        Activity add = run.settle();
        assertTrue(add instanceof WPAddCommentActivity);
        fill(add, name, email, text);
        return add;
    }

    /**
     * Overwrites all three fields before each submit, so one add screen can be tried again with
     * new values.
     */
    private static void fill(Activity add, String name, String email, String text) {
        ((EditText) add.findViewById(id("comm_author_name"))).setText(name);
        ((EditText) add.findViewById(id("comm_author_email"))).setText(email);
        ((EditText) add.findViewById(id("comment_content"))).setText(text);
        add.findViewById(id("btn_submit_comment")).performClick();
    }
}

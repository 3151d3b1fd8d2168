/*
 * Robolectric tests of the app's content pages, each opened through an AppRun whose test server
 * answers can be replaced with setData, before launch or during a run. A page is checked through
 * the file the app caches, read with FileLoader, the URL the shadowed WebView last loaded, or the
 * intents and dialogs the activity starts. openTab and startFreestyle keep a run the test already
 * built, so a test that must change server data before launch builds the AppRun first. fetch reads
 * pages straight from the server, so a test can compare them with what the app stored or pull
 * links out of them.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belvinor.AppRun;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.ALCViewPager;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** About us, Links, Mobile website, Freestyle layout and Banners. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The app of the current test; null when the test built none.
     */
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) {
            // Stops the app and its server after each test that created one.
            run.stop();
        }
    }

    private Activity openTab(String title) throws Exception {
        // Keeps a run built by the test, so data set before launch applies at start.
        run = run == null ? new AppRun() : run;
        run.start();
        return run.openTab(title);
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ALCUtils.getResourceId("id", id));
    }

    private static WebView webView(Activity a) {
        // The detail web view sits inside a pull-to-refresh wrapper.
        return ((PullToRefreshWebView) view(a, "detail_webview")).getRefreshableView();
    }

    private String fetch(String path) throws Exception {
        // Reads the page straight from the test server as UTF-8; try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = new URL(run.server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(String cacheFile) {
        // Reads a cached file by its name through FileLoader.
        return FileLoader.getCacheJSONResponseFileAsString(cacheFile);
    }

    @Test
    public void aboutUsShowsTheBusinessPageAndPullToRefreshFetchesItAgain() throws Exception {
        AboutUsActivity about = (AboutUsActivity) openTab("About Us");
        // Waits until the page is cached and holds the server's text, not just until the file
        // exists.
        run.waitFor(() -> FileLoader.isFileAvailable(FileCache.ABOUTUS_HTML())
                && read(FileCache.ABOUTUS_HTML()).contains("baked wood-fired pizza on the Wellington waterfront"));
        // The web view loads the cached local file, not the remote address.
        assertEquals(FileLoader.getFilePath(FileCache.ABOUTUS_HTML()), shadowOf(webView(about)).getLastLoadedUrl());

        // The server now answers with a new version and another page.
        run.server.setData("aboutus", "{\"Version\": \"3\", \"URL\": \"{{base}}pages/store.html\"}");
        // onRefresh is called directly with null, as a pull would trigger it.
        about.onRefresh(null);
        run.waitFor(() -> !read(FileCache.ABOUTUS_HTML()).contains("wood-fired pizza on the Wellington"));
        // The cached copy is expected to equal the served page with its line breaks removed.
        assertEquals(fetch("pages/store.html").replace("\n", ""), read(FileCache.ABOUTUS_HTML()));
    }

    @Test
    public void aboutUsWithoutAPageShowsAnEmptyPage() throws Exception {
        run = new AppRun();
        // An empty URL is set before launch, so the first load already sees it.
        run.server.setData("aboutus", "{\"Version\": \"0\", \"URL\": \"\"}");
        AboutUsActivity about = (AboutUsActivity) openTab("About Us");
        // An empty URL still yields a cached page: empty html with only a background colour
        // attribute.
        run.waitFor(() -> FileLoader.isFileAvailable(FileCache.ABOUTUS_HTML())
                && read(FileCache.ABOUTUS_HTML()).matches("<html><body bgcolor=\"[^\"]*\"></body></html>"));
        // The loader is hidden even though no page was fetched.
        assertEquals(View.GONE, view(about, "loading_view").getVisibility());
    }

    private Activity tapLink(LinksActivity links, String title) {
        // Matches Tab rows by title in adapter order; other row types are skipped. The links
        // screen is returned, and a caller that expects a new screen settles itself.
        ListView list = links.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Tab && ((Tab) item).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return links;
            }
        }
        throw new AssertionError("no link " + title);
    }

    @Test
    public void linksListTheLinksAndEachTypeOpensWhatTheCodeSays() throws Exception {
        LinksActivity links = (LinksActivity) openTab("Links");
        // Waits for at least four rows, enough for the four links checked next.
        run.waitFor(() -> links.getListView().getAdapter().getCount() > 3);
        assertTrue(AppRun.visibleTexts(links.getListView()).containsAll(List.of("Call us", "Email us", "Our website", "Find us")));

        tapLink(links, "Call us");
        // Calling asks first in a dialog; only its positive button starts the dial intent.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+6445550100", shadowOf(links).getNextStartedActivity().getDataString());

        tapLink(links, "Email us");
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = shadowOf(links).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@harbourkitchen.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tapLink(links, "Our website");
        // A website link opens an in-app web screen rather than an outside browser.
        Activity page = run.settle();
        assertEquals(DetailsWebViewActivity.class, page.getClass());
        assertEquals(run.server.getBaseUrl() + "pages/mobile_website.html", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void linksWithNoneShowTheEmptyText() throws Exception {
        run = new AppRun();
        // An empty Links array is set before launch.
        run.server.setData("links", "{\"Version\": \"0\", \"Links\": []}");
        LinksActivity links = (LinksActivity) openTab("Links");
        run.waitFor(() -> view(links, "empty_id").getVisibility() == View.VISIBLE);
        assertTrue(AppRun.visibleTexts(links.getWindow().getDecorView()).contains("No Items Added"));
    }

    @Test
    public void mobileWebsiteLoadsTheNamedPageAndAStoreLinkOpensTheAppsSection() throws Exception {
        MobileWebpageActivity site = (MobileWebpageActivity) openTab("Website");
        WebView web = webView(site);
        // The website page is loaded from its server address directly, not from a cached file.
        assertEquals(run.server.getBaseUrl() + "pages/mobile_website.html", shadowOf(web).getLastLoadedUrl());

        // An ordinary link loads in the web view; the store link opens the Events tab.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, run.server.getBaseUrl() + "pages/aboutus.html"));
        // The store link is taken from the served page itself, so the test follows whatever
        // address the page holds.
        Matcher store = Pattern.compile("href=\"([^\"]*QRcodes/gotoStore.php[^\"]*)\"").matcher(fetch("pages/mobile_website.html"));
        assertTrue(store.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the link is followed;
        // true means the app handles it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store.group(1).replace("&amp;", "&")));
        Intent section = shadowOf(site).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), section.getComponent().getClassName());
        // The started screen gets the Tab to show in its key_tab extra.
        assertEquals("Event", ((Tab) section.getParcelableExtra("key_tab")).getType());
    }

    @Test
    public void mobileWebsiteWithoutAnAddressShowsTheInvalidAddressAlert() throws Exception {
        run = new AppRun();
        // An empty URL for the website section is set before launch.
        run.server.setData("mobile_website", "{\"Version\": \"2\", \"URL\": \"\"}");
        MobileWebpageActivity site = (MobileWebpageActivity) openTab("Website");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message comes from a string resource looked up by its name as spelled.
        assertEquals(site.getString(ALCUtils.getResourceId("string", "invaild_web_url")), shadowOf(alert).getMessage().toString());
    }

    /** Files of an earlier test may be left in the app's cache folder: waits for this test's page. */
    private FreestyleActivity startFreestyle(String pageHolds) throws Exception {
        run = run == null ? new AppRun() : run;
        // Switching the theme layout makes start open FreestyleActivity as the home screen.
        run.server.setThemeLayout("freestyle");
        FreestyleActivity home = (FreestyleActivity) run.start();
        WebView web = (WebView) view(home, "webview");
        // Checks both the loaded URL and the page content, since a file left by an earlier test
        // could match the URL alone.
        run.waitFor(() -> FileLoader.getFilePath("freestyleh.html").equals(shadowOf(web).getLastLoadedUrl())
                && read("freestyleh.html").contains(pageHolds));
        return home;
    }

    @Test
    public void freestyleLaysOutTheServersPicturesAndATileOpensItsTab() throws Exception {
        // Waits for a page whose pictures point at local files.
        FreestyleActivity home = startFreestyle("src=\"file://");
        String page = read("freestyleh.html");
        // The IMG_1 placeholder has been replaced by a local file path.
        assertTrue(page, !page.contains("src=\"IMG_1\"") && page.contains("src=\"file://"));
        WebView web = (WebView) view(home, "webview");
        assertEquals(FileLoader.getFilePath("freestyleh.html"), shadowOf(web).getLastLoadedUrl());
        // The page done (as the browser tells it) hides the loader and shows the layout.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, view(home, "freestyle_frame").getVisibility());

        // A tile is a link whose query names the Event section.
        Matcher tile = Pattern.compile("href=\"([^\"]*section=Event[^\"]*)\"").matcher(page);
        assertTrue(tile.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tile.group(1).replace("&amp;", "&"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        // Opening a tile starts the section over the home screen without finishing it.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void freestyleWithoutPicturesLoadsTheTemplateAsItIs() throws Exception {
        run = new AppRun();
        // A freestyle answer with no assets leaves nothing to download.
        run.server.setData("freestyle", "{\"Version\": \"5\", \"API_Version\": \"4\", \"BGColor\": \"#F4F1EA\", \"Swiping\": false, \"Assets\": []}");
        // The template keeps its IMG_1 placeholder untouched.
        FreestyleActivity home = startFreestyle("src=\"IMG_1\"");
        // The progress view is hidden without any picture loaded.
        assertEquals(View.GONE, view(home, "fprogres_view").getVisibility());
    }

    @Test
    public void bannersShowTheBannerPagesAndATapOpensItsLink() throws Exception {
        // The Specials tab opens the banners screen.
        BannersActivity banners = (BannersActivity) openTab("Specials");
        ALCViewPager pager = (ALCViewPager) view(banners, "view_pager");
        // Waits until the adapter exists and reports the expected page count; settle then lets the
        // pager reach its starting page.
        run.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 20);
        run.settle();
        assertEquals(10, pager.getCurrentItem());
        // instantiateItem returns the fragment at the current position, whose view holds the
        // banner image.
        BannerPageFragment first = (BannerPageFragment) pager.getAdapter().instantiateItem(pager, 10);
        // Tapping the image starts the in-app web screen with the banner's target address as
        // KEY_LAUNCH_URL.
        first.getView().findViewById(ALCUtils.getResourceId("id", "banner_image")).performClick();
        Intent opened = shadowOf(banners).getNextStartedActivity();
        assertEquals(DetailsWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(run.server.getBaseUrl() + "pages/event.html?eid=301", opened.getStringExtra(DetailsWebViewActivity.KEY_LAUNCH_URL));

        // Refresh asks the server again and shows what it answers now.
        run.server.setData("banners", "{\"Version\": \"4\", \"Banners\": [{\"BannerID\": \"1003\", \"BannerImageUrl\": \"{{base}}images/banner_1.png\", \"TargetUrl\": \"{{base}}pages/store.html\"}]}");
        // Runs the first right toolbar button as a tap on it would.
        banners.getToolbar().getMenu().performIdentifierAction(ALCToolbar.RIGHT_BUTTON1, 0);
        // The pager now reflects the single banner the server answers.
        run.waitFor(() -> pager.getAdapter().getCount() == 1);
    }

    @Test
    public void bannersWithNoneShowNoPage() throws Exception {
        run = new AppRun();
        // An empty Banners array is set before launch.
        run.server.setData("banners", "{\"Version\": \"0\", \"Banners\": []}");
        BannersActivity banners = (BannersActivity) openTab("Specials");
        ALCViewPager pager = (ALCViewPager) view(banners, "view_pager");
        run.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 0);
        run.settle();
        // The loader is hidden even with no page to show.
        assertEquals(View.GONE, view(banners, "promo_loading_view").getVisibility());
    }
}

/*
 * Feeds the answers of a StubServer, which serves files from stubs/data, into
 * JSONResponseParseHandler and WPArticlesParser, as the screens would. setUp starts a new stub
 * server and a parser on the app context for each test, and tearDown stops the server. get joins a
 * path to the stub's base URL, and getAbsolute reads any URL in full as UTF-8 text. Each test
 * checks the parsed shape of one answer, and most also check that malformed input gives null.
 */
package com.belvinor.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvinor.BelviNorApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The server's answers read through the app's parsers, as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {
    private StubServer server;
    private JSONResponseParseHandler parser;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/data"));
        parser = new JSONResponseParseHandler(BelviNorApplication.getAppContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String get(String path) throws Exception {
        return getAbsolute(server.getBaseUrl() + path);
    }

    @Test
    public void themeGivesTheAccountStateAndTheTabsInOrder() throws Exception {
        // For rid 2501, the account state is 1, the first tab is Menu and the second is Events of
        // type Event.
        ThemeInfo theme = parser.parseThemeInfoResponse(get("v2/theme.php?rid=2501&device=mobile&api_ver=4"));
        assertEquals(1, theme.getAccoutState());
        List<String> titles = new ArrayList<>();
        for (Tab tab : theme.getTabsList()) {
            titles.add(tab.getTitle());
        }
        assertEquals("Menu", titles.get(0));
        assertTrue(titles.containsAll(List.of("Events", "Guest Book", "Shop", "Members")));
        assertEquals("Events", theme.getTabsList().get(1).getTitle());
        assertEquals("Event", theme.getTabsList().get(1).getType());

        // For rid 999, the state is anything but 1 and the tab list is empty, not null; an HTML
        // error page parses to null.
        ThemeInfo off = parser.parseThemeInfoResponse(get("v2/theme.php?rid=999&device=mobile&api_ver=4"));
        assertTrue(off.getAccoutState() != 1);
        assertTrue(off.getTabsList().isEmpty());
        assertNull(parser.parseThemeInfoResponse("<html>502</html>"));
    }

    @Test
    public void multiTierMenuListsCategoriesBeforeItsItemsAndOtherTypesGiveNoList() throws Exception {
        MenuInfo menu = parser.parseMenuResponse(get("v2/menus.php?rid=2501&cid=0&type=Menu&no=0&api_ver=4"), false);
        assertEquals("M", menu.getCategoryType());
        List<MultiTierMenu> list = menu.getMultiTierMenuList();
        assertTrue(list.get(0) instanceof MenuCategory);
        // seenItem turns true at the first SubMenu, and any later entry that is not a SubMenu
        // fails, so all categories must come before all items.
        boolean seenItem = false;
        for (MultiTierMenu entry : list) {
            if (entry instanceof SubMenu) {
                seenItem = true;
            } else {
                assertFalse("a category after an item", seenItem);
            }
        }

        // An unknown category type such as X gives a MenuInfo whose list is null, while text that
        // is not JSON gives no MenuInfo at all.
        MenuInfo unknown = parser.parseMenuResponse("{\"CategoryType\":\"X\",\"Categories\":[]}", false);
        assertNull(unknown.getMultiTierMenuList());
        assertNull(parser.parseMenuResponse("not json", false));
    }

    @Test
    public void guestBookPageCarriesItsPostsAndPaging() throws Exception {
        PostInfo page = parser.parseGuestBookPostsResponse(get("v2/guestbook_list.php?rid=2501&page=1&no=0"));
        assertEquals(1, page.getCurrentPage());
        // The total post count must be at least the number of posts on this page, since a page can
        // hold only part of the total.
        assertTrue(page.getTotalPostCount() >= page.getmPostList().size());
        assertFalse(page.getmPostList().isEmpty());
        assertFalse(page.getmPostList().get(0).getDescription().isEmpty());
        assertNull(parser.parseGuestBookPostsResponse(""));
    }

    @Test
    public void shopListIsReadWithItsRefinementsAndPageNumbersAsText() throws Exception {
        // A plain Jackson mapper set to ignore unknown properties, so fields in the answer that
        // the class lacks don't fail the read.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        EcommerceProductListInfo list = mapper.readValue(get("v2/e_commerce/shop/list.php?rid=2501&page=1"),
                EcommerceProductListInfo.class);
        // The page number is read as the text "1", not as a number.
        assertEquals("1", list.getCurrentPage());
        assertFalse(list.getProductList().isEmpty());
        assertFalse(list.getProductList().get(0).getProductName().isEmpty());
        assertFalse(list.getRefineSettings().isEmpty());
    }

    @Test
    public void wordPressArticlesComeFromThePathsTheBusinessGives() throws Exception {
        WPAPI api = parser.parseWPAPIsResponse(get("v2/wordpress.php?rid=2501"));
        // server and latest are joined into one format pattern, and String.format fills 1 into it
        // before the articles are fetched.
        ArticlesInfo articles = WPArticlesParser.parseArticles(
                getAbsolute(String.format(api.getServer() + api.getLatest(), 1)), BelviNorApplication.getAppContext());
        assertTrue(articles.isSuccess());
        assertFalse(articles.getArticleList().isEmpty());
        assertFalse(articles.getArticleList().get(0).getTitle().isEmpty());

        // Truncated XML gives null rather than a partial list.
        assertNull(WPArticlesParser.parseArticles("<articles><article><title>cut", BelviNorApplication.getAppContext()));
    }

    /**
     * The try-with-resources block closes the stream even if reading fails.
     */
    private static String getAbsolute(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

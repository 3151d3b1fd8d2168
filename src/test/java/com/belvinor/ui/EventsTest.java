/*
 * Robolectric tests for the Events tab. They cover the list's rows and thumbnails, the detail page
 * (checked through the HTML file the screen writes to app storage), a refresh to an empty list, a
 * failing server and cached data. copyOfData and edit let a test run the stub server on a
 * temporary copy of stubs/data and rewrite a JSON file during the test. positions collects adapter
 * rows of one type together with their positions, and titles builds on it. Each test owns an
 * AppRun, which tearDown stops.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.AppRun;
import com.belvinor.BelviNorApplication;
import com.belvinor.parse.Event;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** A copy of the stub server's data that a test may change. */
    static File copyOfData() throws IOException {
        // The source path is relative to the working directory. Only files are copied, each into a
        // parent directory recreated under a new temp directory.
        Path from = new File("stubs/data").toPath();
        Path to = Files.createTempDirectory("stubdata");
        try (Stream<Path> all = Files.walk(from)) {
            // A Stream cannot be used in a for-each, so its iterator is adapted as an Iterable;
            // try-with-resources closes the walk.
            for (Path p : (Iterable<Path>) all::iterator) {
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(to.resolve(from.relativize(p)).getParent());
                    Files.copy(p, to.resolve(from.relativize(p)));
                }
            }
        }
        return to.toFile();
    }

    static void edit(File data, String file, String from, String to) throws IOException {
        Path p = new File(data, file).toPath();
        String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // Asserting the text is present makes a changed data file fail the test instead of going
        // unedited. replace changes every occurrence.
        assertTrue(s.contains(from));
        Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The app's own file (the detail screens write their page there before showing it). */
    static String appFile(String name) throws IOException {
        return new String(Files.readAllBytes(BelviNorApplication.getAppContext().getFileStreamPath(name).toPath()),
                StandardCharsets.UTF_8);
    }

    static int id(String name) {
        return ALCUtils.getResourceId("id", name);
    }

    /** The rows the list shows (adapter rows of this type, in list order) with their list positions. */
    static <T> List<Integer> positions(ListView list, Class<T> type, List<T> rows) {
        List<Integer> at = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (type.isInstance(o)) {
                rows.add(type.cast(o));
                at.add(i);
            }
        }
        return at;
    }

    private static List<String> titles(ListView list) {
        List<Event> rows = new ArrayList<>();
        positions(list, Event.class, rows);
        List<String> titles = new ArrayList<>();
        for (Event e : rows) titles.add(e.getTitle());
        return titles;
    }

    @Test
    public void eventsTabListsTheSampleEventsAndOpensTheTappedOne() throws Exception {
        run = new AppRun();
        run.start();
        Activity events = run.openTab("Events");
        assertTrue(events instanceof EventActivity);
        ListView list = ((BaseListActivity) events).getListView();
        // Waiting for the last event ensures the whole list is in.
        run.waitFor(() -> titles(list).contains("Quiz Night"));
        // Row 0 of the data is the ad row (no title); the events follow by start date.
        assertEquals("[null, Kids Pizza Workshop, Wine & Pizza Night, Quiz Night]", titles(list).toString());
        List<Event> rows = new ArrayList<>();
        List<Integer> at = positions(list, Event.class, rows);
        // The event without a picture shows no thumbnail; the others do.
        assertEquals(View.VISIBLE, list.getAdapter().getView(at.get(1), null, list).findViewById(id("thumbnail_frame")).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(at.get(3), null, list).findViewById(id("thumbnail_frame")).getVisibility());

        list.performItemClick(list.getAdapter().getView(at.get(1), null, list), at.get(1), at.get(1));
        Activity detail = run.settle();
        assertTrue(detail instanceof EventDetailActivity);
        // The detail screen writes its page asynchronously, so the test waits for the file before
        // reading it.
        run.waitFor(() -> BelviNorApplication.getAppContext().getFileStreamPath("event_temp.html").exists());
        String page = appFile("event_temp.html");
        assertTrue(page, page.contains("Kids Pizza Workshop"));
        assertTrue(page, page.contains("Children aged 6 to 12"));
        assertTrue(page, page.contains("Add to Calendar : Mar 2, 2099"));
        assertTrue(page, page.contains("id ='img01'"));
        assertTrue(page, page.contains("Show on Map"));

        ((BaseHeaderActivity) detail).getToolbar().getMenu().performIdentifierAction(ALCToolbar.RIGHT_BUTTON1, 0);
        assertEquals("Share", org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void aRefreshToAnEmptyEventsListShowsTheNoEventsTextAndNoOldRows() throws Exception {
        File data = copyOfData();
        run = new AppRun(data);
        run.start();
        Activity events = run.openTab("Events");
        ListView list = ((BaseListActivity) events).getListView();
        // Four rows: the ad row and three events.
        run.waitFor(() -> titles(list).size() == 4);

        // Inserts an empty "Events" array and moves the old entries under "Old", keeping the JSON
        // valid. For example "\"Events\": [{...}]" becomes "\"Events\": [], \"Old\": [{...}]".
        edit(data, "events.json", "\"Events\": [", "\"Events\": [], \"Old\": [");
        ((BaseListActivity) events).getPullToRefreshListView().setRefreshing();
        TextView empty = events.findViewById(id("empty_id"));
        run.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No events yet.", empty.getText().toString());
        // After the refresh, only the untitled ad row is left.
        assertEquals("[null]", titles(list).toString());
    }

    @Test
    public void theServerDownShowsTheErrorToastAndNoEvents() throws Exception {
        run = new AppRun();
        run.start();
        // The server is stopped before the tab first loads.
        run.server.stop();
        Activity events = run.openTab("Events");
        ListView list = ((BaseListActivity) events).getListView();
        run.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Either string is accepted as the error toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().equals(events.getString(ALCUtils.getResourceId("string", "general_network_error_mssg")))
                || ShadowToast.getTextOfLatestToast().equals(events.getString(ALCUtils.getResourceId("string", "server_error"))));
        assertEquals("[]", titles(list).toString());
        // No events are listed, and the loading view is hidden once the error shows.
        assertEquals(View.GONE, events.findViewById(id("loading_view")).getVisibility());
    }

    @Test
    public void afterAFirstVisitTheCachedEventsShowWithoutErrorWhileTheServerIsDown() throws Exception {
        run = new AppRun();
        run.start();
        Activity first = run.openTab("Events");
        run.waitFor(() -> titles(((BaseListActivity) first).getListView()).size() == 4);
        // The test leaves the tab after the list has loaded, then stops the server before
        // returning.
        run.openTab("Menu");
        run.server.stop();
        // Clearing earlier toasts means the null check sees only toasts from the second visit.
        ShadowToast.reset();
        Activity events = run.openTab("Events");
        assertEquals("[null, Kids Pizza Workshop, Wine & Pizza Night, Quiz Night]", titles(((BaseListActivity) events).getListView()).toString());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}

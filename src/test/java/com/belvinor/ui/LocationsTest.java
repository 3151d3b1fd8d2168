/*
 * Exercises the Locations tab, a branch's detail screen and the map opened from a Links row, all
 * against the test server that AppRun starts. openLocations and openBranch are used in sequence:
 * the first waits for the branch list to load, and the second clicks a Restaurant row by its
 * branch name and returns the activity that settle brings to the front. Assertions read the screen
 * texts, the map markers and camera, and the intents that the buttons start. Each test sets run,
 * and tearDown stops it.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belvinor.AppRun;
import com.belvinor.parse.Restaurant;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The Locations tab, a branch's detail, and the map of a place (BasicMapActivity). */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    /**
     * Waits until the adapter holds at least three items, so all three sample branches are there
     * before tests look for them.
     */
    private LocationActivity openLocations() throws Exception {
        run = new AppRun();
        run.start();
        LocationActivity locations = (LocationActivity) run.openTab("Locations");
        run.waitFor(() -> locations.getListView().getAdapter().getCount() > 2);
        return locations;
    }

    private LocationDetailActivity openBranch(LocationActivity locations, String name) {
        ListView list = locations.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The instanceof check skips rows that are not branches; the first branch whose name
            // matches exactly is opened.
            if (item instanceof Restaurant && ((Restaurant) item).getBranchName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return (LocationDetailActivity) run.settle();
            }
        }
        throw new AssertionError("no branch " + name);
    }

    private static View view(android.app.Activity a, String id) {
        return a.findViewById(ALCUtils.getResourceId("id", id));
    }

    @Test
    public void listShowsTheBranchesAndTheMapMarksEachOneWithAValidPosition() throws Exception {
        LocationActivity locations = openLocations();
        List<String> texts = AppRun.visibleTexts(locations.getListView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Harbour Quay", "12 Harbour Quay, Wellington 6011",
                "Cuba Street", "88 Cuba Street, Wellington 6011", "Airport Kiosk")));

        // The kiosk has no coordinates: no marker for it.
        List<Marker> markers = locations.getMapView().getMap().getMarkers();
        // Three branches but only two markers, one for each branch that has coordinates.
        assertEquals(2, markers.size());
        assertEquals("Harbour Quay", markers.get(0).getTitle());
        // A tolerance of 1e-9 requires the exact coordinates the server sent.
        assertEquals(-41.2865, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(174.7762, markers.get(0).getPosition().longitude, 1e-9);
        // The marker snippet carries the branch address.
        assertEquals("88 Cuba Street, Wellington 6011", markers.get(1).getSnippet());
    }

    @Test
    public void branchDetailShowsItsFieldsAndItsButtonsStartTheCallEmailAndDirectionsIntents() throws Exception {
        LocationDetailActivity detail = openBranch(openLocations(), "Harbour Quay");
        assertTrue(AppRun.visibleTexts(detail.getWindow().getDecorView()).containsAll(
                List.of("Harbour Quay", "12 Harbour Quay, Wellington 6011")));
        // The opening hours are rendered into a WebView, so the check reads the last data it was
        // given.
        WebView hours = (WebView) view(detail, "hours_txt");
        assertTrue(shadowOf(hours).getLastLoadData().data.contains("Mon-Sun 11am - 10pm"));

        GoogleMap map = ((MapView) view(detail, "mapview")).getMap();
        assertEquals(1, map.getMarkers().size());
        // The single marker opens with its info window shown, and the camera centres on the branch
        // at zoom 12.
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals(-41.2865, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);

        view(detail, "btn_phone").performClick();
        // The phone button first opens a confirmation dialog that shows the number.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("+64 4 555 0100", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the dialog posted, so the dial intent has been started
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+64 4 555 0100", call.getDataString());

        view(detail, "btn_email").performClick();
        // The started intent carries the send intent in EXTRA_INTENT, the way Intent.createChooser
        // wraps one.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("quay@harbourkitchen.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        view(detail, "btn_direction").performClick();
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions leave the start address empty and use the branch coordinates as the
        // destination.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=-41.2865,174.7762", directions.getDataString());
    }

    @Test
    public void branchWithoutCoordinatesOrEmailHasNoMarkerAndNoEmailButton() throws Exception {
        // The kiosk has no coordinates, email or hours, so only the phone button of these stays
        // visible.
        LocationDetailActivity detail = openBranch(openLocations(), "Airport Kiosk");
        assertEquals(0, ((MapView) view(detail, "mapview")).getMap().getMarkers().size());
        assertEquals(View.GONE, view(detail, "btn_email").getVisibility());
        assertEquals(View.VISIBLE, view(detail, "btn_phone").getVisibility());
        assertEquals(View.GONE, view(detail, "hours_txt").getVisibility());
    }

    @Test
    public void mapLinkIsGeocodedIntoAMarkerAndAnUnknownAddressIntoNone() throws Exception {
        // This test needs the Links tab, so it builds its own run.
        run = new AppRun();
        run.start();
        LinksActivity links = (LinksActivity) run.openTab("Links");
        run.waitFor(() -> links.getListView().getAdapter().getCount() > 3);
        BasicMapActivity map = (BasicMapActivity) tapRow(links.getListView(), "Find us");
        GoogleMap googleMap = mapOf(map);
        // Geocoding the link's address is asynchronous, so the test waits for the single marker.
        run.waitFor(() -> googleMap.getMarkers().size() == 1);
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals("Find us", marker.getTitle());
        assertEquals(-41.2865, marker.getPosition().latitude, 1e-9);
        assertEquals(174.7762, marker.getPosition().longitude, 1e-9);

        // Starts the map screen directly with an address the geocoder cannot place, using the same
        // extras a Links row supplies.
        BasicMapActivity unknown = openMapLink("1 Nowhere Road, Atlantis");
        run.settle();
        assertEquals(0, mapOf(unknown).getMarkers().size());
    }

    /**
     * Works like openBranch, but matches Tab rows by title and returns whatever activity comes to
     * the front.
     */
    private android.app.Activity tapRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.belvinor.parse.Tab && ((com.belvinor.parse.Tab) item).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return run.settle();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private BasicMapActivity openMapLink(String address) {
        // run.current serves as the context for the intent.
        Intent intent = new Intent(run.current, BasicMapActivity.class);
        intent.putExtra("type", "Links");
        intent.putExtra(LinksActivity.TITLE, "Find us");
        intent.putExtra(LinksActivity.ADDRESS, address);
        return (BasicMapActivity) run.open(intent);
    }

    /**
     * The map sits in a support fragment under the map id.
     */
    private static GoogleMap mapOf(BasicMapActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(ALCUtils.getResourceId("id", "map"))).getMap();
    }
}

/*
 * Tests PuttiLocationService, the broadcasts that start and stop it, the first-run push question
 * and CurrentLocationManager under Robolectric. setUp grants both location permissions, turns the
 * network provider on and creates an AppRun, and tearDown stops it. The "run_location_service"
 * preference decides whether a boot or a provider change starts or stops the service, and the
 * tests set it before sending those events. Results are read from the shadow queues of started and
 * stopped services and from the latest toast and dialog, after the main looper has been idled.
 */
package com.belvinor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belvinor.AppRun;
import com.belvinor.gps.CurrentLocationManager;
import com.belvinor.util.ALCUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** PuttiLocationService and the receivers that start and stop it. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private AppRun run;
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        // The phone's state: the user allowed the app its location, which is on (network and GPS).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Starts the app, checks that the push question is the latest dialog, clicks the given button,
     * then waits until a toast has appeared.
     */
    private void answerFirstRunQuestion(int button) {
        run.start();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to enable Push messages?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(button).performClick();
        run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Builds a network-provider fix at the given coordinates, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Returns the class name of the next queued started service, or null when none is queued.
     */
    private static String startedService(ShadowApplication shadow) {
        Intent started = shadow.getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void withPushEnabledTheServiceSendsEachNewPositionToTheInstallation() {
        run.start();
        // Push was enabled (Parse's subscribe succeeded) on an earlier run; the phone restarts.
        ALCUtils.setBooleanPreference("run_location_service", true);
        // setPackage makes the broadcast explicit, aimed at this app's package.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PuttiLocationService.class.getName(), started.getComponent().getClassName());

        // Builds the service from the very intent the receiver started, then creates it and
        // delivers one start command with flags 0 and start id 1.
        ServiceController<PuttiLocationService> service = Robolectric.buildService(PuttiLocationService.class, started)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        locations.simulateLocation(at(-41.2865, 174.7762));
        shadowOf(Looper.getMainLooper()).idle();
        ParseGeoPoint point = ParseInstallation.getCurrentInstallation().getParseGeoPoint("location");
        assertEquals(-41.2865, point.getLatitude(), 1e-6);
        assertEquals(174.7762, point.getLongitude(), 1e-6);

        // Destroying the service clears the installation's location, and a fix sent afterwards is
        // not stored.
        service.destroy();
        assertNull(ParseInstallation.getCurrentInstallation().get("location"));
        locations.simulateLocation(at(-36.8485, 174.7633));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ParseInstallation.getCurrentInstallation().get("location"));
    }

    @Test
    public void turningTheProvidersOffStopsTheServiceAndOnStartsIt() {
        run.start();
        ShadowApplication shadow = shadowOf(app);
        // Clears the services started during start-up, so the later checks see only those caused
        // by provider changes.
        shadow.clearStartedServices();
        // Push not enabled: provider changes leave the service alone.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStoppedService());

        ALCUtils.setBooleanPreference("run_location_service", true);
        // With the preference set, turning GPS off stops the service and starts none; turning it
        // back on starts it again.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PuttiLocationService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertNull(shadow.getNextStartedService());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PuttiLocationService.class.getName(), startedService(shadow));
    }

    @Test
    public void enablingPushEndsInParsesErrorAnswerAndStartsNoService() {
        answerFirstRunQuestion(DialogInterface.BUTTON_POSITIVE);
        // Parse's server can't be had, so the SDK's subscribe fails and the code keeps it off.
        assertEquals("Subscribe error", ShadowToast.getTextOfLatestToast());
        assertNull(startedService(shadowOf(app)));
    }

    @Test
    public void disablingPushStopsTheService() {
        // The preference starts as true, so the check below, read with a default of true, can only
        // pass if the negative answer writes false.
        ALCUtils.setBooleanPreference("run_location_service", true);
        answerFirstRunQuestion(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Push messages are disabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(PuttiLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ALCUtils.getSharedPreference().getBoolean("run_location_service", true));
    }

    @Test
    public void currentLocationManagerKeepsTheNewFixAndTellsItsListener() {
        Activity home = run.start();
        boolean[] told = {false};
        // The listener sets told[0], which shows the callback fired for the simulated fix.
        CurrentLocationManager manager = new CurrentLocationManager(home, () -> told[0] = true);
        manager.startLocationUpdates();
        locations.simulateLocation(at(-41.2865, 174.7762));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
        assertEquals(-41.2865, CurrentLocationManager.getBestLocation().getLatitude(), 1e-6);
        // A distance of 1500 becomes "1.5 Km": the value divided by 1000, followed by the unit.
        assertEquals("1.5 Km", CurrentLocationManager.getDistance(1500, "Km"));

        // With the network provider off, the code asks the user to turn it on.
        manager.stopLocationUpdates();
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        manager.startLocationUpdates();
        assertEquals("Your GPS providers is disabled, Go to the GPS settings in order to activate it.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}

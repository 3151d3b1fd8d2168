/*
 * Each test delivers a push as Parse's broadcast carrying a JSON alert and url, with an AppRun as
 * the host side. A test first starts the app and answers its first-run push prompt; that answer
 * decides whether a later push shows a dialog, a notification or only a log entry. The foreground
 * cases read the latest AlertDialog. The background case reads the NotificationManager and follows
 * the notification's content intent back into the app. The last test opens the Notifications tab
 * through the left menu.
 */
package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvinor.parse.Event;
import com.belvinor.ui.EventDetailActivity;
import com.belvinor.ui.NotificationHistoryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages as Parse's push service hands them to the app, and the notification history. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Set by startAndAnswer; it stays null if a test fails before that.
     */
    private AppRun run;

    @After
    public void tearDown() {
        // Null when startAndAnswer threw before assigning run, so there is no server to stop.
        if (run != null) {
            run.stop();
        }
    }

    /** Starts the app and answers its first-run question (BUTTON_POSITIVE: yes). */
    private Activity startAndAnswer(int button) throws Exception {
        // A fresh AppRun per test points the app's server settings at a new stub server on a free
        // port.
        run = new AppRun();
        Activity home = run.start();
        // The prompt must be the latest dialog once start() has settled; any later dialog would
        // fail the message check.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to enable Push messages?", shadowOf(prompt).getMessage().toString());
        // BUTTON_NEGATIVE leads to the "Push messages are disabled." toast that
        // unsubscribedAppOnlyLogsThePush waits for.
        prompt.getButton(button).performClick();
        return home;
    }

    /** Delivers the broadcast that Parse's push service sends for a push with this alert and url. */
    private void push(String alert, String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The payload travels as a JSON string under "com.parse.Data"; an empty url is still put,
        // so the key is present with an empty value.
        JSONObject data = new JSONObject().put("alert", alert).put("url", url);
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // A condition that is already true makes waitFor run one idle pass of the main looper,
        // which delivers the broadcast and what it posts, then return.
        run.waitFor(() -> true);
    }

    /** A link to the sample data's event 303, in the form the code opens. */
    private String quizNightLink() {
        // Built on this run's base url, so the link follows the server's port; the background test
        // compares it with the url in the launch intent's extras.
        return run.server.getBaseUrl() + "QRcodes/gotoStore.php?rid=2501&section=Event&id=303&secIndex=1";
    }

    /**
     * The event reaches EventDetailActivity as a Parcelable under "event.key"; its title shows
     * that the right event was loaded.
     */
    private static void assertOpensQuizNight(Activity shown) {
        assertEquals(EventDetailActivity.class, shown.getClass());
        assertEquals("Quiz Night", ((Event) shown.getIntent().getParcelableExtra("event.key")).getTitle());
    }

    /**
     * The user leaves the app (Home): its screen is paused and stopped. LoginActivity and
     * ThemeActivity finished themselves, which Robolectric doesn't follow with onPause, so their
     * resumes are balanced here as the phone's own lifecycle would.
     */
    private static void toBackground(Activity home) {
        // Pause and stop are called straight through the instrumentation, so only home's callbacks
        // run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        // Copying the resume count into the pause count makes the two counters equal, after which
        // isApplicationInForeground must report false.
        int resumed = ReflectionHelpers.getStaticField(BelviNorApplication.class, "resumed");
        ReflectionHelpers.setStaticField(BelviNorApplication.class, "paused", resumed);
        assertFalse(BelviNorApplication.isApplicationInForeground());
    }

    @Test
    public void pushInTheForegroundShowsItsDialogAndMoreOpensItsSection() throws Exception {
        startAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // The app is in the foreground here, so the push shows as an in-app dialog.
        push("Quiz Night tonight!", quizNightLink());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quiz Night tonight!", shadowOf(dialog).getMessage().toString());
        // With a url, the positive button reads "More".
        assertEquals("More", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle follows the activity that the More click starts.
        assertOpensQuizNight(run.settle());
    }

    @Test
    public void pushInTheForegroundWithoutUrlOffersOnlyOk() throws Exception {
        Activity home = startAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // An empty url leaves the dialog with only its negative Ok button; the positive one is
        // hidden.
        push("We are open on the public holiday.", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("We are open on the public holiday.", shadowOf(dialog).getMessage().toString());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No new screen is started, so settle returns the same home instance.
        assertSame(home, run.settle());
    }

    @Test
    public void pushInTheBackgroundIsParsesNotificationThatOpensTheAppOnItsSection() throws Exception {
        Activity home = startAndAnswer(DialogInterface.BUTTON_POSITIVE);
        toBackground(home);
        // The prompt is taken after toBackground so the assertSame below can show that the push
        // added no dialog.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        push("Quiz Night tonight!", quizNightLink());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification: the push, and nothing else since start.
        assertEquals(1, shown.size());
        assertEquals("Quiz Night tonight!", shadowOf(shown.get(0)).getContentText().toString());
        assertSame(prompt, ShadowAlertDialog.getLatestDialog()); // no in-app dialog

        // The user opens the notification: Parse broadcasts its open intent, and the app starts
        // with the push's extras; its home screen then shows the push.
        shown.get(0).contentIntent.send();
        // One idle pass delivers the open intent that the content intent sent.
        run.waitFor(() -> true);
        // The start is recorded on the application's shadow rather than the current activity's, so
        // it is read from there.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belvinor.ui.LoginActivity", launch.getComponent().getClassName());
        assertEquals(quizNightLink(), new JSONObject(launch.getStringExtra("com.parse.Data")).getString("url"));
        // The launch is opened by hand and made current, because settle only follows activities
        // that the current one starts.
        run.current = run.open(launch);
        run.settle();
        // The dialog comes from the push carried in the launch extras, shown on the home screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quiz Night tonight!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensQuizNight(run.settle());
    }

    @Test
    public void unsubscribedAppOnlyLogsThePush() throws Exception {
        // Answering no: later pushes show nothing.
        Activity home = startAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        // The toast may come after settle returns, so the looper runs until one appears.
        run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Push messages are disabled.", ShadowToast.getTextOfLatestToast());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        push("Quiz Night tonight!", quizNightLink());
        // The latest dialog is unchanged, so the push showed none.
        assertSame(prompt, ShadowAlertDialog.getLatestDialog());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // This log message is the only trace the push leaves.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Push is Un-subscribed")));
    }

    @Test
    public void notificationTabShowsThePastMessagesAndThePushSwitch() throws Exception {
        startAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // openTab taps the left menu's "Notifications" entry and settles on the screen it starts.
        Activity history = run.openTab("Notifications");
        assertEquals(NotificationHistoryActivity.class, history.getClass());
        List<String> expected = Arrays.asList("Wine & Pizza Night tickets are now on sale!",
                "We are open on the public holiday.", "Welcome to the Harbour Kitchen app.");
        List<String> messages = new ArrayList<>(AppRun.visibleTexts(history.getWindow().getDecorView()));
        // retainAll drops every other visible text but keeps their order, so the equality checks
        // both that all three messages show and that they are in this order.
        messages.retainAll(expected);
        assertEquals(expected, messages);
        // The push switch reflects the yes given at start.
        assertTrue(findSwitch(history.getWindow().getDecorView()).isChecked());
    }

    /**
     * Depth-first search of the view tree for the first SwitchCompat; returns null when there is
     * none.
     */
    private static SwitchCompat findSwitch(View view) {
        if (view instanceof SwitchCompat) {
            return (SwitchCompat) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwitchCompat found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrinix.dps.Util;
import com.belrinix.membership.Settings;
import com.belvinor.cache.ImageLoader;
import com.belvinor.http.ConnectionManager;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part of a run: the stub server on a free port with the app's server settings pointed
 * at it, the launcher started as a phone starts it, the main looper run while the app's background
 * requests finish, and each activity that the app starts brought up in turn.
 */
public class AppRun {
    public final StubServer server;
    public Activity current;
    /** The screen that the current one replaced (the one that started it). */
    public Activity previous;

    public AppRun() throws Exception {
        this(new File("stubs/data"));
    }

    /** As AppRun(), the server reading its data from another folder (a test's own copy, which it may change). */
    public AppRun(File dataDir) throws Exception {
        server = StubServer.start(0, dataDir);
        ALCSettings.API_SERVER_URL = server.getBaseUrl();
        ALCSettings.GEOCODE_SERVER_URL = server.getBaseUrl();
        Settings.API_SERVER_URL = server.getBaseUrl();
        Util.DPS_GATEWAY_URL = server.getBaseUrl() + "dps/pxpost";
        // The picture cache's folder outlives a test (the loader is made once per run).
        ImageLoader.getInstance().clearCompleteCacheDirectory();
    }

    /** Starts the manifest's launcher as a phone does and follows the app to the screen it settles on. */
    public Activity start() {
        Context app = RuntimeEnvironment.getApplication();
        current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    /**
     * Starts the launcher as a demo app: the state BelviNorApplication sets up for an empty
     * restaurant_id string (IS_DEMO_APP, no restaurant id); then as start().
     */
    public Activity startDemoApp() {
        ALCSettings.IS_DEMO_APP = true;
        GlobalVariables.getInstance().clearsRestaurantId();
        return start();
    }

    /** Runs the app until no request is running and no new screen is started, then returns the front one. */
    public Activity settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                previous = current;
                current = open(next);
                quiet = 0;
            } else {
                quiet = requestsRunning() ? 0 : quiet + 1;
                pause();
            }
        }
        return current;
    }

    /** Whether the app's request queue (ConnectionManager) still holds requests. */
    private static boolean requestsRunning() {
        try {
            ConnectionManager manager = ConnectionManager.getInstance();
            synchronized (manager) {
                for (String name : new String[] {"queue", "active"}) {
                    Field field = ConnectionManager.class.getDeclaredField(name);
                    field.setAccessible(true);
                    if (!((List<?>) field.get(manager)).isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings up the activity an intent names, as the system would. */
    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tab of this title in the current screen's left sliding menu and follows the app to its screen. */
    public Activity openTab(String title) {
        ListFragment menu = (ListFragment) ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("left_menu");
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Tab) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return settle();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause();
        }
        throw new AssertionError("timed out");
    }

    /** Taps a view as a finger would; an MCIconButton takes taps on its inner container. */
    public static void tap(View view) {
        View inner = view.findViewById(ALCUtils.getResourceId("id", "button_mc_container"));
        (inner != null ? inner : view).performClick();
    }

    /** The texts of the visible views of a screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

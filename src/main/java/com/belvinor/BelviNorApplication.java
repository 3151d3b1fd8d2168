/*
 * Sets up the process and tracks app state. onCreate configures the image loader, the global
 * variables singleton, demo mode, Parse push and analytics, then registers lifecycle callbacks.
 * Those callbacks keep the current activity, a count of running activities and static resume/pause
 * counters, from which isApplicationInForeground and isAppWasInBackground are derived.
 * updateAppOnThemeChange reads isAppWasInBackground when the app comes back, restarting the member
 * token check and possibly launching ThemeActivity. The stop callback halts that check once no
 * activity is left running.
 */
package com.belvinor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.service.PuttiLocationService;
import com.belvinor.ui.ThemeActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import com.belvinor.util.activitylifecyclecallbackscompat.ApplicationHelper;
import com.belrinix.membership.PuttiMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class BelviNorApplication extends Application {

    private final static String TAG = BelviNorApplication.class
            .getSimpleName();

    private static Context context;
    public static boolean isAppWasInBackground = false;
    public static boolean isAppWasInBackgroundForSharing = false;
    public static boolean isThemeCheckInitiated = false;

    private Activity mCurrentActivity = null;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it counts
     * activities between start and stop; zero means none is started.
     */
    private int numRunningActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        isAppWasInBackground = false;
        // Set before initParsePushService, which passes getAppContext() to Parse.initialize.
        BelviNorApplication.context = getApplicationContext();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

        // Must precede the restaurant id branch below, because GlobalVariables.getInstance()
        // returns null until createInstance() has run.
        initGlobalVariables();

        String restID = getString(ALCUtils.getResourceId("string",
                        "restaurant_id"));
        // An empty restaurant_id string resource puts the app in demo mode and leaves the global
        // restaurant id at its blank default.
        if (restID.length() > 0) {
            ALCSettings.IS_DEMO_APP = false;
            GlobalVariables.getInstance().setRestaurantId(restID);
        } else {
            ALCSettings.IS_DEMO_APP = true;
        }

        initParsePushService();

        ApplicationHelper.registerActivityLifecycleCallbacks(this,
                        mActivityLifecycleCallbacks);

        // Analytics tracker
        EasyTracker.getTracker().setContext(this);

        // Start a new session (vs. continuing an existing session)
        EasyTracker.getTracker().startNewSession();
    }

    /**
     * Get the current Activity.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private void initParsePushService() {
        ALCUtils.debugLog("", "initParshPushService()");
        String idString = getString(ALCUtils.getResourceId("string",
                        "push_app_id"));
        String clientString = getString(ALCUtils.getResourceId("string",
                        "push_client_key"));

        // Parse is initialized even when either key is empty; only the block below depends on both
        // being present.
        Parse.initialize(BelviNorApplication.getAppContext(), idString,
                        clientString);

        // With both keys set, the installation is saved in the background and its installation id
        // becomes the member's push device token.
        if (idString.length() > 0 && clientString.length() > 0) {

            ALCSettings.QUALIFIES_FOR_PARSE = true;

            ParseInstallation parseInstall = ParseInstallation
                            .getCurrentInstallation();
            parseInstall.saveInBackground();
            PuttiMember.pushNotificationDeviceToken = parseInstall.getInstallationId();
        } else {
            ALCUtils.debugLog("", "App ID and client key are missing");
        }

        // Integer.MAX_VALUE is above every log priority, so Parse writes no log output.
        Parse.setLogLevel(Integer.MAX_VALUE);
        SharedPreferences prefs = ALCUtils.getSharedPreference();
        // The location service starts only when the run_location_service preference was stored as
        // true; a missing key counts as false.
        if (prefs.getBoolean("run_location_service", false)) {
            Intent locationService = new Intent(this, PuttiLocationService.class);
            startService(locationService);
        }
    }

    /**
     * initializing the global variables class.
     */
    protected void initGlobalVariables() {
        GlobalVariables.createInstance();

    }

    /**
     * Gets the current context.
     * 
     * @return BelviNorApplication context
     */
    public static Context getAppContext() {
        return BelviNorApplication.context;
    }

    private ActivityLifecycleCallbacksCompat mActivityLifecycleCallbacks = new ActivityLifecycleCallbacksCompat() {

        @Override
        public void onActivityStopped(Activity activity) {
            // The flag is true here when the stop count has caught up with the resume count.
            // Reaching zero running activities halts the member token expiry check, which
            // updateAppOnThemeChange restarts.
            stopped++;
            numRunningActivities = numRunningActivities - 1;
            if (resumed == stopped) {
                isAppWasInBackground = true;
            } else {
                isAppWasInBackground = false;
            }
            if (numRunningActivities == 0) {
                ALCUtils.debugLog(TAG,
                                "No running activities left, app has likely entered the background.");
                PuttiMember.getInstance().stopMemberTokenExpiryCheck();
            } else {
                ALCUtils.debugLog(TAG, numRunningActivities + " activities remaining");
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            mCurrentActivity = activity;
            // Zero running activities before this start means the app is returning from the
            // background: count 0 sets the flag true, then the count becomes 1. A second activity
            // starting while one runs sets it false.
            if (numRunningActivities == 0) {
                isAppWasInBackground = true;
            } else {
                isAppWasInBackground = false;
            }
            numRunningActivities = numRunningActivities + 1;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                        Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivity = activity;
            resumed++;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            paused++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mCurrentActivity == activity) {
                mCurrentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivity = activity;
        }
    };

    /*
     * Below code is added to track application in background
     */
    private static int resumed;
    private static int paused;
    @SuppressWarnings("unused")
    private static int started;
    @SuppressWarnings("unused")
    private static int stopped;

    /**
     * @return true is returned if any one activity is resumed and not paused.
     * 
     */
    public static boolean isApplicationInForeground() {
        // Resume and pause counts only grow, so their difference is the number of resumed
        // activities not yet paused. For example, A resumed (1), A paused (1), B resumed (2) gives
        // 2 > 1, keeping the app in the foreground through the switch.
        return resumed > paused;
    }

    public void updateAppOnThemeChange(Context context) {
        ALCUtils.debugLog("", "updateAppOnThemeChange()");
        if (isAppWasInBackground) {
            ALCUtils.debugLog("", "inside if app was in background");
            PuttiMember.getInstance().startMemberTokenExpiryCheck();
            // Rotation, sharing and an already started theme check each suppress the ThemeActivity
            // launch. When any one is set, all three are cleared, so the next return from the
            // background launches it again.
            if (!GlobalVariables.deviceDidRotate
                            && !isAppWasInBackgroundForSharing
                            && !isThemeCheckInitiated) {
                ALCUtils.debugLog("", "call theme");
                Intent intent = new Intent(context, ThemeActivity.class);
                intent.putExtra("tablet", false);
                context.startActivity(intent);

            } else {
                GlobalVariables.deviceDidRotate = false;
                isAppWasInBackgroundForSharing = false;
                isThemeCheckInitiated = false;
            }

        }

    }
}

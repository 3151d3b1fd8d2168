package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The app's Application initialises Parse in each test; Parse allows that once per JVM. Robolectric
 * calls this plugin (registered in META-INF/services) before each test's application is made, so
 * that the real SDK can be initialised again.
 */
public final class ParseTestReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // destroy() fails on parts that were never started; the plugins are reset below.
        }
        ParsePlugins.reset();
        // destroy() resets these after the part that fails; a test's current installation
        // (channels it subscribed to) must not pass on to the next test.
        ParseCorePlugins.getInstance().reset();
        // Parse's server can't be had here, so each request fails; the SDK retries a failed
        // request four times after 1-2 s, 2-4 s, 4-8 s... (up to half a minute). Retried at once,
        // the error answers come while a test runs, as they would with no network.
        ParseRequest.setDefaultInitialRetryDelay(1);
    }
}

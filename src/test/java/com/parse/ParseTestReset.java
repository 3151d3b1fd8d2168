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
    }
}

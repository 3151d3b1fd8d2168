package com.belvinor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * A phone starts each run of the app with fresh memory; under Robolectric the app's classes stay
 * loaded from one test to the next. Before each test's application is made, this plugin (registered
 * in META-INF/services) puts GlobalVariables' static state back to its start: no instance, every
 * flag false.
 */
public final class AppStateReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            for (Field field : GlobalVariables.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}

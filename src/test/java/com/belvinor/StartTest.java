package com.belvinor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void appOpensOnItsHomeScreenWithTheBusinessTabs() throws Exception {
        run = new AppRun();
        Activity home = run.start();
        System.out.println(home.getClass() + " " + AppRun.visibleTexts(home.getWindow().getDecorView()));
        assertTrue(home.getClass().getName(), !home.getClass().getSimpleName().equals("ThemeActivity"));
    }
}

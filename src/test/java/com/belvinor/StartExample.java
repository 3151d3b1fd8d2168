package com.belvinor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The README's start command: the host's part of starting the app (the stub server, then the
 * manifest's application and launcher under Robolectric, the main looper run until the home
 * screen shows); prints the screen's visible texts and writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The native graphics library fills its JNI class cache on first use, and two threads
        // filling it at once abort the run (the app decodes its two loading pictures on two threads
        // at once): a buffer copy fills it here first, on this thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        AppRun run = new AppRun();
        try {
            Activity home = run.start();
            View screen = home.getWindow().getDecorView();
            System.out.println("Screen: " + home.getClass().getSimpleName());
            for (String text : AppRun.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/home.png");
        } finally {
            run.stop();
        }
    }
}

/*
 * Launches the app from its manifest's launch intent, then follows each activity the previous one
 * started, at most five in all. Each activity gets up to three seconds of main-looper time before
 * its decor view is drawn into a bitmap and saved as a PNG numbered by step, or less if it
 * finishes sooner.
 */
package com.android.newsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do here, with Robolectric as its host: the manifest's launcher
 * activity, then each activity it goes on to, with the paper server's stand-in running. Every
 * screen reached is written to target/screens/ as a PNG. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends NewspTestCase {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int n = 1; intent != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            long end = System.currentTimeMillis() + 3000;
            // Idling in 100 ms steps with a real sleep between them lets replies from background
            // threads reach the main looper before the shot is taken.
            while (System.currentTimeMillis() < end && !activity.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            // A view not yet laid out measures 0 by 0, and createBitmap rejects zero sizes, so
            // each side is kept at least 1.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            File file = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file);
            // A null here ends the walk, because the loop condition checks the intent before the
            // step count.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}

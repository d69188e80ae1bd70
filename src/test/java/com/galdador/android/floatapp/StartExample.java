/*
 * Drives the activity through Robolectric's lifecycle, drains the started-service queue to run
 * LaunchPadService, advances the main looper, then renders the decor view; NATIVE graphics mode is
 * what makes the saved pixels real.
 */
package com.galdador.android.floatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.galdador.android.floatapp.launchpad.LaunchPadService;
import com.galdador.android.floatapp.recent.RecentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the host's stand-in, doing only the host's part: the
 * application is built from the manifest, RecentsActivity gets its toggle intent, LaunchPadService
 * runs on the start-service intent the activity sent, and the activity's window is saved as a PNG.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start, resume and visible, so the window is
        // laid out before it is drawn.
        RecentsActivity activity = Robolectric
                .buildActivity(RecentsActivity.class, new Intent(RecentsActivity.TOGGLE_RECENTS_INTENT)).setup().get();
        // Drains every intent startService recorded, in order; only the launchpad start action is
        // run, the others are dropped.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null;) {
            if (LaunchPadService.LAUNCHPAD_STARTSERVICE.equals(sent.getAction())) {
                // create() then one start command with no flags and start id 1.
                Robolectric.buildService(LaunchPadService.class, sent).create().startCommand(0, 1);
            }
        }
        // Advances the main looper's clock three seconds and runs what comes due, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the screen behind the window: the window shows the wallpaper, which is empty here
        canvas.drawColor(Color.BLACK);
        window.draw(canvas);
        // Absolute, so the printed path names the file wherever the test ran from.
        File png = new File("target/recents.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the activity's window to " + png);
    }
}

/*
 * Resolves the launch intent through the package manager, loads its activity class and runs it
 * under Robolectric until a list on screen has rows or 20 seconds pass. Before the activity
 * starts, AudioService is created and its binder is registered for bindService. The text file
 * records the application class, the activity and each visible non-empty text. The PNG is a
 * drawing of the decor view.
 */
package com.mad.tihh.mixtapes;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mad.tihh.mixtapes.services.AudioService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): Robolectric is the app's host. It creates App, launches the launcher activity as the
 * launcher intent does, and writes what the screen shows to target/start/ (screen.png and screen.txt).
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The start.dir system property overrides the default folder; mkdirs leaves an existing
        // folder as it is.
        File out = new File(System.getProperty("start.dir", "target/start"));
        out.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try (PrintWriter text = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            text.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Class<? extends Activity> launcher;
            try {
                // asSubclass throws ClassCastException if the component is not an Activity; only a
                // missing class is caught here.
                launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                text.println("launcher activity " + launch.getComponent().getClassName() + " is not built yet");
                // Returning inside try-with-resources still closes the writer, so screen.txt holds
                // the application line and this message, and no PNG is written.
                return;
            }
            stubs.sites.StandInSites.start();
            // As the system does on bindService: the player service is created and its binder goes to the caller.
            Service player = Robolectric.buildService(AudioService.class).create().get();
            // Registers the binder for the AudioService component, so the activity's bindService
            // for that component receives this instance's binder.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), player.onBind(new Intent()));
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The first page loads in the background: idle the main looper until a list shows rows (at most 20 s).
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && !hasListRows(activity.getWindow().getDecorView()); ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // One more idle after the loop runs any work posted by the last rows before the screen
            // is read.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            text.println("activity: " + launcher.getName());
            visibleTexts(root, text);
            // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width
            // or height if the view was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    private static boolean hasListRows(View view) {
        // Requires more than one child, so a list holding a single view does not end the wait.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 1) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasListRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void visibleTexts(View view, PrintWriter text) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

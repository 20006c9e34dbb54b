/*
 * Launches the app in Robolectric the way a launcher would. It starts AppServer with the forum
 * data, points serverUrl at it and resolves every MAIN/LAUNCHER activity of this package. Each
 * activity is built and set up, and the main looper is idled so background loads can finish. The
 * decor view is then drawn into a bitmap and saved as a PNG under target/screens.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.context.ApplicationContext;
import com.wellaren.task.AsyncTaskBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the server stand-in on a loopback port with its data file, points the
 * app's server setting at it, starts each launcher entry of the app as Android would, lets its loads
 * finish and writes a screenshot of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = new AppServer("stubs/server/forums.json");
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.serverUrl = server.url();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The manifest class name is loaded by reflection; asSubclass throws
            // ClassCastException if it isn't an Activity.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so onCreate's fragment
            // transaction and loads begin.
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher).setClass(app, type)).setup().get();
            // A fixed 50 rounds of 20 ms, about one second, rather than waiting on a condition.
            for (int i = 0; i < 50; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // The decor view's size comes from the layout done by visible; ARGB_8888 keeps alpha
            // in the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + type.getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot of " + type.getSimpleName() + ": " + file.getAbsolutePath());
        }
        server.stop();
    }
}

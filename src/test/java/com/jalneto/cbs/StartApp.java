/*
 * Launches the app's launcher activity against the local backend and saves a screenshot of it. The
 * launcher class is read from the manifest through the package manager. After the store address
 * and its pictures have loaded, the decor view is measured and laid out at 480x800, drawn into a
 * bitmap, and written out as a PNG.
 */
package com.jalneto.cbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a phone would (not a test): the backend stand-in runs (AppTest), the
 *  launcher activity comes from the manifest, and a picture of its screen goes to target/home.png.
 *  Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails here if the manifest's launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        TextView address = home.findViewById(R.id.addr_tv);
        // An empty address field means the store data has not arrived yet.
        waitFor(() -> address.getText().length() > 0);              // the nearest store has come in
        Thread.sleep(1000);                                          // and its pictures
        // The condition is already true, so this only idles the main looper once, delivering
        // picture results posted during the sleep.
        waitFor(() -> true);

        View screen = home.getWindow().getDecorView();
        // Exact specs force a fixed 480x800 screen, whatever size the headless window would have.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Writes to the buildDir system property if it is set, otherwise to target.
        File png = new File(System.getProperty("buildDir", "target"), "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: " + png.getAbsolutePath());
    }
}

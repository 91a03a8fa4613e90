/*
 * Starts the stub REST server, points every app URL at it, installs the Play services host and
 * init providers, then launches the first activity. From there it walks through each screen the
 * app opens in turn. Each activity is built, idled, drawn into a bitmap the size of its decor view
 * and written to target/screens as a PNG. The next activity started on the application then
 * becomes the next screen. The walk stops when no activity was started or after 20 screens.
 */
package com.obvetor.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obvetor.application.activity_fragments.common.GooglePlayServicesActivity;
import com.obvetor.application.constants.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The start command (README): the REST server's replacement on 127.0.0.1, the app's URLS pointed
 * at it, the launcher started under Robolectric, and every screen that opens followed, printed
 * and saved as target/screens/NN-Name.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the server.port system property and defaults to 0.
        StubServer server = new StubServer().start(Integer.getInteger("server.port", 0));
        // The base, upload, tracking and content URLs all point at the same server.
        URLS.baseUrl = URLS.uploadUrl = URLS.trackingUrl = URLS.contentUrl = server.url();
        System.out.println("REST server replacement: " + server.url());
        PlayServicesHost.install(RuntimeEnvironment.getApplication());
        ServerTestBase.startInitProviders();

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePlayServicesActivity.class);
        // The 20-screen cap ends the walk even if screens keep starting one another in a loop.
        for (int screen = 1; intent != null && screen <= 20; screen++) {
            // Resolves the intent's class name by reflection; asSubclass throws ClassCastException
            // if the class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets posted work run, so the drawn screen shows what setup triggered.
            shadowOf(Looper.getMainLooper()).idle();
            File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so an unmeasured window still
            // gives a 1 × 1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + screen + ": " + type.getName() + " -> " + png);
            // Reads from the application's shadow, so whichever component started the activity,
            // its intent is found here; null ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server.stop();
    }
}

package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.cpp.myactivity.LoadingActivity;
import org.cocos2dx.cpp.myactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import catalog.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the catalog stand-in on loopback, then the launcher under
 * MyApplication, following each screen the app opens until it reaches the main screen (a first
 * run passes through the guide, skipping it as a user may). Prints the screens and saves a PNG
 * of the last one as target/start.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CatalogServer.start();
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        // At most 100 steps of 500 ms, 50 s of looper time, so a screen that never moves on ends
        // the loop instead of hanging the run.
        for (int step = 0; step < 100 && !(activity instanceof MainActivity); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + activity.getClass().getSimpleName());
            } else if (activity.findViewById(com.pixelArt.org.R.id.welcome_skip) != null) {
                activity.findViewById(com.pixelArt.org.R.id.welcome_skip).performClick();
            }
        }
        // A further 20 x 500 ms, 10 s, lets the main screen run its posted work before the
        // snapshot.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; target/ must exist or
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}

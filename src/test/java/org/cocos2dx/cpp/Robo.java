package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.cpp.myutils.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the main looper, the screens the app starts, and the Loader singleton, whose
 * state would otherwise carry over from one test to the next.
 */
final class Robo {
    private Robo() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post back.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Builds the screen the app started last, as Android would.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<View> findAll(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    static List<View> findAll(Activity activity, int id) {
        return findAll(activity.getWindow().getDecorView(), id, new ArrayList<>());
    }

    static void resetLoader() throws Exception {
        Loader loader = Loader.loader();
        for (String name : new String[]{"fails", "loaded", "loading"}) {
            field(name).setBoolean(loader, false);
        }
        field("resultList").set(loader, new ArrayList<>());
        field("bannerList").set(loader, new ArrayList<>());
        field("gradeIdx").set(loader, new HashMap<>());
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = Loader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

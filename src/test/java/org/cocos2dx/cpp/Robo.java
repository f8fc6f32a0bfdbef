package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkCache;

import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
    /**
     * Every controller that launch builds stays here until destroyAll. Each test can then end with
     * all its screens destroyed, whichever screens it opened.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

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
        // This makes at most 200 rounds, which is 10 s of looper time and about 5 s of real sleep.
        // The sleep gives other threads time to post their results back to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a condition met in the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Builds the screen the app started last, as Android would.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, so it is
        // laid out before a test looks at it or taps it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens a test opened, so that none stays subscribed to the scene's events.
     */
    static void destroyAll() {
        for (ActivityController<?> controller : launched) {
            // A test may already have destroyed a screen itself, so each screen is destroyed only
            // once.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        launched.clear();
    }

    /**
     * Taps a view as a user does: at its centre, which must lie on its drawn window.
     */
    static void tap(View view) {
        // Pending layout runs first so that the view has its size and position.
        idle(100);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // A hidden view, a view of zero height or a centre past the window's right or bottom edge
        // fails the test here. Without this, the touch would land on some other view.
        assertTrue("not on the window", view.isShown() && view.getHeight() > 0 && x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and come with no move, so the view sees a plain click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // This runs any work the click posted to the main looper.
        idle(100);
    }

    /**
     * The search goes depth first and checks a parent before its children. Every match is added to
     * the given list, which is also returned.
     */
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

    /**
     * A catalog picture whose map is already downloaded, as the catalog leaves it.
     */
    static SQLiteData picture(String name) throws Exception {
        String origin = "http://127.0.0.1:18765/pictures/" + name + ".ipi";
        SQLiteData data = new SQLiteData("Cute Pets", new JSONObject().put("origin", origin)
                .put("preview", "http://127.0.0.1:18765/pictures/" + name + ".png").put("price", "free").put("size", 256));
        // The map is written straight to the cache file that SdkCache names for this origin, so
        // the picture counts as downloaded without any request.
        Files.write(new File(SdkCache.cache().makeName(origin, false)).toPath(), "16 16\n0 1\nline: 2\n#FF000000 0\n#FFFF0000 1".getBytes());
        SpUtil.putBoolean(app(), "urljsondata", true);
        return data;
    }

    /**
     * Loader is a singleton, and these private fields carry its state from one test to the next.
     * The names must match Loader's declared fields, or getDeclaredField throws
     * NoSuchFieldException.
     */
    static void resetLoader() throws Exception {
        Loader loader = Loader.loader();
        for (String name : new String[]{"fails", "loaded", "loading"}) {
            field(name).setBoolean(loader, false);
        }
        // New collections are set rather than the old ones cleared, so lists handed out earlier
        // are left as they were.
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

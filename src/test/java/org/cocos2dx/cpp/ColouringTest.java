/*
 * Drives the colouring screen, AppActivity, through its static scene callbacks: getData progress
 * reports, onRestartGame, onPictureComplete, onRequireVIP and onDownload. The tests check what the
 * screen leaves behind: the saved PNG in the pictures folder, the SpUtil progress keys, SdkCache
 * values, started screens and toasts. One test checks that the vibration switch survives PreData's
 * start-up import. Robo provides launching, clock advancing through idle and polling through
 * waitFor, and every screen is destroyed after each test.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.myactivity.SettingActivity;
import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.cocos2dx.cpp.Robo.picture;
import static org.cocos2dx.cpp.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColouringTest {

    @After
    public void closeScreens() {
        Robo.destroyAll();
    }

    /**
     * Passes the catalogue item as the serializable "arraylistitem" extra, then advances the clock
     * one second before any scene call arrives.
     */
    private AppActivity colour(SQLiteData item) {
        AppActivity activity = launch(AppActivity.class, new Intent(app(), AppActivity.class).putExtra("arraylistitem", item));
        idle(1000);
        return activity;
    }

    @Test
    public void colouringToTheEndSavesThePictureAndOpensSharing() throws Exception {
        // the save folders, as the start makes them; the host has no EGL to record the video with
        new File(Tools.getSavePath() + Tools.getVideosFileName()).mkdirs();
        AppActivity activity = colour(picture("pic1_0"));
        // the scene reports progress, and the play timer runs
        AppActivity.getData(1, false, 0.5f, 0, 128);
        idle(3500);
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        // After 3.5 s of clock the timer shows "00:03", so only whole seconds are displayed.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.timer_time)).getText().toString());
        // the scene's restart, then colouring on: the clock runs again from 00:00
        AppActivity.onRestartGame();
        idle(100);
        AppActivity.getData(1, false, 0.1f, 0, 16);
        idle(2500);
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.timer_time)).getText().toString());

        // A true second argument together with fraction 1f ends colouring. The screen saves the
        // PNG, counts COMPLETE in SdkCache, stores 100 as progress and starts ShareActivity with
        // complete=true.
        AppActivity.getData(1, true, 1f, 0, 256);
        // Saving on completion does not finish at once, so the test polls until the next started
        // screen is ShareActivity and only then reads it with nextStarted.
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ShareActivity.class.getName());
        });
        Intent share = nextStarted();
        assertTrue(share.getBooleanExtra("complete", false));
        assertTrue(new File(Tools.getSavePath() + Tools.getFileName() + "/pic1_0.png").exists());
        assertEquals(1, SdkCache.cache().getInt("COMPLETE", 0));
        // The progress key is the picture name followed by "progress", kept in SpUtil's own file.
        assertEquals(100, SpUtil.getInt(app(), "pic1_0progress", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSavesProgressAndTheSceneClosesTheScreen() throws Exception {
        // the host's clock starts near 0; the unfinished reminder waits for two hours since the last
        idle(3 * 3600 * 1000);
        AppActivity activity = colour(picture("pic1_1"));
        AppActivity.getData(1, false, 0.25f, 0, 64);
        idle(2000);
        activity.onBackPressed();
        idle(100);
        assertTrue(new File(Tools.getSavePath() + Tools.getFileName() + "/pic1_1.png").exists());
        // The picture's own key holds a long that equals the 2 s idled between the progress report
        // and back.
        assertEquals(2, SpUtil.getLong(app(), "pic1_1", 0));
        // an unfinished picture is remembered for its reminder
        assertEquals("pic1_1", SdkCache.cache().getString("_UNFINISHED_NOTI_TIME_PIC_", null));
        // After back, the screen finishes only once the scene confirms through onPictureComplete.
        AppActivity.onPictureComplete("pic1_1");
        idle(100);
        assertTrue(activity.isFinishing());
        // the first interstitial for an unfinished picture, shown once
        assertEquals(1, ShadowLog.getLogsForTag("SdkLog").stream().filter(item -> item.msg.equals("no full ad for unfinished")).count());
    }

    @Test
    public void missingMapIsDownloadedOrTheScreenCloses() throws Exception {
        SQLiteData item = picture("pic2_0");
        // Deleting the cached map file for the item's origin makes the screen start without its
        // map. The expected outcome is that it finishes at once with the networkretry2 toast.
        new File(SdkCache.cache().makeName(item.getOrigin(), false)).delete();
        AppActivity activity = launch(AppActivity.class, new Intent(app(), AppActivity.class).putExtra("arraylistitem", item));
        assertTrue(activity.isFinishing());
        assertEquals(app().getString(R.string.networkretry2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneRequestsForVipDownloadAndRestart() throws Exception {
        AppActivity activity = colour(picture("pic1_2"));
        AppActivity.onRequireVIP();
        idle(100);
        // onRequireVIP starts MyNoAdActivity for a result.
        Intent vip = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MyNoAdActivity.class.getName(), vip.getComponent().getClassName());

        AppActivity.getData(1, false, 0.5f, 0, 128);
        idle(2000);
        activity.onBackPressed();
        idle(100);
        // onDownload saves to the shared gallery, so storage permission is granted just before the
        // call.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppActivity.onDownload();
        idle(100);
        assertEquals(app().getString(R.string.save_picture_ok), ShadowToast.getTextOfLatestToast());

        // A restart after leaving removes the saved PNG and writes 0 as the progress. The -1
        // default shows that the key was written, not merely left absent.
        AppActivity.onRestartGame();
        idle(100);
        assertFalse(new File(Tools.getSavePath() + Tools.getFileName() + "/pic1_2.png").exists());
        assertEquals(0, SpUtil.getInt(app(), "pic1_2progress", -1));
    }

    @Test
    public void vibrationSwitchSurvivesTheNextStart() throws Exception {
        SettingActivity setting = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        setting.findViewById(R.id.setting_shock).performClick();
        // the next start: PreData imports "pixel_coloring_sp" into its store and empties it
        Field db = PreData.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        PreData.getDB(app(), "guide", false);
        assertTrue(app().getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE).getAll().isEmpty());

        setting = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        // The switch survived the import: its icon is the "on" mipmap.
        assertEquals(R.mipmap.on, shadowOf(((android.widget.ImageView) setting.findViewById(R.id.setting_shock_iv)).getDrawable()).getCreatedFromResId());
        colour(picture("pic1_3"));
        // A non-zero fourth argument is expected to vibrate for 150 ms while vibration is switched
        // on.
        AppActivity.getData(1, false, 0.1f, 1, 10);
        assertEquals(150, shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}

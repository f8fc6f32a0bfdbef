/*
 * Runs MainActivity against a local CatalogServer. By default the window is very tall
 * (w360dp-h1600dp) so that every list row is laid out. The tests cover the tabs, the guide
 * picture, settings and the exit dialog, the grade rows and their More link, and header counts
 * after fragment views are rebuilt. They also cover the unfinished-picture extra that reminders
 * send, the continue and restart paths of the picture dialog, ad-priced pictures, and the retry
 * view shown when no catalogue loads. Before each test the server is started and Robo's loader is
 * reset.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myactivity.MoreActivity;
import org.cocos2dx.cpp.myactivity.SettingActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import catalog.CatalogServer;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.findAll;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.cocos2dx.cpp.Robo.tap;
import static org.cocos2dx.cpp.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainAndCatalogTest {
    /**
     * Catalogue origins are this base URL plus the picture name and ".ipi", and the assertions
     * compare whole origins.
     */
    private static final String SERVER = "http://127.0.0.1:18765/pictures/";

    @Before
    public void catalog() throws Exception {
        CatalogServer.start();
        Robo.resetLoader();
    }

    private MainActivity mainWithCatalog(Intent intent) throws Exception {
        MainActivity main = launch(MainActivity.class, intent);
        ListView list = main.findViewById(R.id.challenge_listview);
        // the banner header and one row a grade
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        idle(500);
        return main;
    }

    @Test
    public void mainScreenTabsSettingsAndExit() throws Exception {
        MainActivity main = mainWithCatalog(new Intent(app(), MainActivity.class));
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The camera tab maps to page 2 and the personal tab to page 1, and the tab's selected
        // state follows the page.
        main.findViewById(R.id.main_tab_camera).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_camera).isSelected());
        main.findViewById(R.id.main_tab_personal).performClick();
        assertEquals(1, pager.getCurrentItem());

        // the guide picture's cell opens the guide; once it comes back, the row shows its own first picture
        findAll(main, R.id.gridview_iv).get(0).performClick();
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(guide.getBooleanExtra("startGuide", false));
        // Returning RESULT_OK completes the guide. After that the same cell shows the picture
        // dialog, and colouring starts without startGuide.
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, null);
        idle(500);
        findAll(main, R.id.gridview_iv).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.draw_continue).performClick();
        assertFalse(nextStarted().getBooleanExtra("startGuide", false));

        main.findViewById(R.id.main_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back shows an exit dialog instead of finishing; only the dialog's exit button finishes
        // the screen.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void catalogRowsOpenMore() throws Exception {
        MainActivity main = mainWithCatalog(new Intent(app(), MainActivity.class));
        // each grade row shows its pictures
        assertEquals(3 * 4, findAll(main, R.id.gridview_iv).size());
        findAll(main, R.id.listview_item_more).get(1).performClick();
        Intent more = nextStarted();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
    }

    @Test
    public void tabViewsMadeAgainKeepOneHeaderEach() throws Exception {
        MainActivity main = mainWithCatalog(new Intent(app(), MainActivity.class));
        FragmentManager tabs = main.getSupportFragmentManager();
        for (Fragment tab : tabs.getFragments()) {
            // Detaching and then attaching each tab rebuilds its view. Each list must still carry
            // one header, not one more per rebuild.
            tabs.beginTransaction().detach(tab).commitNow();
            tabs.beginTransaction().attach(tab).commitNow();
        }
        idle(500);
        assertEquals(1, ((ListView) main.findViewById(R.id.challenge_listview)).getHeaderViewsCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.personal_listview)).getHeaderViewsCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void unfinishedPictureExtraOpensThatPicture() throws Exception {
        // Opens MainActivity as a reminder would, with the picture's origin and a source tag. The
        // picture's dialog is expected to appear without any tap.
        mainWithCatalog(new Intent(app(), MainActivity.class).putExtra("unfinished_picture", SERVER + "pic1_2.ipi").putExtra("source", "notice_undone_enter"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the new-picture dialog hides the icons it does not wire
        assertFalse(dialog.findViewById(R.id.restart).isShown());
        tap(dialog.findViewById(R.id.draw_continue));
        Intent colour = nextStarted();
        assertEquals(AppActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals(SERVER + "pic1_2.ipi", ((SQLiteData) colour.getSerializableExtra("arraylistitem")).getOrigin());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pictureTapGoesThroughItsDialogIntoColouring() throws Exception {
        // the third picture of the second grade is in progress
        File saved = new File(Tools.getSavePath() + Tools.getFileName() + "/pic1_2.png");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), CatalogServer.png(0xFF4FC3F7, 16));
        SpUtil.putLong(app(), "pic1_2", 5);
        SpUtil.putInt(app(), "pic1_2progress", 40);
        MainActivity main = mainWithCatalog(new Intent(app(), MainActivity.class));
        // the first picture of the second grade is free
        findAll(main, R.id.gridview_iv).get(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.draw_continue));
        Intent colour = nextStarted();
        assertEquals(AppActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals(SERVER + "pic1_0.ipi", ((SQLiteData) colour.getSerializableExtra("arraylistitem")).getOrigin());

        // For the picture in progress, continue starts colouring with restart false, and the
        // restart button starts it with restart true for the same origin.
        findAll(main, R.id.gridview_iv).get(6).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.draw_continue));
        assertFalse(nextStarted().getBooleanExtra("restart", true));
        findAll(main, R.id.gridview_iv).get(6).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.restart));
        colour = nextStarted();
        assertTrue(colour.getBooleanExtra("restart", false));
        assertEquals(SERVER + "pic1_2.ipi", ((SQLiteData) colour.getSerializableExtra("arraylistitem")).getOrigin());
    }

    @Test
    public void adPictureAsksForARewardedAdFirst() throws Exception {
        // Makes a rewarded ad available so the ad-priced picture can be unlocked.
        AndroidSdk.fillRewardAds();
        MainActivity main = mainWithCatalog(new Intent(app(), MainActivity.class));
        // the second picture of the second grade is priced "ad"
        findAll(main, R.id.gridview_iv).get(5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ad-priced dialog is expected to contain the continue icon view.
        assertNotNull(dialog.findViewById(R.id.draw_continue_iv));
        dialog.findViewById(R.id.draw_continue).performClick();
        // Nothing starts on the click itself; colouring with showReward starts only after the
        // clock runs on, once the ad flow is done.
        assertEquals(null, nextStarted());
        idle(100);
        Intent colour = nextStarted();
        assertEquals(AppActivity.class.getName(), colour.getComponent().getClassName());
        assertTrue(colour.getBooleanExtra("showReward", false));
    }

    @Test
    public void catalogShowsRetryWhenNeitherServerNorCacheAnswers() throws Exception {
        // With the server stopped and nothing cached, the retry view must show and the progress
        // view must hide. After the server is back, a retry click loads all four rows.
        CatalogServer.stop();
        try {
            MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
            waitFor(() -> main.findViewById(R.id.retry).isShown());
            assertFalse(main.findViewById(R.id.progress).isShown());
            CatalogServer.start();
            main.findViewById(R.id.retry).performClick();
            ListView list = main.findViewById(R.id.challenge_listview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        } finally {
            // start is called again in finally so that later tests find the server running,
            // whatever failed here.
            CatalogServer.start();
        }
    }
}

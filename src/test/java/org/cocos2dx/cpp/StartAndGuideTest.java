/*
 * Robolectric tests that drive the app's start screen and its first-run guide through the Robo
 * helpers. launch creates an activity, idle advances the main looper by a given number of
 * milliseconds, and nextStarted reads the intent of the next screen the app asked to open. The
 * tests share state only through the PreData flags ("guide", "guide_iap", "paymentsuccess") and
 * the TipMaster reminder switches. Each test relies on Robolectric building a fresh application
 * for it, so no flag set in one test carries into the next.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.LoadingActivity;
import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myactivity.WelcomeGuideActivity;
import org.cocos2dx.cpp.myutils.PreData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAndGuideTest {

    @Test
    public void firstRunGoesToTheGuide() {
        // With no "guide" flag stored, the loader goes straight to the guide instead of waiting
        // out its timer.
        LoadingActivity loading = launch(LoadingActivity.class, new Intent(app(), LoadingActivity.class));
        assertEquals(WelcomeGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The loader finishes itself, so leaving the guide does not land back on it.
        assertTrue(loading.isFinishing());
        // the remote flags were read at start
        assertTrue(PreData.getDB(app(), "guide_iap", false));
    }

    @Test
    public void laterRunOpensTheMainScreenAfterFourSeconds() {
        // Marking the guide as done sends the loader down its timed path to the main screen.
        PreData.putDB(app(), "guide", true);
        launch(LoadingActivity.class, new Intent(app(), LoadingActivity.class));
        // 3900 ms is just short of the four-second wait, so nothing has started yet; the next 200
        // ms bring the total to 4100 ms, past the wait.
        idle(3900);
        assertNull(nextStarted());
        idle(200);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideWalkedThroughEndsUnpaidInTheMainScreen() {
        WelcomeGuideActivity guide = launch(WelcomeGuideActivity.class, new Intent(app(), WelcomeGuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        // With guide_iap left at its default, the guide has four pages, and the purchase page is
        // the last of them.
        assertEquals(4, pager.getAdapter().getCount());
        // Each click on start moves the pager forward one page, so after the first, second and
        // third clicks the current item is 1, 2 and 3.
        for (int page = 1; page <= 3; page++) {
            guide.findViewById(R.id.start).performClick();
            idle(100);
            assertEquals(page, pager.getCurrentItem());
        }
        // the notification page was passed with the reminders left on
        assertTrue(TipMaster.isNotiNewPicture());
        assertTrue(TipMaster.discount());
        // the purchase page: the store answers unpaid, and the guide moves on
        guide.findViewById(R.id.start).performClick();
        idle(100);
        // The store answers unpaid, yet the guide still opens the main screen and records that it
        // is done, while "paymentsuccess" stays false.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreData.getDB(app(), "guide", false));
        assertFalse(PreData.getDB(app(), "paymentsuccess", false));
    }

    @Test
    public void withoutThePurchasePageTheLastPageEndsTheGuide() {
        // Turning guide_iap off drops the purchase page, which leaves three pages; the third click
        // lands on the last page and opens the main screen.
        PreData.putDB(app(), "guide_iap", false);
        WelcomeGuideActivity guide = launch(WelcomeGuideActivity.class, new Intent(app(), WelcomeGuideActivity.class));
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.in_viewpager)).getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            guide.findViewById(R.id.start).performClick();
            idle(100);
        }
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // from Settings: four pages, and the last one goes back
        guide = launch(WelcomeGuideActivity.class, new Intent(app(), WelcomeGuideActivity.class).putExtra("setting", true));
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.in_viewpager)).getAdapter().getCount());
        // Three clicks move through pages 1 to 3, and the fourth is on the last page, after which
        // the activity is finishing.
        for (int page = 0; page < 4; page++) {
            guide.findViewById(R.id.start).performClick();
            idle(100);
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skippingTwiceTurnsTheRemindersOff() {
        WelcomeGuideActivity guide = launch(WelcomeGuideActivity.class, new Intent(app(), WelcomeGuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        // The first skip jumps two pages, from 0 to 2; the second moves on to 3 and switches off
        // all four kinds of reminder.
        guide.findViewById(R.id.welcome_skip).performClick();
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        guide.findViewById(R.id.welcome_skip).performClick();
        idle(100);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(TipMaster.isNotiNewPicture() || TipMaster.isNotiBooster() || TipMaster.isNotiUnfinished() || TipMaster.isNotiDiscount());
        // A skip on the last page opens the main screen at once, with no idle needed, and stores
        // the guide as done.
        guide.findViewById(R.id.welcome_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreData.getDB(app(), "guide", false));
    }

    @Test
    public void guideFromSettingsShowsItsPagesAndGoesBack() {
        // Opened from Settings with guide_iap at its default, the guide has five pages: one more
        // than the four of a first run, just as Settings gives four when guide_iap is off.
        WelcomeGuideActivity guide = launch(WelcomeGuideActivity.class, new Intent(app(), WelcomeGuideActivity.class).putExtra("setting", true));
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        guide.findViewById(R.id.start).performClick();
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        // title_back finishes the guide without starting any other screen.
        guide.findViewById(R.id.title_back).performClick();
        assertTrue(guide.isFinishing());
        assertNull(nextStarted());
    }
}

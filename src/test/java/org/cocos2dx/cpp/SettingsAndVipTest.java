/*
 * Exercises the settings and VIP screens under Robolectric: the continuity switch and the entries
 * that start other screens, the banner's rescheduling, the tip-style dialog, Google Play Games
 * sign-in, leaderboard and achievements as seen through toasts, and VIP prices, purchase and
 * restore. Screens are launched and the main looper idled so posted work finishes before asserts.
 * After each test the test account is cleared and every screen destroyed, so no sign-in or screen
 * carries over.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.pixelArt.org.R;
import com.support.google.SdkConfig;

import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.myactivity.NotificationActivity;
import org.cocos2dx.cpp.myactivity.SettingActivity;
import org.cocos2dx.cpp.myactivity.WelcomeGuideActivity;
import org.cocos2dx.cpp.myutils.PreData;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndVipTest {

    @After
    public void signOut() {
        GoogleSignIn.signInForTest(null);
        Robo.destroyAll();
    }

    /**
     * Idling 100 ms after launch lets work posted during start-up finish before the test looks at
     * the screen.
     */
    private SettingActivity settings() {
        SettingActivity setting = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        idle(100);
        return setting;
    }

    /**
     * Returns the latest toast after the click and a short idle; if the click showed none, this is
     * an older toast's text.
     */
    private static String toastAfterClick(SettingActivity setting, int id) {
        setting.findViewById(id).performClick();
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsSwitchesAndEntries() {
        SettingActivity setting = settings();
        // After one click the switch's image is created from R.mipmap.on.
        setting.findViewById(R.id.setting_continuity).performClick();
        assertEquals(R.mipmap.on, shadowOf(((ImageView) setting.findViewById(R.id.setting_continuity_iv)).getDrawable()).getCreatedFromResId());
        // the consent entry shows only where GDPR applies, which it does not here
        assertEquals(View.GONE, setting.findViewById(R.id.setting_data).getVisibility());

        // nextStarted pops started intents in order, so each entry is clicked just before its
        // intent is checked.
        setting.findViewById(R.id.setting_notice).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        setting.findViewById(R.id.setting_guide).performClick();
        Intent guide = nextStarted();
        assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opened from settings carries the extra "setting" set to true.
        assertTrue(guide.getBooleanExtra("setting", false));
        setting.findViewById(R.id.setting_contact).performClick();
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
    }

    @Test
    public void withoutABannerIntervalTheBannerIsShownOnce() throws Exception {
        // banner_interval is removed from the shared SdkConfig settings and put back in the
        // finally block, so later tests see it again.
        JSONObject extra = SdkConfig.getInstance().settings.getJSONObject("extra");
        Object interval = extra.remove("banner_interval");
        try {
            SettingActivity setting = settings();
            Field handler = SettingActivity.class.getDeclaredField("handler");
            Field runnable = SettingActivity.class.getDeclaredField("runnableBanner");
            handler.setAccessible(true);
            runnable.setAccessible(true);
            Handler main = (Handler) handler.get(setting);
            Runnable banner = (Runnable) runnable.get(setting);
            // Dropping any posting made during start-up first means hasCallbacks below sees only
            // what run() itself posts.
            main.removeCallbacks(banner);
            banner.run();
            // Without an interval, running the banner task does not post it again.
            assertFalse(main.hasCallbacks(banner));
        } finally {
            extra.put("banner_interval", interval);
        }
    }

    @Test
    public void tipStyleDialogListsTheStylesAndKeepsTheChoice() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_tip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout list = dialog.findViewById(R.id.list);
        // The dialog lists four styles; row 1 is the vibrate style and row 3 the current one.
        assertEquals(4, list.getChildCount());
        assertEquals(app().getString(R.string.tip_vibrate), ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // the current style, sound and vibrate, is marked
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.checkbox).getVisibility());
        list.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // Choosing row 1 closes the dialog and sets both the chosen and the real tip option to 1.
        assertEquals(1, TipMaster.options());
        assertEquals(1, TipMaster.getRealOptions());
    }

    @Test
    public void googleGamesEntriesGoThroughUCenter() {
        SettingActivity setting = settings();
        // nobody is signed in: silent sign-in fails and the sign-in screen is asked for
        assertEquals("login falis", toastAfterClick(setting, R.id.setting_login));
        // The sign-in request is kept so its result can be delivered to the screen later with
        // receiveResult.
        ShadowActivity.IntentForResult signIn = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(327, signIn.requestCode);
        // Without an account, updating the leaderboard and unlocking an achievement both fail with
        // their own toasts.
        assertEquals("set lb fails", toastAfterClick(setting, R.id.setting_update_lb));
        assertEquals("achievement not unlock", toastAfterClick(setting, R.id.setting_unlock_achievement));

        // signing in on the sign-in screen reaches Settings
        GoogleSignIn.signInForTest(new GoogleSignInAccount());
        // Delivering RESULT_OK for the kept sign-in intent, with the test account set, is what
        // completes sign-in on the screen.
        shadowOf(setting).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertEquals("login success", ShadowToast.getTextOfLatestToast());
        assertTrue(AndroidSdk.isLogin());
        assertEquals("achievement unlocked", toastAfterClick(setting, R.id.setting_unlock_achievement));
        // Unlocking records one step for the newbie achievement in AchievementsClient.steps.
        assertEquals(Integer.valueOf(1), AchievementsClient.steps.get("achievement_coloring_newbie"));
        assertEquals("set lb success", toastAfterClick(setting, R.id.setting_update_lb));
        setting.findViewById(R.id.setting_show_lb).performClick();
        // Showing the leaderboard starts a screen for result with request code 329.
        assertEquals(329, shadowOf(setting).getNextStartedActivityForResult().requestCode);
        assertEquals("logout success", toastAfterClick(setting, R.id.setting_logout));
        assertFalse(AndroidSdk.isLogin());
    }

    @Test
    public void vipPricesPurchaseAndRestore() {
        // Prices are recorded as display strings with micro amounts: 1990000 micros is 1.99.
        AndroidSdk.recordSku(MyNoAdActivity.BILL_WEEKLY, "$1.99", 1990000);
        AndroidSdk.recordSku(MyNoAdActivity.BILL_YEARLY, "$19.99", 19990000);
        MyNoAdActivity vip = launch(MyNoAdActivity.class, new Intent(app(), MyNoAdActivity.class));
        // The trial price line is built from the weekly price string.
        assertEquals(app().getString(R.string.trial_price, "$1.99"), ((TextView) vip.findViewById(R.id.trial_price)).getText().toString());
        assertEquals("    $95.0    ", ((TextView) vip.findViewById(R.id.year_price_origin)).getText().toString());

        // the store answers unpaid
        vip.findViewById(R.id.trial).performClick();
        // With no purchase recorded, trial and restore leave the screen open and the paid flag
        // unset.
        vip.findViewById(R.id.restore).performClick();
        idle(100);
        assertFalse(vip.isFinishing());
        assertFalse(PreData.getDB(app(), "paymentsuccess", false));

        // After a monthly purchase is recorded, restore finishes the screen with the bill id as
        // result code and sets the paid flag.
        AndroidSdk.recordPurchase(MyNoAdActivity.BILL_MONTHLY);
        vip.findViewById(R.id.restore).performClick();
        idle(100);
        assertTrue(vip.isFinishing());
        assertEquals(MyNoAdActivity.BILL_MONTHLY, shadowOf(vip).getResultCode());
        assertTrue(PreData.getDB(app(), "paymentsuccess", false));
    }
}

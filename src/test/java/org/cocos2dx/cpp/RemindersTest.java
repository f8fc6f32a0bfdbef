/*
 * Exercises reminders and timed offers. It covers the notice switches and their alarms,
 * VIPNotifyReceiver posting notifications whose content intents open the right screen, and
 * NotifyActivity's alarm screen. It also covers TipMaster's ringer-aware tip style, the gift
 * countdown and the one-day discount, the exit reminder from NoticeService, and the tracking of a
 * cancelled share. Alarms are matched by comparing PendingIntents built by
 * VIPNotifyReceiver.getIntent, notifications are read by id from the shadow NotificationManager,
 * and idle advances the clock that the countdowns read.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import com.android.common.SdkCache;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myactivity.NotificationActivity;
import org.cocos2dx.cpp.myactivity.NotifyActivity;
import org.cocos2dx.cpp.myservice.MyResultReceiver;
import org.cocos2dx.cpp.myservice.NoticeService;
import org.cocos2dx.cpp.myservice.VIPNotifyReceiver;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @After
    public void closeScreens() {
        Robo.destroyAll();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A type counts as scheduled when any alarm's PendingIntent equals the one getIntent builds
     * for that type; the alarm's time plays no part.
     */
    private static boolean scheduled(int type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.operation.equals(VIPNotifyReceiver.getIntent(app(), type))) {
                return true;
            }
        }
        return false;
    }

    private static Notification posted(int id) {
        // Notifications are posted with their type as the id; the result is null when nothing was
        // posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void noticeSwitchesCancelAndScheduleTheirAlarms() {
        NotificationActivity notices = launch(NotificationActivity.class, new Intent(app(), NotificationActivity.class));
        // New-picture notices start switched on with their alarm set, and the row toggles both the
        // switch and the alarm.
        assertTrue(notices.findViewById(R.id.setting_new_picture_iv).isSelected());
        assertTrue(scheduled(NotifyActivity.TYPE_NEW_PICTURE));
        notices.findViewById(R.id.setting_new_picture_it).performClick();
        assertFalse(notices.findViewById(R.id.setting_new_picture_iv).isSelected());
        assertFalse(TipMaster.isNotiNewPicture());
        assertFalse(scheduled(NotifyActivity.TYPE_NEW_PICTURE));
        notices.findViewById(R.id.setting_new_picture_it).performClick();
        assertTrue(scheduled(NotifyActivity.TYPE_NEW_PICTURE));

        // Starting the gift countdown schedules TYPE_SEND_GIFT, and clicking the booster row
        // cancels that alarm.
        TipMaster.startCountDownGiftTime();
        assertTrue(scheduled(NotifyActivity.TYPE_SEND_GIFT));
        notices.findViewById(R.id.setting_booster_it).performClick();
        assertFalse(scheduled(NotifyActivity.TYPE_SEND_GIFT));
    }

    @Test
    public void alarmPostsItsNotificationWhichOpensItsScreen() {
        // EXTRA packs the origin and the name separated by '|', and the notification passes on
        // only the part before the '|' as unfinished_picture.
        new VIPNotifyReceiver().onReceive(app(), new Intent(app(), VIPNotifyReceiver.class).putExtra("TYPE", NotifyActivity.TYPE_UNFINISHED_PICTURE).putExtra("EXTRA", "http://host/pic.ipi|pic"));
        Notification unfinished = posted(NotifyActivity.TYPE_UNFINISHED_PICTURE);
        assertEquals(app().getString(R.string.unfinish_picture), shadowOf(unfinished).getContentTitle().toString());
        Intent open = shadowOf(unfinished.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://host/pic.ipi", open.getStringExtra("unfinished_picture"));

        new VIPNotifyReceiver().onReceive(app(), new Intent(app(), VIPNotifyReceiver.class).putExtra("TYPE", NotifyActivity.TYPE_NEW_PICTURE));
        // New-picture notifications pass the literal "tip" instead of an origin.
        assertEquals("tip", shadowOf(posted(NotifyActivity.TYPE_NEW_PICTURE).contentIntent).getSavedIntent().getStringExtra("unfinished_picture"));
        // the alarm of the next day is set again
        assertTrue(scheduled(NotifyActivity.TYPE_NEW_PICTURE));

        // nothing is posted while its switch is off
        TipMaster.notiBooster(false);
        new VIPNotifyReceiver().onReceive(app(), new Intent(app(), VIPNotifyReceiver.class).putExtra("TYPE", NotifyActivity.TYPE_SEND_GIFT));
        assertNull(posted(NotifyActivity.TYPE_SEND_GIFT));
        TipMaster.notiBooster(true);
        new VIPNotifyReceiver().onReceive(app(), new Intent(app(), VIPNotifyReceiver.class).putExtra("TYPE", NotifyActivity.TYPE_SEND_GIFT));
        assertTrue(shadowOf(posted(NotifyActivity.TYPE_SEND_GIFT).contentIntent).getSavedIntent().getBooleanExtra("receivegift", false));
    }

    @Test
    public void newPictureAlarmScreenPlaysTheTipStyleAndOpensThePicture() {
        // The stored NEW_PICTURE value is a JSON array, and the alarm screen opens the origin of
        // its entry.
        SdkCache.cache().saveObject(NotifyActivity.NEW_PICTURE, "[{\"origin\":\"http://host/new.ipi\",\"preview\":\"http://host/new.png\"}]");
        // Option 1 is a style that vibrates, as the Vibrator check below shows.
        TipMaster.selectOptions(1);
        NotifyActivity alarm = launch(NotifyActivity.class, new Intent(app(), NotifyActivity.class).putExtra(NotifyActivity.EXTRA_TYPE, NotifyActivity.TYPE_NEW_PICTURE));
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        alarm.findViewById(R.id.ok).performClick();
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://host/new.ipi", open.getStringExtra("unfinished_picture"));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void tipStyleFollowsTheRingerMode() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The mapping checked here: option 3 stays 3 in normal ringer mode and becomes 1 in
        // vibrate mode, option 2 becomes 0 in vibrate mode, and silent mode gives 0 even for
        // option 3.
        TipMaster.selectOptions(3);
        assertEquals(3, TipMaster.getRealOptions());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(1, TipMaster.getRealOptions());
        TipMaster.selectOptions(2);
        assertEquals(0, TipMaster.getRealOptions());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        TipMaster.selectOptions(3);
        assertEquals(0, TipMaster.getRealOptions());
    }

    @Test
    public void giftCountsDownAndItsItemsReachTheColouringScreen() throws Exception {
        // the host's clock starts near 0
        idle(1000);
        TipMaster.startCountDownGiftTime();
        // The countdown lasts four hours, 14400 s. An hour later a second start leaves 10800 s,
        // and three hours after that it reads 0 with two gifts waiting.
        assertEquals(4 * 3600, TipMaster.giftTime());
        assertEquals(0, TipMaster.giftCount());
        // a running countdown is not restarted
        idle(3600 * 1000);
        TipMaster.startCountDownGiftTime();
        assertEquals(3 * 3600, TipMaster.giftTime());
        idle(3 * 3600 * 1000);
        assertEquals(0, TipMaster.giftTime());
        assertEquals(2, TipMaster.giftCount());

        launch(AppActivity.class, new Intent(app(), AppActivity.class).putExtra("arraylistitem", Robo.picture("pic0_1")));
        // Opening colouring and letting 4.1 s pass hands the gifts over, which brings the count
        // back to 0.
        idle(4100);
        assertEquals(0, TipMaster.giftCount());
        // the next countdown starts once the gift is taken
        TipMaster.startCountDownGiftTime();
        assertEquals(4 * 3600, TipMaster.giftTime());
    }

    @Test
    public void discountRunsForADayFromTheGuideAndStopsOnPurchase() {
        idle(1000);
        assertFalse(TipMaster.discount());
        TipMaster.guideComplete();
        assertTrue(TipMaster.discount());
        assertTrue(scheduled(NotifyActivity.TYPE_VIP));
        // The discount is still on after 23 h, and elapsedDiscountTime counts seconds since
        // guideComplete: 23*3600 = 82800.
        idle(23 * 3600 * 1000);
        assertTrue(TipMaster.discount());
        assertEquals(23 * 3600, TipMaster.elapsedDiscountTime());
        // A payment ends the discount and cancels its VIP alarm.
        org.cocos2dx.cpp.myactivity.MyBaseActivity.onPaymentSuccess(app(), 2, "test");
        assertFalse(TipMaster.discount());
        assertFalse(scheduled(NotifyActivity.TYPE_VIP));
        // the guide starts it only once
        TipMaster.guideComplete();
        assertFalse(TipMaster.discount());
    }

    @Test
    public void reminderAnHourAfterExit() {
        // The pixelexit flag makes the service post reminder 101 after an hour: nothing at 59
        // minutes, then the notice at 60.
        SpUtil.putBoolean(app(), "pixelexit", true);
        Robolectric.buildService(NoticeService.class).create();
        idle(59 * 60 * 1000);
        assertNull(posted(101));
        idle(60 * 1000);
        // The reminder is posted on NotifyMaster's channel.
        assertEquals(NotifyMaster.CHANNEL_ID, posted(101).getChannelId());
    }

    @Test
    public void cancelledTweetIsCounted() {
        // The tweet composer's cancel broadcast must produce a "track" SdkLog line containing the
        // expected message text.
        new MyResultReceiver().onReceive(app(), new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));
        boolean counted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkLog")) {
            // Only the presence of such a line matters; several matching lines still count as one.
            counted |= item.msg.contains("track") && item.msg.contains("未分享离开");
        }
        assertTrue(counted);
    }
}

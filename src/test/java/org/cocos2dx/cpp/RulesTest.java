/*
 * Exercises the app's rules under Robolectric: catalog loading from the local catalog server or
 * its cache, saved picture progress, the key-value store and its day checks, the full-ad interval
 * gate, the purchase query, ordering on the More screen, design-size scaling, time formatting,
 * consent and small helpers. Screens come from Robo.launch and are destroyed after each test.
 * Catalog loads go through a listener whose single answer is collected in a list and awaited by
 * pumping the main looper.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.MoreActivity;
import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.myactivity.SettingActivity;
import org.cocos2dx.cpp.myadapter.SideGridViewAdapter;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.ImageLoader;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import catalog.CatalogServer;

import static org.cocos2dx.cpp.Robo.app;
import static org.cocos2dx.cpp.Robo.idle;
import static org.cocos2dx.cpp.Robo.launch;
import static org.cocos2dx.cpp.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Runs after every test: restarting the catalog server undoes the CatalogServer.stop() calls
     * in the loader test, so the next test finds it running, and every screen opened through
     * Robo.launch is destroyed.
     */
    @After
    public void closeScreens() throws Exception {
        CatalogServer.start();
        Robo.destroyAll();
    }

    /**
     * One load through a Loader of its own: the groups it gives, or null when it fails.
     */
    private static List<ArrayList<SQLiteData>> load() throws Exception {
        // A new Loader per call keeps this load apart from the shared instance that
        // Loader.loader() returns and that other tests reset by reflection.
        return load(new Loader());
    }

    private static List<ArrayList<SQLiteData>> load(Loader loader) throws Exception {
        // A list rather than a plain local, because the anonymous listener can only touch
        // effectively final locals; it stays empty until the loader answers, and a null entry is a
        // valid answer meaning failure.
        final List<List<ArrayList<SQLiteData>>> result = new ArrayList<>();
        loader.load(new Loader.LoadListener() {
            @Override
            public void onSuccess(ArrayList<ArrayList<SQLiteData>> banners, ArrayList<ArrayList<SQLiteData>> list) {
                result.add(list);
            }

            @Override
            public void onFails() {
                result.add(null);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
        // waitFor polls up to 200 rounds, each idling the main looper 50 ms and sleeping 25 ms,
        // and fails with "timed out" if neither callback has fired by then.
        waitFor(() -> !result.isEmpty());
        // Only the first answer counts; any later callback from the same load would be added but
        // never read.
        return result.get(0);
    }

    @Test
    public void loaderChecksTheVersionFallsBackToTheCacheAndFails() throws Exception {
        // With the server down and nothing cached yet, onFails answers and load() gives null.
        CatalogServer.stop();
        // neither server nor cache
        assertEquals(null, load());

        CatalogServer.start();
        assertEquals(3, load().size());
        // The version reported by the server is stored as an int under "version_", which later
        // loads compare with.
        assertEquals(Integer.parseInt(CatalogServer.VERSION), SpUtil.getInt(app(), "version_", -1));

        // the same version again: the cached data is used, not downloaded anew
        String cached = SdkCache.cache().makeName(Loader.DATA_URL, false);
        String data = new String(Files.readAllBytes(new File(cached).toPath()));
        JSONObject oneGrade = new JSONObject(data);
        // Trimming the cached JSON to its first grade and an empty bannerInfo makes the file
        // distinguishable from the server: a count of 1 can only come from the cache, 3 from a
        // download.
        oneGrade.put("content", new org.json.JSONArray().put(oneGrade.getJSONArray("content").get(0))).put("bannerInfo", new org.json.JSONArray());
        Files.write(new File(cached).toPath(), oneGrade.toString().getBytes());
        assertEquals(1, load().size());

        // a newer version downloads the data
        SpUtil.putInt(app(), "version_", 1);
        // With 1 stored, the server's version counts as newer, so this load downloads and gives 3
        // grades.
        assertEquals(3, load().size());

        // the server gone: the cached copy, with the stored version kept
        CatalogServer.stop();
        // Set again before the offline load, so the check below proves a failed version check
        // leaves the stored value alone.
        SpUtil.putInt(app(), "version_", 1);
        // Three grades here, with the server down, show that the download two steps back rewrote
        // the cache file that had been trimmed to one grade.
        assertEquals(3, load().size());
        assertEquals(1, SpUtil.getInt(app(), "version_", -1));

        // a parse that fails part way (a grade without pictures), then a retry: no group twice
        Loader loader = new Loader();
        // The Loader created just above serves both loads, so the retry runs on whatever state the
        // failed parse left in it.
        JSONObject broken = new JSONObject(data);
        // put(2, ...) replaces the third grade with an empty array, which makes the whole load
        // fail, so load(loader) gives null.
        broken.getJSONArray("content").put(2, new org.json.JSONArray());
        Files.write(new File(cached).toPath(), broken.toString().getBytes());
        assertEquals(null, load(loader));
        Files.write(new File(cached).toPath(), data.getBytes());
        // Exactly 3 groups after the intact data is restored shows that groups read before the
        // failure were not kept and added a second time.
        assertEquals(3, load(loader).size());
    }

    @Test
    public void sqliteDataSavesAndReadsItsProgress() throws Exception {
        JSONObject json = new JSONObject().put("origin", "http://host/a.ipi").put("preview", "http://host/a.png").put("price", "ad").put("size", 576);
        SQLiteData data = new SQLiteData("Cute Pets", json);
        data.setIscomplete(true);
        data.setDrawing(true);
        data.setCompletetime(1234);
        data.setDrawedSize(99);
        data.setPreview("a.png");
        data.setPrice("free");
        data.save();
        // A new SQLiteData built from the same grade and JSON reads back every value saved above,
        // so the saved progress is found from these constructor arguments.
        SQLiteData again = new SQLiteData("Cute Pets", json);
        assertTrue(again.isComplete());
        assertTrue(again.isDrawing());
        assertEquals(1234, again.getCompletetime());
        assertEquals(99, again.getDrawedSize());
        assertEquals("a.png", again.getPreview());
        assertEquals("free", again.getPrice());
        // the grid size is not part of the saved progress
        assertEquals(576, again.getGridSize());
        // Changing only the origin finds no saved progress, so completion falls back to false;
        // json.put mutates the shared object, which nothing uses afterwards.
        assertFalse(new SQLiteData("Cute Pets", json.put("origin", "http://host/b.ipi")).isComplete());
    }

    @Test
    public void preDataStoreAndDayRules() throws Exception {
        // the store answers the default and keeps it
        assertEquals(7, PreData.getDB(app(), "answer", 7));
        assertTrue(PreData.hasDB(app(), "answer"));
        PreData.putDB(app(), "answer", 42);
        assertEquals(42, PreData.getDB(app(), "answer", 7));
        // saveSqLiteData stores a whole picture under a key; reading it back and comparing the
        // origin is enough to tell it is the same picture.
        SQLiteData data = new SQLiteData("New", new JSONObject().put("origin", "dog_576-pixel.ipi"));
        PreData.saveSqLiteData(app(), "userGuideSqLiteData", data);
        assertEquals("dog_576-pixel.ipi", PreData.getSqLiteData(app(), "userGuideSqLiteData").getOrigin());
        // the first name stored is the only one listed
        PreData.addName(app(), "cat", "names");
        assertEquals(java.util.Collections.singletonList("cat"), PreData.getNameList(app(), "names"));

        // isNewDay answers whether the stored day is today, and stores today
        assertFalse(PreData.isNewDay("day", app()));
        // The call just before found no stored day, answered false and stored today, so this
        // second call finds today.
        assertTrue(PreData.isNewDay("day", app()));
        // isNewDay2 agrees with isNewDay on the same key once today is stored.
        assertTrue(PreData.isNewDay2("day", app()));

        // One hour is 3 600 000 ms; the L suffix keeps the product in long arithmetic.
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        // With no "isOneDayTime" stored, isOneDay answers true.
        assertTrue(PreData.isOneDay(app()));
        // A time 23 h back still counts as within one day and 25 h back does not, so the limit
        // lies between them.
        PreData.putDB(app(), "isOneDayTime", now - 23 * hour);
        assertTrue(PreData.isOneDay(app()));
        PreData.putDB(app(), "isOneDayTime", now - 25 * hour);
        assertFalse(PreData.isOneDay(app()));

        // With no "isContinuousDayTime" stored the answer is false; 30 h back passes and 50 h back
        // fails, so the window lies between those two.
        assertFalse(PreData.isContinuousDay(app()));
        PreData.putDB(app(), "isContinuousDayTime", now - 30 * hour);
        assertTrue(PreData.isContinuousDay(app()));
        PreData.putDB(app(), "isContinuousDayTime", now - 50 * hour);
        assertFalse(PreData.isContinuousDay(app()));
    }

    /**
     * Counts log lines under the tag "SdkLog" that start with "no full ad for home"; ShadowLog
     * keeps every entry, so the count grows over a test and each assert compares with the running
     * total.
     */
    private static int fullAdsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkLog")) {
            shown += item.msg.startsWith("no full ad for home") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void fullAdIntervalGateAndPaidSkip() {
        SettingActivity screen = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        long now = System.currentTimeMillis();
        // never shown before: one ad at once, not two
        screen.showFullStart("home", "full_custom_interval");
        assertEquals(1, fullAdsShown());
        // shown 10 s ago: within the 60 s of full_custom_interval
        PreData.putDB(app(), "full_custom_interval", now - 10000);
        screen.showFullStart("home", "full_custom_interval");
        assertEquals(1, fullAdsShown());
        // 61 s back is past the 60 s interval, so a second ad is tried and the stored time moves
        // to now or later.
        PreData.putDB(app(), "full_custom_interval", now - 61000);
        screen.showFullStart("home", "full_custom_interval");
        assertEquals(2, fullAdsShown());
        assertTrue(PreData.getDB(app(), "full_custom_interval", 0L) >= now);
        // -1 skips one turn and resets
        PreData.putDB(app(), "full_custom_interval", -1L);
        screen.showFullStart("home", "full_custom_interval");
        assertEquals(2, fullAdsShown());
        // Reading with default 5 and getting 0 proves a 0 was stored, not that the key was
        // removed.
        assertEquals(0L, PreData.getDB(app(), "full_custom_interval", 5L));
        // paying users see none
        PreData.putDB(app(), "paymentsuccess", true);
        // The time is set past the interval again, so only the paid flag can explain why no new ad
        // is tried.
        PreData.putDB(app(), "full_custom_interval", now - 61000);
        screen.showFullStart("home", "full_custom_interval");
        assertEquals(2, fullAdsShown());
    }

    @Test
    public void purchaseQueryTriesEachBillAndClearsThePaidFlagOnlyAfterAll() {
        PreData.putDB(app(), "paymentsuccess", true);
        // Starting SettingActivity runs the purchase query; with no purchase recorded, the paid
        // flag set just before is cleared and the payment system is marked valid.
        launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        idle(100);
        assertTrue(PreData.getDB(app(), "PaymentSystemValid", false));
        assertFalse(PreData.getDB(app(), "paymentsuccess", true));

        // the last bill asked for is the one bought
        AndroidSdk.recordPurchase(MyNoAdActivity.BILL_YEARLY);
        launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        idle(100);
        assertTrue(PreData.getDB(app(), "paymentsuccess", false));
        // The bought bill id is stored under "bill" in SdkCache; the default 0 would fail this
        // check if nothing had been stored.
        assertEquals(MyNoAdActivity.BILL_YEARLY, SdkCache.cache().getInt("bill", 0));
    }

    @Test
    public void moreScreenPutsCompletedPicturesLast() throws Exception {
        // The shared loader is reset by reflection because MoreActivity reads Loader.loader(),
        // whose flags and lists would otherwise carry over from earlier tests.
        CatalogServer.start();
        Robo.resetLoader();
        // picture() writes the picture's map into the cache; marking it complete and saving gives
        // the loader a completed item, which the test expects in grade 1.
        SQLiteData done = Robo.picture("pic1_0");
        done.setIscomplete(true);
        done.save();
        // The first load fills the shared loader before the screen starts, so the screen finds its
        // data already there.
        load(Loader.loader());
        launch(MoreActivity.class, new Intent(app(), MoreActivity.class).putExtra("IDX", 1));
        // A second load on the shared loader after the screen opened returns its groups; the
        // completed picture must now be last and the first one not complete.
        List<SQLiteData> grade = load(Loader.loader()).get(1);
        assertEquals(done.getOrigin(), grade.get(grade.size() - 1).getOrigin());
        assertFalse(grade.get(0).isComplete());
        // a grade without pictures shows an empty screen
        load(Loader.loader()).get(2).clear();
        // The clear just above only reaches this screen because load() hands back the shared
        // loader's own lists, so grade 2 is empty when the screen for IDX 2 reads it.
        MoreActivity empty = launch(MoreActivity.class, new Intent(app(), MoreActivity.class).putExtra("IDX", 2));
        idle(100);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.more_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void autoUtilsScalesFromTheDesignSize() {
        SettingActivity screen = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        // the host screen is 320 x 470 px
        AutoUtils.setSize(screen, 1080, 1920);
        FrameLayout frame = new FrameLayout(screen);
        TextView text = new TextView(screen);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(108, 192, 0, 0);
        text.setLayoutParams(params);
        text.setPadding(54, 96, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
        frame.addView(text);
        AutoUtils.auto(frame);
        // The x factor is 320 / 1080, so the width 1080 becomes 320, while WRAP_CONTENT, a
        // negative constant, is left as it is.
        assertEquals(320, text.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.getLayoutParams().height);
        assertEquals(32, params.leftMargin);
        // The top margin uses the y factor 470 / 1920: 192 gives 47, and the padding top of 96
        // gives 23.5, expected as 24.
        assertEquals(47, params.topMargin);
        assertEquals(16, text.getPaddingLeft());
        assertEquals(24, text.getPaddingTop());
        // The text size follows the x factor: 54 px × 320 / 1080 = 16 px.
        assertEquals(16f, text.getTextSize(), 0.01f);
    }

    @Test
    public void stringForTime() {
        // Negative seconds give "00:00"; 65 s is 1 min 5 s, "01:05".
        assertEquals("00:00", Tools.stringForTime(-1));
        assertEquals("01:05", Tools.stringForTime(65));
        assertEquals("59:59", Tools.stringForTime(3599));
        // 3725 s is 1 h 2 min 5 s; with an hour part the hours are not padded, so "1:02:05", while
        // 3599 s still fits "59:59".
        assertEquals("1:02:05", Tools.stringForTime(3725));
    }

    @Test
    public void consentIsAskedAndStoredWhereItApplies() {
        SettingActivity screen = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        idle(100);
        // outside the EEA: no consent needed, and the answer is stored
        assertFalse(AndroidSdk.hasGDPR());
        assertFalse(SdkCache.cache().getBoolean("__EEA_REQUIRE__", true));
        assertFalse(SdkCache.cache().getBoolean("__EEA__", true));
        // asked anew, the form cannot be shown here
        AndroidSdk.resetGDPR();
        idle(100);
        assertEquals("Consent form unavailable", ShadowToast.getTextOfLatestToast());
        // A failed consent form leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void helpersWorkAsTheirCallersCallThem() throws Exception {
        SettingActivity screen = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        ImageView image = new ImageView(screen);
        String url = "http://127.0.0.1:18765/pictures/pic0_0.png";
        ImageLoader.loader().load(url, image, R.mipmap.challenge_null);
        // ImageLoader downloads the preview off the main thread; the wait ends once the URL's file
        // is in SdkCache.
        waitFor(() -> SdkCache.cache().has(url, false));
        // getResource maps a name to its mipmap id, and answers 0 for a name with no such
        // resource.
        assertEquals(R.mipmap.on, Tools.getResource("on"));
        assertEquals(0, Tools.getResource("cute_emoji"));

        // An int 1 stored under "Cute Pets" makes that grade's row show its complete icon, and
        // "grade" names the grade last played, whose row shows the last-play marker.
        SpUtil.putInt(app(), "Cute Pets", 1);
        SpUtil.putString(app(), "grade", "World Cup");
        SideGridViewAdapter adapter = new SideGridViewAdapter(screen, new String[]{"Cute Pets", "World Cup"});
        GridView grid = new GridView(screen);
        TextView label = adapter.getView(0, null, grid).findViewById(R.id.side_gridview_tv);
        // The label shows only the first word of the grade name, "Cute" for "Cute Pets".
        assertEquals("Cute", label.getText().toString());
        assertEquals(android.view.View.VISIBLE, adapter.getView(0, null, grid).findViewById(R.id.gridview_iv_complete).getVisibility());
        assertEquals(android.view.View.VISIBLE, adapter.getView(1, null, grid).findViewById(R.id.last_play).getVisibility());
        assertNotNull(screen);
    }
}

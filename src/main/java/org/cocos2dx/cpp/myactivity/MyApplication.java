/*
 * Application object that sets up the SDKs and storage when the process starts and keeps app-wide
 * state. onCreate initializes AndroidSdk, MMKV, TipMaster, NotifyMaster and Twitter. It also
 * installs a launcher shortcut once, records launch times and turns three numbers from the SDK's
 * extra JSON into stored flags. A static ad listener counts ad shows and clicks in SdkCache and
 * tracks each count as an event. A static activity list lets a screen finish the others through
 * clearActivity.
 */
package org.cocos2dx.cpp.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.client.AdEventListener;
import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.our.R;
import com.tencent.mmkv.MMKV;
import com.twitter.sdk.android.core.Twitter;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.cpp.NotifyMaster;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    public static final String firstLaunchTime = "APP_FIRST_LAUNCH_TIME";
    public static MyApplication _instance = null;        //单例引用
    private static Context context;
    public static String SAVEPATH;

    public static String thisVersionLaunchTime() {
        // One key per version code: versionCode 12 gives "APP_THIS_VERSION_12", so each upgrade
        // records its own first launch time.
        return "APP_THIS_VERSION_" + SdkEnv.env().versionCode;
    }

    public static AdEventListener adEventListener = new AdEventListener() {

        // -1 marks a count not yet read from SdkCache in this process, so each counter loads
        // lazily on first use.
        int vcount = -1;
        int fcount = -1;
        int vclick = -1, fclick = -1;

        private HashMap<String, Object> dummyObj = new HashMap<>();

        @Override
        public void onAdShow(String placementId, String creativityId, int adCategory) {
            super.onAdShow(placementId, creativityId, adCategory);
            // Category 2 is counted as video, and every other category goes to the interstitial
            // counters.
            if (adCategory == 2) {//video
                vcount = increment("videoshow_", vcount);
            } else {//inter
                fcount = increment("intershow_", fcount);
            }
        }

        // Returns the new count, which the caller stores back in its field. Example: with 4 stored
        // under "videoshow_", the first video show reads 4, saves 5 and tracks "videoshow_5".
        private int increment(String prefix, int init) {
            if (init == -1) {
                init = SdkCache.cache().getInt(prefix, 0);
            }
            init++;
            SdkCache.cache().saveObject(prefix, init);
            AndroidSdk.track(prefix + init, dummyObj);
            return init;
        }

        @Override
        public void onAdClicked(String placementId, String creativityId, int adCategory) {
            super.onAdClicked(placementId, creativityId, adCategory);
            if (adCategory == 2) {
                //视频点击
                vclick = increment("videoclick_", vclick);
            } else {
                //全屏点击
                fclick = increment("interclick_", fclick);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AndroidSdk.onCreate(this);

        MMKV.initialize(this);
        boolean isInstallShortcut = PreData.getDB(this, "isInstallShortcut", false);
        // The flag is written before the broadcast, so the shortcut is requested only on a launch
        // with no stored flag, even if the launcher ignores it.
        if (!isInstallShortcut) {
            PreData.putDB(this, "isInstallShortcut", true);
            addShortcut();
        }
        // Static and assigned only here, so it stays null until this onCreate has run.
        SAVEPATH = this.getFilesDir().getPath() + "/.pixelart/";
        String key = thisVersionLaunchTime();
        // Saved only when absent, so the value keeps the time of this version's first launch.
        // firstLaunchTime below likewise keeps the very first launch.
        if (!SdkCache.cache().hasObject(key)) {
            SdkCache.cache().saveObject(key, System.currentTimeMillis());
        }

        if (!SdkCache.cache().hasObject(firstLaunchTime)) {
            SdkCache.cache().saveObject(firstLaunchTime, System.currentTimeMillis());
        }
        TipMaster.init();
        NotifyMaster.onCreate(this);

        // Each of the three fields is parsed in its own try block. A missing key leaves only that
        // flag as previously stored, and the log line's read also counts. Text that is not valid
        // JSON fails all three.
        String s = AndroidSdk.getExtraData();
        SharedPreferences preferences = getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Log.e("chfq", "=====getVersionCode()====" + getVersionCode() + "========" + new JSONObject(s).getInt("version"));
            // Example: installed version 20 with remote "version" 21 sets isAppUpdate true, while
            // 20 or lower sets it false. commit writes synchronously.
            if (getVersionCode() < new JSONObject(s).getLong("version"))
                editor.putBoolean("isAppUpdate", true).commit();
            else
                editor.putBoolean("isAppUpdate", false).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Log.e("chfq", "========" + new JSONObject(s).getInt("material"));
            // Only exactly 1 sets the flag true, and 0 or any other number sets it false.
            // guide_iap below follows the same rule.
            if (new JSONObject(s).getLong("material") == 1) {
                SpUtil.putBoolean(this, "material", true);
            } else {
                SpUtil.putBoolean(this, "material", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (new JSONObject(s).getLong("guide_iap") == 1) {
                PreData.putDB(this,"guide_iap",true);
            } else {
                PreData.putDB(this,"guide_iap",false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Twitter.initialize(this);

    }

    public int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        int versionCode = 0;
        try {
            // Falls back to 0 when the package lookup fails, so any positive remote version then
            // counts as an update.
            versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取单例
     */
    public static MyApplication getInstance() {
        if (_instance == null) {
            // Double-checked under the class lock so concurrent first calls build one object. The
            // activity list is static, so every instance shares it.
            synchronized (MyApplication.class) {
                if (_instance == null) {
                    _instance = new MyApplication();
                }
            }
        }
        return _instance;
    }

    /**
     * addActivity and removeActivity keep each activity in this list at most once.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * The given activity is dropped from the list and left running, while every other tracked
     * activity is finished. Finished entries stay listed until they are removed.
     */
    public void clearActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        for (Activity ac : activities) {
            ac.finish();
        }
    }

    public static Context getContext() {
        return context;
    }

    /***
     * 添加桌面快捷方式
     *
     */
    public void addShortcut() {
        // Legacy launcher broadcast: launchers that do not handle this action ignore it, and no
        // result comes back.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        // 应用名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        // 创建快捷方式图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), com.pixelArt.org.R.mipmap.ic_launcher);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 设置关联程序
        Intent launcherIntent = new Intent(getApplicationContext(), LoadingActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        sendBroadcast(addShortcutIntent);
    }

}

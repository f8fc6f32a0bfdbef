/*
 * Fetches the picture catalogue once per process and hands it to any number of waiting listeners.
 * load first requests a version document. When that version equals the one saved in SpUtil, or is
 * -1, the data already cached by SdkCache is parsed; otherwise the data url is fetched first.
 * onLoadSuccess groups pictures by grade into resultList, picks banner groups into bannerList and
 * notifies the queued listeners. Failures go to onLoadFailure, which retries the parse on cached
 * data before reporting failure; the loaded, fails and loading flags decide whether a later load
 * answers at once, queues or starts over.
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.json.JSONArray;
import org.json.JSONObject;

public class Loader {
    public static final String VERSION_URL = "https://api.pixelcolor.example/Api/getVersion?type=pixel2&lang=en", DATA_URL = "https://api.pixelcolor.example/Api/data?type=pixel2&lang=en";
    private static final Loader LOADER = new Loader();
    private volatile boolean fails;
    private volatile boolean loaded;
    private volatile boolean loading;

    private final LinkedBlockingQueue<LoadListener> listeners = new LinkedBlockingQueue<>();
    private ArrayList<ArrayList<SQLiteData>> resultList = new ArrayList<>();
    private ArrayList<ArrayList<SQLiteData>> bannerList = new ArrayList<>();
    /**
     * Grade name to the index of its content group, filled while parsing.
     */
    private HashMap<String, Integer> gradeIdx = new HashMap<>();
    private final Object LOCKER = new Object();

    public static Loader loader() {
        return LOADER;
    }

    /**
     * Only grades seen in a parse have an entry; for any other grade get returns null and unboxing
     * it throws NullPointerException.
     */
    public int gradeIdx(String grade) {
        return gradeIdx.get(grade);
    }

    public void load(LoadListener listener) {
        synchronized (LOCKER) {
            // After a successful parse the listener is answered synchronously on the caller's
            // thread with the shared lists; after a failure (fails true, loading false) the next
            // call starts a new load.
            if (loaded && !fails) {
                listener.onSuccess(bannerList, resultList);
            } else if (loading) {
                listeners.offer(listener);
            } else {
                loading = true;
                listeners.offer(listener);
                //get version
                SdkCache.cache().requestUrl(1, VERSION_URL, false, new SdkCache.CacheCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        try {
                            String json = SdkCache.cache().readText(VERSION_URL, false, false);
                            JSONObject data = new JSONObject(json);
                            final int version = Integer.parseInt(data.getString("version"));
                            Context context = SdkEnv.context();
                            // The saved version defaults to -1, so a first run with no saved
                            // version downloads the data unless the server also reports -1.
                            if (SpUtil.getInt(context, "version_", -1) == version || version == -1) {
                                onLoadSuccess(version);
                            } else {
                                SdkCache.cache().requestUrl(2, DATA_URL, false, new SdkCache.CacheCallback() {
                                    @Override
                                    public void onSuccess(int i, String s) {
                                        try {
                                            onLoadSuccess(version);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            //fall back to the cached data
                                            onFailure(i);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int i) {
                                        onLoadFailure();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing or non-numeric version, or a failed parse of the cached
                            // data, goes to the failure path, which tries the cached data once
                            // more.
                            onFailure(i);
                        }
                    }

                    @Override
                    public void onFailure(int i) {
                        onLoadFailure();
                    }
                });
            }

        }
    }

    private void onLoadSuccess(int version) throws Exception {
        String text = SdkCache.cache().readText(DATA_URL, false, false);
        JSONObject data = new JSONObject(text);

        JSONArray contentArray = data.getJSONArray("content");
        JSONArray newPictureArray = contentArray.getJSONArray(0);
        SdkCache.cache().saveObject("NOTIFY_NEW_PICTURE", newPictureArray.toString());

        JSONArray bannerContentArray = data.getJSONArray("bannerInfo");
        String gradeStr = data.getString("grade");
        // grades[i] names content group i, so the comma list needs at least as many entries as
        // content has groups; otherwise the index throws and the load falls to the failure path.
        String[] grades = gradeStr.split(",");
        // A fallback or retry parses again, so the groups of an earlier, failed parse are dropped.
        resultList.clear();
        bannerList.clear();

        for (int i = 0; i < contentArray.length(); i++) {
            JSONArray contentItem = contentArray.getJSONArray(i);
            gradeIdx.put(grades[i], i);

            ArrayList<Object> al1 = new ArrayList<>();
            ArrayList<Object> al2 = new ArrayList<>();
            ArrayList<SQLiteData> al3 = new ArrayList<>();
            for (int j = 1; j <= contentItem.length(); j++) {
                JSONObject pictureData = contentItem.getJSONObject(j - 1);
                SQLiteData sqLiteData = new SQLiteData(grades[i], pictureData);
                al3.add(sqLiteData);
            }
            resultList.add(al3);
        }
        // Banner entry k belongs to content group k: its background image and color are copied
        // onto the first picture of that group, so group k must exist and be non-empty.
        for (int k = 0; k < bannerContentArray.length(); k++) {
            SQLiteData bannerSQLiteData = new SQLiteData(grades[k], bannerContentArray.getJSONObject(k));
            ArrayList<SQLiteData> sqLiteDataList = resultList.get(k);
            SQLiteData sqLiteData = sqLiteDataList.get(0);
            sqLiteData.setTopBGImg(bannerSQLiteData.getTopBGImg());
            sqLiteData.setBGColor(bannerSQLiteData.getBGColor());
            // A group is listed as a banner when its banner info is "banner" or "all".
            if ("banner".equals(bannerSQLiteData.getBInfo()) || "all".equals(bannerSQLiteData.getBInfo())) {
                bannerList.add(sqLiteDataList);
            }
        }

        Context context = SdkEnv.context();
        SpUtil.putBoolean(context, "urljsondata", true);
        PreData.putDB(context, "isDataNew", true);
        PreData.putDB(context, "isDataNewFlag", false);

        // The flags are set before notifying, so a load call that gets LOCKER after this point
        // sees loaded and answers at once.
        loaded = true;
        fails = false;
        loading = false;
        synchronized (LOCKER) {
            for (LoadListener listener : listeners)
                if (listener.isValid())
                    listener.onSuccess(bannerList, resultList);
            listeners.clear();
        }
        // Only a positive version is saved, so the fallback parse (version 0) records none and the
        // next process start downloads again.
        if (version > 0)
            SpUtil.putInt(SdkEnv.context(), "version_", version);
    }

    /**
     * Falls back to the cached data; notifies the listeners of failure if that fails too.
     */
    private void onLoadFailure() {
        try {
            onLoadSuccess(0);
        } catch (Exception e) {
            e.printStackTrace();

            loaded = true;
            // loaded with fails set keeps later load calls from answering with data and lets them
            // start a new attempt.
            fails = true;
            loading = false;
            synchronized (LOCKER) {
                for (LoadListener listener : listeners)
                    if (listener.isValid())
                        listener.onFails();
                listeners.clear();
            }
        }
    }

    /**
     * isValid is checked at notification time, so a queued listener can decline a result that
     * arrives after it stopped caring.
     */
    public interface LoadListener {
        void onSuccess(ArrayList<ArrayList<SQLiteData>> bannerList, ArrayList<ArrayList<SQLiteData>> list);

        void onFails();

        boolean isValid();
    }
}

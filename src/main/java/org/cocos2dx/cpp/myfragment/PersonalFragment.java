/*
 * Builds the personal page: a header with avatar, name and a counting number, and a list of up to
 * two groups of pictures, in progress and finished. Whenever the page turns visible and no load
 * has run since the view was built or last paused, or the "cameraJsonDelete" flag is set, Loader
 * results are passed on the UI thread through migrate, setGridView and setRanking in that order.
 * migrate copies progress from older SQLite tables into the loader items once, then rebuilds the
 * shared arrayList; setGridView adds the guide item and camera entries, refreshes the adapter and
 * starts the count; setRanking fills the header from the SDK login.
 */
package org.cocos2dx.cpp.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.cpp.myactivity.RankingActivity;
import org.cocos2dx.cpp.myadapter.ListViewAdapter3;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.mysqlite.SqliteBase;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:点击个人中心  显示的界面
 */
public class PersonalFragment extends ViewPagerFragment {
    private TextView login;
    private TextView latticesize;
    private boolean isOnLoad;
    private ImageView facebook_icon;
    private ListView personal_listview;
    private ListViewAdapter3 mListViewAdapter;
    /**
     * Groups shown by the list adapter; after migrate, with two groups index 0 holds in-progress
     * items and index 1 finished ones, but a single group can be of either kind.
     */
    private ArrayList<ArrayList<SQLiteData>> arrayList = new ArrayList<>();
    private Handler handler;
    private boolean onPause;
    /**
     * Target for the header count, read from the stored "rankingSize".
     */
    private int allSize;
    /**
     * Picks the url_* or local_* tables and is passed to the adapter; it is read from its
     * preference only while migration runs, otherwise it keeps false.
     */
    private boolean urljsondata;
    /**
     * Written by the counting thread and read later by UI-thread runnables, so a label may show a
     * newer step than the one that posted it.
     */
    private int finalI;
    /**
     * Shown only when the list has no groups.
     */
    private LinearLayout personal_full;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        }

        // The header is inflated on every onCreateView and replaces the one a kept list view
        // already holds.
        View view = inflater.inflate(R.layout.personal_top, null);
        personal_full = rootView.findViewById(R.id.personal_full);
        handler = new Handler();
        personal_listview = rootView.findViewById(R.id.personal_listview);
        if (facebook_icon != null) personal_listview.removeHeaderView((View) facebook_icon.getParent());
        personal_listview.addHeaderView(view);
        facebook_icon = view.findViewById(R.id.facebook_icon);
        latticesize = view.findViewById(R.id.latticesize);
        login = view.findViewById(R.id.login);
        // Cleared so the next visibility after a rebuilt view loads the list again.
        isOnLoad = false;
        facebook_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RankingActivity.class);
                // Started through the activity with request code 3002, so the result reaches the
                // activity's onActivityResult, not this fragment.
                getActivity().startActivityForResult(intent, 3002);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RankingActivity.class);
                getActivity().startActivityForResult(intent, 3002);
            }
        });
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            MyTracker.sendEvent("页面统计", "个人中心", "", 1L);
            // The delete flag is reset before loading so one signal causes one reload.
            if (!isOnLoad||SpUtil.getBoolean(this.getContext(), "cameraJsonDelete", false)) {
                SpUtil.putBoolean(this.getContext(), "cameraJsonDelete", false);
                isOnLoad = true;
                Loader.loader().load(new Loader.LoadListener() {
                    @Override
                    public void onSuccess(final ArrayList<ArrayList<SQLiteData>> list,
                                          final ArrayList<ArrayList<SQLiteData>> results) {
                        // Loader results arrive off the UI thread; migration and view updates are
                        // moved onto it. An already loaded Loader answers without isValid, so a
                        // detached fragment stops here.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // migrate must run first because setGridView reads the arrayList
                                // it rebuilds.
                                migrate(results);
                                setGridView();
                                setRanking(false);
                            }
                        });
                    }

                    @Override
                    public boolean isValid() {
                        return getActivity() != null;
                    }

                    @Override
                    public void onFails() {

                    }
                });
            }

        }
    }

    /**
     * Runs the one-time progress copy guarded by the "_migrated_" flag, then regroups the loader
     * results into arrayList.
     */
    private void migrate(ArrayList<ArrayList<SQLiteData>> results) {
        boolean migrated = PreData.getDB(SdkEnv.context(), "_migrated_", false);
        if (!migrated) {
            SqliteBase sqliteBase = new SqliteBase(SdkEnv.context());
            urljsondata = SpUtil.getBoolean(this.getContext(), "urljsondata", false);
            // Each source runs two queries split on the iscomplete column; the url tables also
            // leave out grade 'New'.
            if (urljsondata) {
                try {
                    arrayList = sqliteBase.queryPersonalList("select url_tb.grade,url_tb.BInfo ,url_tb.topBGImg ,url_tb.BGColor ,url_tb.content,url_content_tb.preview,url_content_tb.oldpreview,url_content_tb.origin,url_content_tb.price,url_content_tb.iscomplete,url_content_tb.oldcompletetime,url_content_tb.completetime from url_tb LEFT JOIN url_content_tb ON url_tb.content = url_content_tb.content where url_content_tb.iscomplete !='1' and url_content_tb.iscomplete !='2' and url_tb.grade != 'New'", "select url_tb.grade,url_tb.BInfo ,url_tb.topBGImg ,url_tb.BGColor ,url_tb.content,url_content_tb.preview,url_content_tb.oldpreview,url_content_tb.origin,url_content_tb.price,url_content_tb.iscomplete,url_content_tb.oldcompletetime,url_content_tb.completetime from url_tb LEFT JOIN url_content_tb ON url_tb.content = url_content_tb.content where url_content_tb.iscomplete ='2' and url_tb.grade != 'New'");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    arrayList = sqliteBase.queryPersonalList("select local_tb.grade,local_tb.BInfo ,local_tb.topBGImg ,local_tb.BGColor ,local_tb.content,local_content_tb.preview,local_content_tb.oldpreview,local_content_tb.origin,local_content_tb.price,local_content_tb.iscomplete,local_content_tb.oldcompletetime,local_content_tb.completetime from local_tb LEFT JOIN local_content_tb ON local_tb.content = local_content_tb.content where local_content_tb.iscomplete !='1'", "select local_tb.grade,local_tb.BInfo ,local_tb.topBGImg ,local_tb.BGColor ,local_tb.content,local_content_tb.preview,local_content_tb.oldpreview,local_content_tb.origin,local_content_tb.price,local_content_tb.iscomplete,local_content_tb.oldcompletetime,local_content_tb.completetime from local_tb LEFT JOIN local_content_tb ON local_tb.content = local_content_tb.content where local_content_tb.iscomplete ='2'");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
            // If the query threw, arrayList keeps its earlier contents and those are used instead.
            if (arrayList != null) {
                // Keyed by origin, so a later row with the same origin replaces an earlier one;
                // only drawing or finished rows count.
                HashMap<String, SQLiteData> dataset = new HashMap<>();
                for (ArrayList<SQLiteData> list : arrayList) {
                    for (SQLiteData sqLiteData : list) {
                        if (sqLiteData.isComplete() || sqLiteData.isDrawing()) {
                            dataset.put(sqLiteData.getOrigin(), sqLiteData);
                        }
                    }
                }

                // Loader items with a matching origin take the old drawing flag, completion time
                // and complete state and are saved.
                for (ArrayList<SQLiteData> list : results) {
                    for (SQLiteData sqLiteData : list) {
                        final String origin = sqLiteData.getOrigin();
                        if (!dataset.containsKey(origin)) continue;
                        final SQLiteData data = dataset.get(origin);

                        sqLiteData.setDrawing(data.isDrawing());
                        sqLiteData.setCompletetime(data.getCompletetime());
                        sqLiteData.setIscomplete(data.isComplete());
                        sqLiteData.save();
                    }
                }
                dataset.clear();
            }
            sqliteBase.closeDb();
            // The flag is stored even when the query failed, so the copy is not tried again.
            PreData.putDB(SdkEnv.context(), "_migrated_", true);
            arrayList.clear();
        }
        ArrayList<SQLiteData> drawing = new ArrayList<>();    //正在作画
        ArrayList<SQLiteData> complete = new ArrayList<>(); //已完成的
        // Starts at 1, so the first loader group is never shown here.
        for (int i = 1; i < results.size(); i++) {
            ArrayList<SQLiteData> datas = results.get(i);
            for (SQLiteData sqLiteData : datas) {
                // An item that is both drawing and finished goes only to the drawing group.
                if (sqLiteData.isDrawing()) {
                    drawing.add(sqLiteData);
                } else if (sqLiteData.isComplete()) {
                    complete.add(sqLiteData);
                }
            }
        }
        Comparator<SQLiteData> comparator = new Comparator<SQLiteData>() {
            @Override
            public int compare(SQLiteData o1, SQLiteData o2) {
                // Sorts by newest completion time first; equal times compare as equal.
                return o1.getCompletetime() < o2.getCompletetime() ? 1 : o1.getCompletetime() > o2.getCompletetime() ? -1 : 0;
            }
        };
        // Rebuilt in place with empty groups left out, so with nothing in progress the finished
        // group sits at index 0.
        arrayList.clear();
        if (drawing.size() > 0) {
            Collections.sort(drawing, comparator);
            arrayList.add(drawing);  //将正在作画放到第一条
        }
        if (complete.size() > 0) {
            Collections.sort(complete, comparator);
            arrayList.add(complete);   //将已经完成的放到第二条
        }
    }

    private void setGridView() {
        // The saved guide item is placed by completion state: no groups gives a new one, one group
        // takes it when kinds match or gains a new group before it (unfinished) or after it
        // (finished), and two groups means index 0 unfinished, index 1 finished. Example: [[X
        // finished]] plus an unfinished guide gives [[guide],[X]].
        SQLiteData sqLiteData = PreData.getSqLiteData(getContext(), "userGuideSqLiteData");
        if (sqLiteData != null) {
            boolean p = sqLiteData.isComplete();
            Log.e("chfq", "====o==" + sqLiteData.getOrigin() + "=====p=====" + p);
            if (arrayList.size() == 0) {
                ArrayList<SQLiteData> list = new ArrayList<>();
                list.add(sqLiteData);
                arrayList.add(list);
            } else if (arrayList.size() == 1) {
                // With one group, its first item decides whether it is the in-progress or the
                // finished group.
                if (arrayList.get(0).get(0).isComplete()) {
                    if (sqLiteData.isComplete()) {
                        arrayList.get(0).add(sqLiteData);
                    } else {
                        ArrayList<SQLiteData> list = new ArrayList<>();
                        list.add(sqLiteData);
                        arrayList.add(0, list);
                    }
                } else {
                    if (!sqLiteData.isComplete()) {
                        arrayList.get(0).add(sqLiteData);
                    } else {
                        ArrayList<SQLiteData> list = new ArrayList<>();
                        list.add(sqLiteData);
                        arrayList.add(list);
                    }
                }
            } else {
                if (sqLiteData.isComplete()) {
                    arrayList.get(1).add(sqLiteData);
                } else {
                    arrayList.get(0).add(sqLiteData);
                }
            }
        }
        // Each camera entry is placed by the same rule as the guide item.
        String json = SpUtil.getString(this.getContext(), "cameraJson", null);
        if (json != null) {
            try {
                JSONArray URLs = new JSONArray(json);
                for (int i = 0; i < URLs.length(); i++) {
                    JSONObject jsonObject = URLs.optJSONObject(i);
                    SQLiteData data = new SQLiteData("camera", jsonObject);
                    if (arrayList.size() == 0) {
                        ArrayList<SQLiteData> list = new ArrayList<>();
                        list.add(data);
                        arrayList.add(list);
                    } else if (arrayList.size() == 1) {
                        if (arrayList.get(0).get(0).isComplete()) {
                            if (data.isComplete()) {
                                arrayList.get(0).add(data);
                            } else {
                                ArrayList<SQLiteData> list = new ArrayList<>();
                                list.add(data);
                                arrayList.add(0, list);
                            }
                        } else {
                            if (!data.isComplete()) {
                                arrayList.get(0).add(data);
                            } else {
                                ArrayList<SQLiteData> list = new ArrayList<>();
                                list.add(data);
                                arrayList.add(list);
                            }
                        }
                    } else {
                        if (data.isComplete()) {
                            arrayList.get(1).add(data);
                        } else {
                            arrayList.get(0).add(data);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error, entries read so far stay placed, and the stored string gets a
                // closing "]" appended and saved, so an array missing its final bracket parses on
                // the next load.
                StringBuilder jsonCamera = new StringBuilder();
                jsonCamera.append(json).append("]");
                SpUtil.putString(this.getContext(), "cameraJson", jsonCamera.toString());
            }
        }

        // The two branches differ only in the empty-state panel; the adapter is made once and
        // later given the rebuilt groups.
        if (arrayList != null && arrayList.size() > 0) {
            personal_full.setVisibility(View.GONE);
            if (mListViewAdapter == null) {
                mListViewAdapter = new ListViewAdapter3(arrayList, getContext(), urljsondata);
                personal_listview.setAdapter(mListViewAdapter);
            } else {
                mListViewAdapter.notifyListViewAdapter(arrayList);
            }
        } else {
            personal_full.setVisibility(View.VISIBLE);
            if (mListViewAdapter == null) {
                mListViewAdapter = new ListViewAdapter3(arrayList, getContext(), urljsondata);
                personal_listview.setAdapter(mListViewAdapter);
            } else {
                mListViewAdapter.notifyListViewAdapter(arrayList);
            }
        }

        // Both branches read the same "rankingSize" key into allSize, default 0.
        if (urljsondata) {
            allSize = SpUtil.getInt(this.getContext(), "rankingSize", 0);
            if (allSize == 0 && !SpUtil.getBoolean(this.getContext(), "isFristRankingUrl", true)) {
                if (allSize > 0) {
                    SpUtil.putInt(this.getContext(), "rankingSize", allSize);
                    SpUtil.putBoolean(this.getContext(), "urlRankingScore", true);
                }
            }
        } else {
            allSize = SpUtil.getInt(this.getContext(), "rankingSize", 0);
            if (allSize == 0 && !SpUtil.getBoolean(this.getContext(), "isFristRankingLocal", true)) {
                if (allSize > 0) {
                    SpUtil.putInt(this.getContext(), "rankingSize", allSize);
                    SpUtil.putBoolean(this.getContext(), "urlRankingScore", true);
                }
            }
        }
        Log.e("chfq", "====allSize====" + allSize);
        // Counts the header up to allSize on a background thread in steps of max(1, allSize/15),
        // sleeping 90 ms first and 10 ms less each step down to 30 ms; a new thread starts on
        // every call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sleepTime = 100;
                for (int i = 0; i <= allSize; i = i + Math.max(1, allSize / 15)) {
                    // When one more step would pass allSize, the target itself is shown so the
                    // count ends on it. Example: allSize 50, step 3, at i=48 since 51 > 50 it
                    // shows 50. With allSize 0 the loop runs once and shows 0.
                    if (((allSize / 15) + i) > allSize) {
                        finalI = allSize;
                    } else {
                        finalI = i;
                    }
                    sleepTime -= 10;
                    if (sleepTime < 30) {
                        sleepTime = 30;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked on every step because the fragment can detach while the thread runs.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                latticesize.setText(String.valueOf(finalI));
                            }
                        });
                    }

                }
            }
        }).start();
    }


    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
        // Cleared so the visibility call in onResume loads again.
        isOnLoad=false;

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("chfq", "==个人中心onResume==");
        if (onPause) {
            onPause = false;
        }
        // Called on every resume whatever the user-visible hint, so each return to the page
        // reloads it.
        onFragmentVisibleChange(true);
    }

    /**
     * Fills the header from the logged-in SDK profile, or shows the default icon; updata is passed
     * on to the image loader.
     */
    private void setRanking(boolean updata) {
        if (AndroidSdk.isLogin()) {
            String json = AndroidSdk.me();
            String name = null;
            String avatar = null;
            try {
                // getString throws on a missing key, so a missing "picture" leaves avatar null and
                // only the default icon is shown.
                JSONObject jsonObject = new JSONObject(json);
                name = jsonObject.getString("name");
                avatar = jsonObject.getString("picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (avatar != null) {
                // The picture value is loaded as a local file when a file exists at that path,
                // otherwise as a network address.
                File file = new File(avatar);
                if (file.exists()) {
                    if (getContext() != null) {
                        PicassoUtils.localFile(getContext(), avatar, R.mipmap.facebook_icon, facebook_icon, updata);
                    }
                } else {
                    PicassoUtils.networkFile4(getContext(), avatar, R.mipmap.facebook_icon, facebook_icon, updata);
                }
                // The name is set only when a picture value is present.
                login.setText(name);
            } else {
                PicassoUtils.loadResources(getContext(), R.mipmap.facebook_icon, facebook_icon);

            }
        } else {
            PicassoUtils.loadResources(getContext(), R.mipmap.facebook_icon, facebook_icon);
        }
    }

    public void upDataRanking(){
        // Skips when the fragment is detached.
        if(getContext()!=null) {
            setRanking(true);
        }
    }







}

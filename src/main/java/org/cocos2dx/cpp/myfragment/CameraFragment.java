/*
 * Shows camera entries, kept as a JSON array in the "cameraJson" preference, in a three-column
 * grid. The view is built in onCreateView, but the list is first filled only when the base class
 * reports the fragment visible, and is filled again on each resume that follows a pause. Every
 * fill parses the JSON into SQLiteData items tagged "camera", orders them with sortArrayList and
 * either creates the adapter or hands the new list to it. A missing preference yields an empty
 * grid.
 */
package org.cocos2dx.cpp.myfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pixelArt.org.R;

import java.util.ArrayList;

import org.cocos2dx.cpp.myadapter.CameraRecyclerViewAdapter;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFragment extends ViewPagerFragment {
    private ArrayList<ArrayList<SQLiteData>> arrayList;
    private RecyclerView cameraRecyclerView;
    private CameraRecyclerViewAdapter adapter;
    /**
     * Set by the first visible load; cleared in onCreateView so a rebuilt view loads again when it
     * is next shown.
     */
    private boolean isOnLoad;
    /**
     * Lets onResume reload only after a real pause, not on the first resume.
     */
    private boolean onPause;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView outlives view destruction, so the layout is inflated once and reused; the
        // lookups below still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        }
        cameraRecyclerView = rootView.findViewById(R.id.cameraRecyclerView);

        isOnLoad = false;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                3);
        cameraRecyclerView.setNestedScrollingEnabled(false);
        cameraRecyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            MyTracker.sendEvent("页面统计", "拍照", "", 1L);

            if (!isOnLoad) {
                isOnLoad = true;
                setGridView();
            }
        }
    }


    private void setGridView() {
        // A null default separates a never-saved list from a saved array; both paths end with an
        // adapter in place.
        String json = SpUtil.getString(this.getContext(), "cameraJson", null);
        if (json != null) {
            ArrayList<SQLiteData> list = new ArrayList<SQLiteData>();
            try {
                JSONArray URLs = new JSONArray(json);
                for (int i = 0; i < URLs.length(); i++) {
                    JSONObject jsonObject = URLs.optJSONObject(i);
                    SQLiteData data = new SQLiteData("camera", jsonObject);
                    list.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sortArrayList(list);
            // The adapter is made once; later fills reuse it with the new list.
            if (adapter == null) {
                adapter = new CameraRecyclerViewAdapter(getContext(), list);
                cameraRecyclerView.setAdapter(adapter);
            } else {
                adapter.setNotifyDataSetChanged(list);
            }
        } else {
            if (adapter == null) {
                adapter = new CameraRecyclerViewAdapter(getContext(), new ArrayList<SQLiteData>());
                cameraRecyclerView.setAdapter(adapter);
            } else {
                adapter.setNotifyDataSetChanged(new ArrayList<SQLiteData>());
            }
        }

    }

    /**
     * Swaps every pair i<j that is out of order, so unfinished items come first and each group
     * runs from largest to smallest completion time. Example with A finished t5, B unfinished t1,
     * C unfinished t9: i=0 gives [B,A,C] then [C,A,B]; i=1 gives [C,B,A].
     */
    private void sortArrayList(ArrayList<SQLiteData> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = i + 1; j < arrayList.size(); j++) {
                // Position i is re-read on each j because an earlier swap may have replaced it.
                SQLiteData sqLiteDataJ = arrayList.get(i);
                SQLiteData sqLiteDataJ1 = arrayList.get(j);
                if (!sqLiteDataJ.isComplete() && !sqLiteDataJ1.isComplete()) {
                    // A negative difference means the later item finished more recently, so it
                    // moves forward.
                    long time = sqLiteDataJ.getCompletetime() - sqLiteDataJ1.getCompletetime();
                    if (time < 0) {
                        arrayList.set(i, sqLiteDataJ1);
                        arrayList.set(j, sqLiteDataJ);
                    }
                } else if (sqLiteDataJ.isComplete() && sqLiteDataJ1.isComplete()) {
                    long time = sqLiteDataJ.getCompletetime() - sqLiteDataJ1.getCompletetime();
                    if (time < 0) {
                        arrayList.set(i, sqLiteDataJ1);
                        arrayList.set(j, sqLiteDataJ);
                    }
                } else if (sqLiteDataJ.isComplete() && !sqLiteDataJ1.isComplete()) {
                    arrayList.set(i, sqLiteDataJ1);
                    arrayList.set(j, sqLiteDataJ);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        onPause = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after a pause so changes to the stored camera list made while away appear in the
        // grid.
        if (onPause) {
            onPause = false;
            setGridView();

        }

    }
}

/*
 * Grid screen for one group of items, chosen by the "IDX" extra. onCreate binds the views and asks
 * Loader for data. onSuccess takes group idx from the second list, colors the background from its
 * first item and builds the adapter. setup runs again on every resume: it re-sorts the list so
 * finished items sit at the end, refreshes the adapter and consumes the "isOnclick" and
 * "sharetomainactivity" flags. The list and pause flag go through the instance state bundle.
 */
package org.cocos2dx.cpp.myactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pixelArt.org.R;

import java.util.ArrayList;

import org.cocos2dx.cpp.myadapter.MoreRecyclerViewAdapter;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.SpUtil;

public class MoreActivity extends MyBaseActivity {

    private MoreRecyclerViewAdapter adapter;
    private ArrayList<SQLiteData> arraylistitem;
    private boolean onPause;
    private boolean urljsondata;
    private FrameLayout more_background;
    private ImageView more_back;
    private RecyclerView more_recyclerView;
    private int idx;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a Context that is not an activity, such as the
     * application context.
     */
    public static void launch(Context context, int idx) {
        Intent inte = new Intent(context, MoreActivity.class);
        inte.putExtra("IDX", idx);
        context.startActivity(inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("chfq", "=======onCreate======");
        setContentView(R.layout.activity_more);
        Intent intent = getIntent();
        // Falls back to group 1 when the extra is missing.
        idx = intent.getIntExtra("IDX", 1);
        findView();
        queryItems();
    }

    private void queryItems() {
        Loader.loader().load(new Loader.LoadListener() {
            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public void onSuccess(ArrayList<ArrayList<SQLiteData>> items1, ArrayList<ArrayList<SQLiteData>> items2) {
                // items2 must hold at least idx + 1 groups. For idx 3 the fourth group is shown.
                arraylistitem = items2.get(idx);
                setValue();
                setup();
            }

            @Override
            public void onFails() {
            }
        });
    }

    private void findView() {
        more_background = (FrameLayout) findViewById(R.id.more_background);
        more_back = (ImageView) findViewById(R.id.more_back);
        more_recyclerView = (RecyclerView) findViewById(R.id.more_recyclerView);
        // Read once here and handed to the adapter when it is first built.
        urljsondata = SpUtil.getBoolean(MoreActivity.this, "urljsondata",false);

        more_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setValue() {
        // The color comes from the first item only. A value longer than six characters, such as
        // "#ff0000" (seven), is parsed, while "ff0000" falls back to white. An empty list keeps
        // the layout's own background.
        if (arraylistitem != null)
            if (arraylistitem.size() > 0)
                if (arraylistitem.get(0).getBGColor().length() > 6) {
                    more_background.setBackgroundColor(Color.parseColor(arraylistitem.get(0).getBGColor()));
                } else {
                    more_background.setBackgroundColor(Color.parseColor("#ffffff"));
                }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        Log.e("chfq", "========onPause=========" + onPause);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onPause) {
            onPause = false;
        }
        // Runs on each resume so completion changes made elsewhere reorder and refresh the grid.
        setup();
    }

    private void setup() {
        // The first call builds the adapter and a two-column grid. Later calls re-sort the same
        // list object and pass it to the existing adapter.
        if (adapter == null) {
            sortArrayList(arraylistitem);
            adapter = new MoreRecyclerViewAdapter(this, arraylistitem, urljsondata);
            more_recyclerView.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            more_recyclerView.setNestedScrollingEnabled(false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 0 spans both columns as a full-width row, and every other type
                    // takes one column.
                    return (adapter.getItemViewType(position) == 0) ? 2 : 1;
                }
            });
            more_recyclerView.setLayoutManager(layoutManager);
        }else {
            sortArrayList(arraylistitem);
            adapter.setNotifyDataSetChanged(arraylistitem);
        }
        // The grid scrolls to its end only when both flags are set. Either way all three keys are
        // reset, so the scroll happens at most once per set of flags.
        if (SpUtil.getBoolean(this,"isOnclick",false)&&SpUtil.getBoolean(this,"sharetomainactivity",false)){
            SpUtil.putBoolean(MoreActivity.this,"isOnclick",false);
            SpUtil.putBoolean(MoreActivity.this,"sharetomainactivity",false);
            SpUtil.putInt(MoreActivity.this,"isOnclickPosition",0);
            more_recyclerView.smoothScrollToPosition(arraylistitem.size());
        }else {
            SpUtil.putBoolean(MoreActivity.this,"isOnclick",false);
            SpUtil.putBoolean(MoreActivity.this,"sharetomainactivity",false);
            SpUtil.putInt(MoreActivity.this,"isOnclickPosition",0);
        }
    }

    /**
     * 把已完成涂色的条目放在列表的最后面
     */
    private void sortArrayList(ArrayList<SQLiteData> arraylist) {
        SQLiteData sqLiteData = null;
        SQLiteData sqLiteData1 = null;
        // Compares every pair i < j and swaps them in place. An incomplete pair is swapped when
        // item i has the larger old completion time, and a complete item at i is always moved to
        // j. For example, [A complete, B incomplete] becomes [B, A], and incomplete items with
        // times 5 and 3 become 3, 5.
        for (int i = 0; i < arraylist.size(); i++) {
            for (int j = i + 1; j < arraylist.size(); j++) {
                sqLiteData = arraylist.get(i);
                sqLiteData1 = arraylist.get(j);
                if (!sqLiteData.isComplete() && !sqLiteData1.isComplete() && sqLiteData.getOldcompletetime() - sqLiteData1.getOldcompletetime() > 0) {
                    arraylist.set(i, sqLiteData1);
                    arraylist.set(j, sqLiteData);
                } else if (sqLiteData.isComplete()) {
                    arraylist.set(i, sqLiteData1);
                    arraylist.set(j, sqLiteData);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("onPause", onPause);
        // Every SQLiteData in the list must be serializable for the bundle to store it.
        outState.putSerializable("arraylistitem", arraylistitem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onPause = savedInstanceState.getBoolean("onPause", false);
        // Runs after onCreate and before onResume, so the setup call in onResume sees the saved
        // list.
        arraylistitem = (ArrayList<SQLiteData>) savedInstanceState.getSerializable("arraylistitem");
    }
    @Override
    public void onBackPressed() {
        // The full-screen call with the theme keys happens before the activity finishes.
        showFullStart("theme","full_theme_interval");
        super.onBackPressed();
    }
}

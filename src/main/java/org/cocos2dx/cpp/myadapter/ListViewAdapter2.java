/*
 * Binds each list row to one group of SQLiteData items. The first item's grade becomes the row
 * title, a sideways-scrolling two-row RecyclerView shows the group through MyRecyclerViewAdapter,
 * and a background image is picked from the grade. getView sorts each group in place before
 * handing it to the inner adapter, so the caller's lists are reordered. Rows other than "New" get
 * a link that opens MoreActivity with the row index. The first row can run a user-guide mode whose
 * callback goes to the listener given to setUserGuideOnLister, and stored SpUtil values decide
 * where an inner list scrolls when a row is rebound.
 */
package org.cocos2dx.cpp.myadapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pixelArt.org.R;

import java.util.ArrayList;

import org.cocos2dx.cpp.myactivity.MoreActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;

public class ListViewAdapter2 extends BaseAdapter {

    /**
     * Reassigned on every bind, and each RecyclerView gets its own new manager, so this field only
     * holds the most recent one.
     */
    private GridLayoutManager linearLayoutManager;
    private Context mContext;
    /**
     * The outer list holds one group per row. Each group must hold at least one item, since
     * getView reads element 0 for the title.
     */
    private ArrayList<ArrayList<SQLiteData>> arrayList;
    private UserGuideOnLister userGuideOnLister;

    public ListViewAdapter2(ArrayList<ArrayList<SQLiteData>> arrayList, Context context) {
        this.arrayList = arrayList;
        this.mContext = context;
    }

    /**
     * Replaces the list reference rather than copying it, then asks the ListView to rebind every
     * visible row.
     */
    public void notifyListViewAdapter(ArrayList<ArrayList<SQLiteData>> list) {
        this.arrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View localView;
        // A new row is inflated only when the ListView offers no recycled view; otherwise the
        // holder kept in the view's tag is reused, so the findViewById lookups run once per row
        // view.
        if (convertView == null) {
            holder = new ViewHolder();
            localView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_item2, null, false);
            holder.listview_item_grade = (TextView) localView.findViewById(R.id.listview_item_grade);
            holder.listview_item_more = (TextView) localView.findViewById(R.id.listview_item_more);
            holder.recycler_view = (RecyclerView) localView.findViewById(R.id.recycler_view);
            holder.palace = (ImageView) localView.findViewById(R.id.palace);
            localView.setTag(holder);
        } else {
            localView = convertView;
            holder = (ViewHolder) localView.getTag();
        }

        if(arrayList!=null) {

            ArrayList<SQLiteData> myArrayList = arrayList.get(position);
            String grade1 = myArrayList.get(0).getGrade();
            if (holder.listview_item_grade != null)
                holder.listview_item_grade.setText(grade1);

            if (holder.listview_item_more != null) {
                // The comparison is case-sensitive, so only the exact grade "New" hides the link;
                // the background choice below works on the lowercased grade.
                if ("New".equals(grade1)) {
                    holder.listview_item_more.setVisibility(View.GONE);
                } else {
                    holder.listview_item_more.setVisibility(View.VISIBLE);
                    holder.listview_item_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the row index captured when this listener was created,
                            // and the listener is replaced each time this row view is rebound.
                            MoreActivity.launch(mContext, position);
                        }
                    });
                }
            }

            if (holder.recycler_view != null && myArrayList != null) {
                // A span count of 2 with horizontal orientation lays the group out in two rows
                // that scroll sideways.
                linearLayoutManager = new GridLayoutManager(this.mContext, 2);
                linearLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                holder.recycler_view.setLayoutManager(linearLayoutManager);
                holder.recycler_view.setNestedScrollingEnabled(false);

                // Must run before the inner adapter is built so the adapter receives the sorted
                // order.
                sortArrayList(myArrayList);

                boolean isExperience = false;
                // Guide mode applies only to the first row, and only while the stored "userGuide"
                // flag is true, which is also its default when unset.
                if(position==0 && PreData.getDB(mContext,"userGuide",true)){
                    isExperience = true;
                }

                MyRecyclerViewAdapter recyclerViewAdapter = new MyRecyclerViewAdapter(this.mContext, myArrayList, grade1,isExperience);
                holder.recycler_view.setAdapter(recyclerViewAdapter);
                if(isExperience){
                    // The inner callback is wrapped, so the outer listener can be set after rows
                    // are bound; while it is null, guide events are dropped.
                    recyclerViewAdapter.setUserGuideOnLister(new MyRecyclerViewAdapter.RecyclerUserGuideOnLister() {
                        @Override
                        public void onGuide(View view) {
                            if(userGuideOnLister!=null){
                                userGuideOnLister.onGuide(view);
                            }
                        }
                    });
                }

                // The list scrolls only when this row's grade matches the stored
                // "listItemPosition" and "isOnclick" is set. It jumps to the last item if
                // "sharetomainactivity" is also set, and otherwise to the stored
                // "isOnclickPosition", which defaults to 0.
                if (grade1.equals(SpUtil.getString(ListViewAdapter2.this.mContext, "listItemPosition")) && SpUtil.getBoolean(ListViewAdapter2.this.mContext, "isOnclick", false) && SpUtil.getBoolean(ListViewAdapter2.this.mContext, "sharetomainactivity", false)) {
                    holder.recycler_view.scrollToPosition(myArrayList.size() - 1);
                } else if (grade1.equals(SpUtil.getString(ListViewAdapter2.this.mContext, "listItemPosition", "")) && SpUtil.getBoolean(mContext, "isOnclick", false)) {
                    holder.recycler_view.scrollToPosition(SpUtil.getInt(mContext, "isOnclickPosition", 0));
                }
            }

            //加载背景图片
            String grade = grade1.toLowerCase();
            // Three grade names map to resource names with underscores, and "new" maps to
            // "new_pixel". Any other lowercased grade is used as the resource name as it is, with
            // "new_pixel" as the second resource in every case.
            if ("cute emoji".equals(grade)) {
                PicassoUtils.loadResources(this.mContext, Tools.getResource("cute_emoji"), Tools.getResource("new_pixel"), holder.palace, false);
            } else if ("cute pets".equals(grade)) {
                PicassoUtils.loadResources(this.mContext, Tools.getResource("cute_pets"), Tools.getResource("new_pixel"), holder.palace, false);
            } else if ("world cup".equals(grade)) {
                PicassoUtils.loadResources(this.mContext, Tools.getResource("world_cup"), Tools.getResource("new_pixel"), holder.palace, false);
            } else if ("new".equals(grade)) {
                PicassoUtils.loadResources(this.mContext, Tools.getResource("new_pixel"), Tools.getResource("new_pixel"), holder.palace, false);
            } else {
                PicassoUtils.loadResources(this.mContext, Tools.getResource(grade), Tools.getResource("new_pixel"), holder.palace, false);
            }
        }

        return localView;
    }

    /**
     * Reorders the group in place so unfinished items come first, ascending by old completion
     * time, followed by finished ones. While the item at i is finished, it is swapped with each
     * later item, so an unfinished item moves up into slot i; two unfinished items are swapped
     * when the earlier one has the larger time. Example: [done, open 5, open 3] becomes [open 5,
     * done, open 3], then [open 3, done, open 5] at i=0, and [open 3, open 5, done] at i=1.
     */
    private void sortArrayList(ArrayList<SQLiteData> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = i + 1; j < arrayList.size(); j++) {
                SQLiteData sqLiteData = arrayList.get(i);
                SQLiteData sqLiteData2 = arrayList.get(j);
                if(!sqLiteData.isComplete() && !sqLiteData2.isComplete()) {
                    if (sqLiteData.getOldcompletetime() - sqLiteData2.getOldcompletetime() > 0) {
                        arrayList.set(i, sqLiteData2);
                        arrayList.set(j, sqLiteData);
                    }
                }else if(sqLiteData.isComplete()){
                    arrayList.set(i, sqLiteData2);
                    arrayList.set(j, sqLiteData);
                }
            }
        }
    }

    private class ViewHolder {
        public TextView listview_item_grade;
        public ImageView palace;
        public TextView listview_item_more;
        public RecyclerView recycler_view;
    }

    public void setUserGuideOnLister(UserGuideOnLister userGuideOnLister) {
        this.userGuideOnLister = userGuideOnLister;
    }

    /**
     * Lets the hosting screen receive the view that the first row's guide mode reports.
     */
    public interface UserGuideOnLister{
        void onGuide(View view);
    }
}

/*
 * Binds a two-row list of the user's own pictures: row 0 holds in-progress items and row 1
 * finished items, each shown in a sideways RecyclerView driven by MyRecyclerViewAdapter with guide
 * mode off. The row title and background come from string and mipmap resources chosen by row index
 * rather than from the data. Each group is sorted in place by completion time before it is bound,
 * and stored SpUtil values choose where the inner list smooth-scrolls.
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

import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.SpUtil;

public class ListViewAdapter3 extends BaseAdapter {

    private GridLayoutManager linearLayoutManager;
    ArrayList<ArrayList<SQLiteData>> arrayList = null;
    boolean urljsondata;
    Context mContext;
    /**
     * Set earlier in getView and read later in the same call for the title, the inner adapter and
     * the scroll match. It is not reset between calls, so a position that sets no name reuses the
     * previous one.
     */
    private String gradeName;

    public ListViewAdapter3(ArrayList<ArrayList<SQLiteData>> arrayList, Context context, boolean urljsondata) {
        this.arrayList = arrayList;
        this.urljsondata = urljsondata;
        this.mContext = context;
    }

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
            // When there is a single group and its first item is finished, row 0 is labelled
            // completed instead of underway, covering the case where only finished pictures exist.
            if (position == 0) {
                if (arrayList.size() == 1 && myArrayList.get(0).isComplete()) {
                    gradeName = mContext.getResources().getString(R.string.completed);
                    holder.palace.setImageResource(R.mipmap.personal_completed);
                } else {
                    gradeName = mContext.getResources().getString(R.string.underway);
                    holder.palace.setImageResource(R.mipmap.personal_underway);
                }
            } else if (position == 1) {
                gradeName = mContext.getResources().getString(R.string.completed);
                holder.palace.setImageResource(R.mipmap.personal_completed);
            }

            if (holder.listview_item_grade != null)
                holder.listview_item_grade.setText(gradeName);

            // The more link is hidden on every row of this adapter.
            if (holder.listview_item_more != null)
                holder.listview_item_more.setVisibility(View.GONE);


            if (holder.recycler_view != null && myArrayList != null) {
                int orientation;
                // This value is used as the span count: two rows when the group holds more than
                // one item, one row otherwise.
                if(myArrayList.size() > 1){
                    orientation = 2;
                }else{
                    orientation = 1;
                }

                linearLayoutManager = new GridLayoutManager(this.mContext, orientation);
                linearLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                holder.recycler_view.setLayoutManager(linearLayoutManager);
                holder.recycler_view.setNestedScrollingEnabled(false);

                // Runs before the inner adapter is created so the adapter receives the sorted
                // order.
                sortArrayList(myArrayList);

                MyRecyclerViewAdapter recyclerViewAdapter = new MyRecyclerViewAdapter(ListViewAdapter3.this.mContext, myArrayList, gradeName,false);
                holder.recycler_view.setAdapter(recyclerViewAdapter);
            }

            // The scroll rules are the same as in ListViewAdapter2: a matching "listItemPosition"
            // with "isOnclick" set goes to the last item when "sharetomainactivity" is set, and
            // otherwise to "isOnclickPosition". Both calls animate.
            if (gradeName.equals(SpUtil.getString(ListViewAdapter3.this.mContext, "listItemPosition")) && SpUtil.getBoolean(ListViewAdapter3.this.mContext, "isOnclick", false) && SpUtil.getBoolean(ListViewAdapter3.this.mContext, "sharetomainactivity", false)) {
                holder.recycler_view.smoothScrollToPosition(myArrayList.size() - 1);
            } else if (gradeName.equals(SpUtil.getString(mContext, "listItemPosition", "")) && SpUtil.getBoolean(mContext, "isOnclick", false)) {
                holder.recycler_view.smoothScrollToPosition(SpUtil.getInt(mContext, "isOnclickPosition", 0));
            }
        }
        return localView;
    }

    private class ViewHolder {
        public TextView listview_item_grade;
        public TextView listview_item_more;
        public RecyclerView recycler_view;
        public ImageView palace;
    }

    //按完成时间降序排序

    private void sortArrayList(ArrayList<SQLiteData> arrayList) {
        // Slot i is swapped with any later item that has a larger completion time, so slot i ends
        // up holding the largest of the items from i onward. Example: times [3, 7, 5] become [7,
        // 3, 5] at i=0 and [7, 5, 3] at i=1.
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = i + 1; j < arrayList.size(); j++) {
                SQLiteData sqLiteData = arrayList.get(i);//获取第i个对象
                SQLiteData sqLiteData2 = arrayList.get(j);//获取第j个对象
                if (sqLiteData.getCompletetime() - sqLiteData2.getCompletetime() < 0) {
                    arrayList.set(i, sqLiteData2);//交换两个对象的位置
                    arrayList.set(j, sqLiteData);
                }
            }
        }
    }
}

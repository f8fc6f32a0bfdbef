/*
 * Fills a grid of level tiles from a string array. Each tile is labelled with the first four
 * characters of its string and styled by a state number stored in SpUtil preferences under that
 * string. The entry equal to the stored "grade" string is marked as last played. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, and mContext must be an Activity
 * because inflation goes through its layout inflater.
 */
package org.cocos2dx.cpp.myadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pixelArt.org.R;

import java.util.List;

import org.cocos2dx.cpp.myutils.SpUtil;

/**
 * gridview适配器
 */
public class SideGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] strArray;




    public SideGridViewAdapter(Context context, String[] strArray) {
        this.mContext = context;
        this.strArray = strArray;
        // Spacing values come from the d17 and d15 dimens and are left package-visible on the
        // adapter.
        horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.d17);
        verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.d15);
    }


    /**
     * This only triggers a redraw: the grid still shows strArray, and each tile re-reads its
     * stored state when it is drawn again.
     */
    public void setGridData(List<String[]> data) {
        notifyDataSetChanged();
    }




    int horizontalSpacing, verticalSpacing;


    @Override
    public int getCount() {
        return strArray.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.side_grid_item, parent, false);
            holder = new ViewHolder();
            holder.gridview_iv = (ImageView) convertView.findViewById(R.id.gridview_iv);
            holder.last_play = (ImageView) convertView.findViewById(R.id.last_play);
            holder.gridview_iv_complete = (ImageView) convertView.findViewById(R.id.gridview_iv_complete);
            holder.side_gridview_tv = (TextView) convertView.findViewById(R.id.side_gridview_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every string needs at least four characters, or substring throws.
        holder.side_gridview_tv.setText(strArray[position].substring(0,4));

        // A stored value of 0, also the default, shows the empty background. A value of 1 shows
        // the complete background plus the complete badge. Any other value shows the not-complete
        // background.
        int checkpoint = SpUtil.getInt(mContext, strArray[position], 0);
        if (checkpoint == 0){
            holder.gridview_iv.setImageResource(R.mipmap.null_checkpoint_bj);
            holder.gridview_iv_complete.setVisibility(View.GONE);
        }
        else if (checkpoint == 1){
            holder.gridview_iv.setImageResource(R.mipmap.complete_checkpoint_bj);
            holder.gridview_iv_complete.setVisibility(View.VISIBLE);
            holder.gridview_iv_complete.setImageResource(R.mipmap.complete_checkpoint);
        }
        else {
            holder.gridview_iv.setImageResource(R.mipmap.not_complete_checkpoint_bj);
            holder.gridview_iv_complete.setVisibility(View.GONE);
        }

        String lastGrade = SpUtil.getString(mContext, "grade");
        // The last-played tile reuses the completion image view for the "last_play_ing" icon and
        // hides its label. In the else branch that view keeps the visibility set by the state
        // branch above.
        if (strArray[position].equals(lastGrade)){
            holder.last_play.setVisibility(View.VISIBLE);
            holder.gridview_iv_complete.setVisibility(View.VISIBLE);
            holder.side_gridview_tv.setVisibility(View.GONE);
            holder.gridview_iv_complete.setImageResource(R.mipmap.last_play_ing);
        }else {
            holder.last_play.setVisibility(View.GONE);
            holder.side_gridview_tv.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * Caches the tile's three image views and its label so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView gridview_iv,gridview_iv_complete,last_play;
        TextView side_gridview_tv;
    }

}

/*
 * Binds a list of SQLiteData picture records into a RecyclerView grid of preview tiles. For each
 * tile it picks an image source, shows the ad and completion badges, sets the margins, and
 * attaches a tap handler that opens an unlock, continue-drawing or share flow. onBindViewHolder
 * records in hasSmear whether each position was shown from the network or a bundled .jpg rather
 * than a saved .png. The click listener later reads that flag, so a tile's tap behaviour depends
 * on how it was last bound. The "urljsondata" preference is read once in the constructor, so
 * changing it only takes effect with a new adapter.
 */
package org.cocos2dx.cpp.myadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    private ArrayList<SQLiteData> arrayList;
    private Context mContext;
    boolean urljsondata;
    private String gradeString;
    /**
     * Shared LayoutParams instance, reused for every tile past the first two and mutated on each
     * of those binds.
     */
    private LinearLayout.LayoutParams layout;
    private boolean userGuide;
    private RecyclerUserGuideOnLister userGuideOnLister;
    /**
     * Pixel sizes of the d6 and d16 dimens, resolved once in the constructor and used as tile
     * margins.
     */
    private final int d6;
    private final int d16;
    /**
     * Overwritten on every bind and every tap, so it only holds the name most recently derived
     * from a preview path.
     */
    private String pictureFileName;
    private int postionGrade;
    /**
     * One flag per list position, sized from the list at construction; set during binding and read
     * by the tap handler.
     */
    private boolean [] hasSmear;

    /**
     * Callback that receives the first tile's image view while guide mode is on.
     */
    public interface RecyclerUserGuideOnLister{
        void onGuide(View imageview);
    }

    public MyRecyclerViewAdapter(Context mContext, ArrayList<SQLiteData> arrayList,String gradeString,boolean userGuide) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        urljsondata = SpUtil.getBoolean(this.mContext, "urljsondata", false);
        this.gradeString = gradeString;
        this.userGuide = userGuide;
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        d6 = this.mContext.getResources().getDimensionPixelSize(R.dimen.d6);
        d16 = this.mContext.getResources().getDimensionPixelSize(R.dimen.d16);
        hasSmear = new boolean[arrayList.size()];
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SQLiteData mSqLiteData = arrayList.get(position);
        mSqLiteData.cacheIpi();
        String preview = mSqLiteData.getPreview();
        // A null preview clears the recycled holder's image, badges and click listener.
        if (preview == null) {
            viewHolder.gridview_iv.setImageResource(R.mipmap.challenge_null);
            viewHolder.gridview_iv_ad.setVisibility(View.GONE);
            viewHolder.gridview_iv_complete.setVisibility(View.GONE);
            viewHolder.gridview_iv.setOnClickListener(null);
            return;
        }
        // The picture name is the last path segment minus its last four characters, e.g.
        // ".../cat01.png" gives "cat01".
        String[] split = preview.split("/");
        String str = split[split.length - 1];
        pictureFileName = str.substring(0, str.length() - 4);


        // With urljsondata set, an http preview is downloaded unless a matching .png already
        // exists under the save directory plus Tools.getFileName(). Non-http previews always load
        // that local .png.
        if (urljsondata) {
            if (userGuide && position ==0){
                viewHolder.gridview_iv.setImageResource(R.mipmap.guide_dog);
            }else if (preview.startsWith("http")) {
                String path = Tools.getSavePath() + Tools.getFileName()+"/";
                File file = new File(path + pictureFileName + ".png");
                if (!file.exists()) {
                    PicassoUtils.networkFile(mContext, preview, R.mipmap.challenge_null, viewHolder.gridview_iv);
                    hasSmear[position] = true;
                } else {
                    hasSmear[position] = false;
                    PicassoUtils.localFile(mContext, Tools.getSavePath() + Tools.getFileName()+"/" + pictureFileName + ".png", R.mipmap.challenge_null, viewHolder.gridview_iv,true);
                }
            } else {
                PicassoUtils.localFile(mContext, Tools.getSavePath() + Tools.getFileName()+"/" + pictureFileName + ".png", R.mipmap.challenge_null, viewHolder.gridview_iv,true);
                hasSmear[position] = false;
            }
        } else {
            // Without urljsondata, a ".jpg" extension means a bundled resource looked up by name
            // and counted as not yet drawn. Anything else loads the saved local .png.
            if (userGuide && position ==0){
                viewHolder.gridview_iv.setImageResource(R.mipmap.guide_dog);
            }
            else {
                String substring = str.substring(str.length() - 4, str.length());
                if (".jpg".equals(substring)) {
                    PicassoUtils.loadResources(mContext, Tools.getResource(pictureFileName), viewHolder.gridview_iv, false);
                    hasSmear[position] = true;
                } else {
                    PicassoUtils.localFile(mContext, Tools.getSavePath() + Tools.getFileName()+"/" + pictureFileName + ".png"
                            , R.mipmap.challenge_null, viewHolder.gridview_iv,true);
                    hasSmear[position] = false;
                }
            }
        }

        // This fires on every bind of position 0, so the guide can be triggered again when that
        // tile is re-bound after scrolling.
        if (position ==0 && userGuideOnLister != null && userGuide){
            userGuideOnLister.onGuide(viewHolder.gridview_iv);
        }


        //设置广告图标
        if ("ad".equals(mSqLiteData.getPrice()) && !PreData.getDB(mContext, "paymentsuccess", false) ) {
            // The ad badge appears only for items priced "ad" while the "paymentsuccess" flag is
            // false. Free and all other prices hide it.
            viewHolder.gridview_iv_ad.setVisibility(View.VISIBLE);
        } else if ("free".equals(mSqLiteData.getPrice())) {
            viewHolder.gridview_iv_ad.setVisibility(View.GONE);
        } else {
            viewHolder.gridview_iv_ad.setVisibility(View.GONE);
        }

        if (mSqLiteData.isComplete()) {
            viewHolder.gridview_iv_complete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gridview_iv_complete.setVisibility(View.GONE);
        }

        // Positions 0 and 1 get fresh params with a d16 left margin and a d6 right margin. Every
        // other tile gets d6 on both sides through the shared instance.
        if (position == 0 || position == 1) {
            LinearLayout.LayoutParams recycler_view_left = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recycler_view_left.leftMargin = d16;
            recycler_view_left.rightMargin = d6;
            viewHolder.recycler_view_left.setLayoutParams(recycler_view_left);
        } else {
            layout.rightMargin = d6;
            layout.leftMargin = d6;
            viewHolder.recycler_view_left.setLayoutParams(layout);
        }

        // The listener captures the bound position and re-reads that record on tap, recomputing
        // its picture name from the preview path.
        viewHolder.gridview_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.putInt(mContext, "isOnclickPosition", position);
                SQLiteData sqLiteData = arrayList.get(position);
                String preview = sqLiteData.getPreview();
                String[] split = preview.split("/");
                String str = split[split.length - 1];
                pictureFileName = str.substring(0, str.length() - 4);
                // A non-zero long stored under the picture name means the picture was unlocked
                // earlier. "<name>progress" holds its drawing progress, defaulting to 0.
                Long flag = SpUtil.getLong(mContext, pictureFileName, 0L);
                int progress = SpUtil.getInt(mContext, pictureFileName + "progress", 0);

                // A picture loaded from the network or a bundled .jpg shows an unlock dialog. It
                // is the second prop dialog when the item is free, when no "rewards" ad is ready,
                // or when payment succeeded; otherwise it is the first.
                if (hasSmear[position]) {
                    //图片未解锁
                    if ("free".equals(arrayList.get(position).getPrice())) {
                        DialogUtils.showPropDialog2(mContext, sqLiteData);
                    } else if (!AndroidSdk.hasRewardAd("rewards") || PreData.getDB(mContext, "paymentsuccess", false)) {
                        DialogUtils.showPropDialog2(mContext, sqLiteData);
                    } else {
                        DialogUtils.showPropDialog(mContext, sqLiteData);
                    }
                } else if (flag != 0) {
                    //图片解锁过
                    if ("camera".equals(sqLiteData.getGrade())) {
                        // Progress from 0 to 99 offers to continue drawing. Anything else, such as
                        // 100, opens ShareActivity with the record, and with the camera extra for
                        // "camera" grade items.
                        if (progress >= 0 && progress < 100) {
                            DialogUtils.showContinueDrawDialog(mContext, sqLiteData, true);
                        } else {
                            Intent intent = new Intent(mContext, ShareActivity.class);
                            intent.putExtra("arraylistitem", sqLiteData);
                            intent.putExtra("camera", true);
                            mContext.startActivity(intent);
                        }

                    } else {
                        if (progress >= 0 && progress < 100) {
                            DialogUtils.showContinueDrawDialog(mContext, sqLiteData, false);
                        } else {
                            Intent intent = new Intent(mContext, ShareActivity.class);
                            intent.putExtra("arraylistitem", sqLiteData);
                            mContext.startActivity(intent);
                        }
                    }

                } else {
                    //图片the first time 解锁
                    if ("camera".equals(sqLiteData.getGrade())) {
                        // First unlock goes through the reward ad flow, with the last flag telling
                        // whether the item's grade is "camera".
                        DialogUtils.showRewardAd(mContext, sqLiteData, false, -1, -1, true);
                    } else {
                        DialogUtils.showRewardAd(mContext, sqLiteData, false, -1, -1, false);
                    }
                }
            }
        });
    }

    /**
     * Holds the tile image, the ad badge, the completion badge and the outer frame whose margins
     * are adjusted per position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView gridview_iv;
        private final ImageView gridview_iv_ad;
        private final ImageView gridview_iv_complete;
        private final FrameLayout recycler_view_left;


        public ViewHolder(View itemView) {
            super(itemView);
            gridview_iv = (ImageView) itemView.findViewById(R.id.gridview_iv);
            gridview_iv_ad = (ImageView) itemView.findViewById(R.id.gridview_iv_ad);
            gridview_iv_complete = (ImageView) itemView.findViewById(R.id.gridview_iv_complete);

            recycler_view_left = (FrameLayout) itemView.findViewById(R.id.recycler_view_left);

        }
    }
    /**
     * The listener may be left unset. It must be in place before position 0 is bound in order to
     * receive the guide call.
     */
    public void setUserGuideOnLister(RecyclerUserGuideOnLister userGuideOnLister) {
        this.userGuideOnLister = userGuideOnLister;
    }
}

/*
 * Feeds a grid of pictures with a header at adapter position 0 that shows the first item's top
 * background image, so each picture sits at data index position minus one. Binding checks whether
 * a saved local PNG exists for the picture and loads it. Otherwise it loads the preview from the
 * network or from bundled resources, depending on urljsondata, and records the result in hasSmear.
 * A tap reads hasSmear and saved progress values to choose a prop dialog, a continue-drawing
 * dialog, the share screen, the drawing screen or, before the guide is done, the welcome guide.
 */
package org.cocos2dx.cpp.myadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.myactivity.WelcomeGuideActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;

public class MoreRecyclerViewAdapter<H extends MoreRecyclerViewAdapter.ViewHolder, VH extends MoreRecyclerViewAdapter.CountHeaderViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; only position 0 is the header.
     */
    private int ITEM_TYPE_HEADER = 0;
    private int ITEM_TYPE_NORMAL = 1;
    private Context mContext;
    private ArrayList<SQLiteData> arrayList;
    boolean urljsondata = false;
    private final int d6;
    private final int d16;
    private final int d8;
    /**
     * Shared scratch value overwritten by every bind and every tap; it holds the name of the
     * picture processed last.
     */
    String pictureFileName;
    /**
     * One flag per data item, indexed by adapter position minus one. A flag is true when no saved
     * local picture existed at bind time.
     */
    private boolean[] hasSmear ;

    public MoreRecyclerViewAdapter(Context context, ArrayList<SQLiteData> arrayList, boolean urljsondata) {
        this.mContext = context;
        this.arrayList = arrayList;
        this.urljsondata = urljsondata;
        d6 = this.mContext.getResources().getDimensionPixelSize(R.dimen.d6);
        d16 = this.mContext.getResources().getDimensionPixelSize(R.dimen.d16);
        d8 = context.getResources().getDimensionPixelSize(R.dimen.d8);
        // Sized from the list here, so the list passed to the constructor must not be null.
        hasSmear = new boolean[arrayList.size()];
    }

    public void setNotifyDataSetChanged(ArrayList<SQLiteData> arrayList) {
        this.arrayList = arrayList;
        // Resized with the new list so flag indexes stay aligned; flags from earlier binds are
        // dropped until the items are bound again.
        hasSmear = new boolean[arrayList == null ? 0 : arrayList.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Plus one for the header; the header itself reads element 0, so an empty list shows
        // nothing.
        return arrayList.isEmpty() ? 0 : arrayList.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_HEADER) {
            CountHeaderViewHolder countHeaderViewHolder = (CountHeaderViewHolder) holder;
            // Only element 0 supplies the header image; getItemCount keeps this from running on an
            // empty list.
            String topImg = arrayList.get(0).getTopBGImg();
            PicassoUtils.networkFile(mContext, topImg, R.mipmap.more_null, countHeaderViewHolder.more_top_imageview);
        } else {
            final ViewHolder viewHolderItem = (ViewHolder) holder;
            final SQLiteData sqliteData = arrayList.get(position - 1);

            String picPath = sqliteData.getPreview();
            if(picPath==null){
                // A missing preview skips the bind, after clearing the recycled view's image and
                // click listener.
                viewHolderItem.gridview_iv.setImageResource(R.mipmap.more_item_null);
                viewHolderItem.gridview_iv.setOnClickListener(null);
                return;
            }
            // The picture name is the last path segment minus its last four characters, so
            // "a/b/cat.jpg" gives "cat.jpg" and then "cat".
            String[] str = picPath.split("/");
            pictureFileName = str[str.length - 1];
            pictureFileName = pictureFileName.substring(0, pictureFileName.length() - 4);

            //网络图片保存设备本地路径
            String filePath = Tools.getSavePath() + Tools.getFileName() + "/" + pictureFileName + ".png";
            // The local path joins the save folder, the folder name from Tools.getFileName() and
            // the picture name plus ".png", so for "cat" it ends in "/cat.png". If that file
            // exists, the flag is cleared and the saved image is loaded.
            if (new File(filePath).exists()) {//为true,已经有历史记录，加载设备本地保存的图片
                hasSmear[position-1] = false;
                PicassoUtils.localMoreFile(mContext, filePath, R.mipmap.more_item_null, viewHolderItem.gridview_iv, true);
            } else {
                // With no saved file, the preview comes from the network when urljsondata is set
                // and otherwise from a bundled resource named after the picture. In both cases the
                // flag is set, so a later tap shows a prop dialog.
                if (urljsondata) {
                    PicassoUtils.networkMoreFile(mContext, picPath, R.mipmap.more_item_null, viewHolderItem.gridview_iv);
                        hasSmear[position-1] = true;
                } else {
                    PicassoUtils.loadResources(mContext, Tools.getResource(pictureFileName), viewHolderItem.gridview_iv, false);
                        hasSmear[position-1] = true;
                }
            }

            // Only the price "ad" shows the ad badge; "free" and any other value hide it.
            if("ad".equals(sqliteData.getPrice())){
                viewHolderItem.gridview_iv_ad.setVisibility(View.VISIBLE);
            }else if("free".equals(sqliteData.getPrice())){
                viewHolderItem.gridview_iv_ad.setVisibility(View.GONE);
            }else {
                viewHolderItem.gridview_iv_ad.setVisibility(View.GONE);
            }

            if(sqliteData.isComplete()){
                viewHolderItem.gridview_iv_complete.setVisibility(View.VISIBLE);
            }else {
                viewHolderItem.gridview_iv_complete.setVisibility(View.GONE);
            }
            viewHolderItem.gridview_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the adapter position, which counts the header, so the first picture
                    // is saved as 1.
                    SpUtil.putInt(mContext, "isOnclickPosition", position);
                    // Until the "guide" flag is set, every tap opens the welcome guide with the
                    // tapped item. mContext must be an Activity for the cast, and every launch
                    // here uses request code 1000.
                    if (!PreData.getDB(mContext, "guide", false)) {
                        Intent intent = new Intent(mContext, WelcomeGuideActivity.class);
                        intent.putExtra("arraylistitem", arrayList.get(position - 1));//获取当前点击的图片对象
                        ((Activity) mContext).startActivityForResult(intent,1000);//开启新的activity(WelcomeGuideActivity)
                    } else {
                        SQLiteData data = arrayList.get(position - 1);
                        String picPath = data.getPreview();
                        // The name is worked out again at tap time because pictureFileName may
                        // have been overwritten by later binds.
                        String[] str = picPath.split("/");
                        pictureFileName = str[str.length - 1];
                        pictureFileName = pictureFileName.substring(0, pictureFileName.length() - 4);
                        // A nonzero long stored under the picture name marks an existing drawing
                        // record; the int under the name plus "progress" holds its percentage and
                        // defaults to 0.
                        Long metroScene = SpUtil.getLong(mContext, pictureFileName, 0L);
                        int progress = SpUtil.getInt(mContext, pictureFileName + "progress", 0);

                        //本地没有保存的图片，弹出道具dialog框
                        Log.e("chfq","==========hasSmear[position]==========="+hasSmear[position-1]+"======fileName========"+picPath);
                        // hasSmear reflects the file check made at bind time, not at tap time.
                        // Free pictures always get showPropDialog2; other pictures get
                        // showPropDialog only when a "rewards" ad is ready.
                        if (hasSmear[position-1]) {
                            if("free".equals(arrayList.get(position -1).getPrice())){
                                DialogUtils.showPropDialog2(mContext, data);
                            }else {
                                if (AndroidSdk.hasRewardAd("rewards")) {
                                    DialogUtils.showPropDialog(mContext, data);
                                } else {
                                    DialogUtils.showPropDialog2(mContext, data);
                                }
                            }
                        } else if (metroScene != 0) {//存在绘制记录，未完成时弹出继续绘制的dialog框
                            // Progress from 0 up to 99 offers to continue drawing; 100 or more, or
                            // a negative value, opens ShareActivity to share again.
                            if (progress >= 0 && progress < 100) {
                                DialogUtils.showContinueDrawDialog(mContext, data, false);
                            } else {//complete，直接启动ShareActivity，重新分享
                                Intent intent = new Intent(mContext, ShareActivity.class);
                                intent.putExtra("arraylistitem", data);//获取当前点击的图片对象
                                ((Activity) mContext).startActivityForResult(intent,1000);//开启新的activity(ShareActivity)
                            }
                        } else {
                            // Reached when a saved local picture existed at bind time but no
                            // drawing record is stored; drawing starts directly in AppActivity.
                            Intent intent = new Intent(mContext, AppActivity.class);
                            intent.putExtra("arraylistitem", data);//获取当前点击的图片对象
                            ((Activity) mContext).startActivityForResult(intent, 1000);//开启新的activity(AppActivity)
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; getItemCount adds one slot for it when the list is not empty.
        return position==0?ITEM_TYPE_HEADER:ITEM_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header and item use different layouts and holder classes, and onBindViewHolder casts the
        // holder by the same view-type test.
        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recyclerview_header, parent, false);
            holder = new CountHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_grid_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    class CountHeaderViewHolder extends RecyclerView.ViewHolder{
        ImageView more_top_imageview;
        public CountHeaderViewHolder(View itemView) {
            super(itemView);
            more_top_imageview = (ImageView) itemView.findViewById(R.id.more_top_imageview);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView gridview_iv;
        private final ImageView gridview_iv_ad;
        private final ImageView gridview_iv_complete;

        public ViewHolder(View itemView) {
            super(itemView);
            gridview_iv = (ImageView) itemView.findViewById(R.id.gridview_iv);
            gridview_iv_ad = (ImageView) itemView.findViewById(R.id.gridview_iv_ad);
            gridview_iv_complete = (ImageView) itemView.findViewById(R.id.gridview_iv_complete);
        }
    }
}

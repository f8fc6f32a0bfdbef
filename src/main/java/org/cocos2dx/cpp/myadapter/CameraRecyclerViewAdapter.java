/*
 * Fills a three-column grid of camera pictures. Adapter position 0 is a fixed "add picture" tile,
 * and positions 1..n show arrayList entries shifted by one, so every list access uses position -
 * 1. Binding sets per-column spacing, loads the saved PNG derived from each item's preview path
 * and toggles a completion badge, then installs click and long-click listeners. The add tile
 * checks the camera permission and opens CameraActivity, or first offers a rewarded ad when the
 * "cameraAd" flag is false. A picture routes to the guide, a continue-drawing dialog,
 * ShareActivity or AppActivity based on saved preferences. A long click opens a delete dialog that
 * removes the item, refreshes the grid and saves the remaining list as JSON.
 */
package org.cocos2dx.cpp.myadapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.myactivity.CameraActivity;
import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.myactivity.WelcomeGuideActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;

public class CameraRecyclerViewAdapter extends RecyclerView.Adapter<CameraRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Scratch value overwritten on every bind and picture click; it holds the preview's file name
     * without its extension for whichever item was handled last.
     */
    String pictureFileName;
    private ArrayList<SQLiteData> arrayList;
    private final int marginLarge;
    private final int marginSmall;
    /**
     * These three LayoutParams are shared by every holder in the same column, one object per
     * column, so each bind rewrites the same values onto a shared object rather than a per-item
     * copy.
     */
    private final LinearLayout.LayoutParams layout;
    private final LinearLayout.LayoutParams layout2;
    private final LinearLayout.LayoutParams layout3;

    public CameraRecyclerViewAdapter(Context context, ArrayList<SQLiteData> arrayList) {
        this.mContext = context;
        this.arrayList = arrayList;
        marginLarge = mContext.getResources().getDimensionPixelSize(R.dimen.d5);
        marginSmall = mContext.getResources().getDimensionPixelSize(R.dimen.d2);
        layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Swaps in a new list and redraws the whole grid, the add tile included.
     */
    public void setNotifyDataSetChanged(ArrayList<SQLiteData> arrayList) {
        this.arrayList = arrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra item is the add tile, so an empty list still shows one tile.
        return arrayList.size() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The column counts the add tile too, so list item k sits at position k + 1; e.g. position
        // 4 gives column 1, the middle, with large margins on both sides.
        final int i = position % 3;
        // The left column is pushed right and the right column pushed left, each with only a small
        // outer margin, drawing the edge tiles toward the middle one.
        if (i == 0) {
            layout2.gravity = Gravity.RIGHT;
            layout2.bottomMargin = layout2.rightMargin = marginSmall;
            holder.recycler_view_left.setLayoutParams(layout2);
        } else if (i == 1) {
            layout.rightMargin = layout.leftMargin = marginLarge;
            layout.bottomMargin = marginSmall;
            holder.recycler_view_left.setLayoutParams(layout);
        } else {
            layout3.gravity = Gravity.LEFT;
            layout3.bottomMargin = layout3.leftMargin = marginSmall;
            holder.recycler_view_left.setLayoutParams(layout3);
        }

        // The add tile uses a bundled image and never shows the completion badge.
        if (position == 0) {
            PicassoUtils.loadResources(mContext, R.mipmap.add_picture, holder.gridview_iv, false);
            holder.gridview_iv_complete.setVisibility(View.GONE);
        } else {
            SQLiteData data = arrayList.get(position - 1);
            String preview = data.getPreview();
            // A null preview returns before the click listeners are set, so the image, badge and
            // listeners bound for an earlier position are cleared first.
            if (preview == null) {
                holder.gridview_iv.setImageResource(R.mipmap.more_item_null);
                holder.gridview_iv_complete.setVisibility(View.GONE);
                holder.gridview_iv.setOnClickListener(null);
                holder.gridview_iv.setOnLongClickListener(null);
                return;
            }
            // Takes the last path segment and drops four characters; e.g. "dir/cat.png" gives
            // "cat", which assumes a four-character extension such as ".png".
            String[] split = preview.split("/");
            pictureFileName = split[split.length - 1];
            pictureFileName = pictureFileName.substring(0, pictureFileName.length() - 4);

            // The saved PNG lives under the Tools save path and file-name folder, with
            // more_item_null shown if it cannot be loaded.
            String s = Tools.getSavePath() + Tools.getFileName() + "/" + pictureFileName + ".png";
            PicassoUtils.localMoreFile(mContext, s, R.mipmap.more_item_null, holder.gridview_iv, true);
            if (data.isComplete()) {
                holder.gridview_iv_complete.setVisibility(View.VISIBLE);
            } else {
                holder.gridview_iv_complete.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind, so they capture the position currently bound to
        // this holder.
        holder.gridview_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    int checkSelfPermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    // -1 is PermissionChecker.PERMISSION_DENIED; the request uses code 0 and does
                    // not open the camera, so the user must tap again after granting.
                    if (checkSelfPermission == -1) {
                        Log.e("chfq", "onCreate: true");
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        // "cameraAd" defaults to true, so the camera opens directly until that
                        // flag is stored as false; deleting a picture sets it back to true.
                        if (SpUtil.getBoolean(mContext, "cameraAd", true)) {
                            Intent intent1 = new Intent(mContext, CameraActivity.class);
                            mContext.startActivity(intent1);
                        } else {
                            showAdCamera();
                        }
                    }
                } else {
                    // The stored value is the adapter position, still offset by one from the list
                    // index.
                    SpUtil.putInt(mContext, "isOnclickPosition", position);
                    boolean guide = PreData.getDB(mContext,"guide", false);
                    // Until the "guide" preference is true, every picture click shows
                    // WelcomeGuideActivity with the item, using request code 1000.
                    if (!guide) {
                        Intent intent = new Intent(mContext, WelcomeGuideActivity.class);
                        intent.putExtra("arraylistitem", arrayList.get(position - 1));
                        ((Activity) mContext).startActivityForResult(intent, 1000);
                    } else {
                        SQLiteData arraylistItem = arrayList.get(position - 1);

                        String preview = arraylistItem.getPreview();
                        String[] split = preview.split("/");
                        pictureFileName = split[split.length - 1];
                        pictureFileName = pictureFileName.substring(0, pictureFileName.length() - 4);

                        // A nonzero time stored under the file name means the picture was drawn
                        // before, and the progress lives under the name plus "progress".
                        Long drawTime = SpUtil.getLong(mContext, pictureFileName, 0l);
                        boolean isReDraw = drawTime != 0;

                        int progress = SpUtil.getInt(mContext, pictureFileName + "progress", 0);
                        int MAX_PROGRESS = 100;
                        // e.g. a stored time with progress 40 shows the continue dialog, progress
                        // 100 goes to ShareActivity, and no stored time opens AppActivity to start
                        // drawing; all the activities return with request code 1000.
                        if (isReDraw && progress >= 0 && progress < MAX_PROGRESS) {
                            DialogUtils.showContinueDrawDialog(mContext, arraylistItem,true);
                        }else if (drawTime != 0) {
                            Intent intent1 = new Intent(mContext, ShareActivity.class);
                            intent1.putExtra("arraylistitem", arraylistItem);
                            intent1.putExtra("camera", true);
                            ((Activity) mContext).startActivityForResult(intent1, 1000);
                        } else {
                            Intent intent1 = new Intent(mContext, AppActivity.class);
                            intent1.putExtra("arraylistitem", arraylistItem);
                            intent1.putExtra("camera", true);
                            ((Activity) mContext).startActivityForResult(intent1, 1000);
                        }
                    }
                }
            }
        });

        // The add tile returns false, so its long press is not consumed; any picture opens the
        // delete dialog with its list index.
        holder.gridview_iv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (position == 0) {
                    return false;
                } else {
                    Log.e("chfq", "onLongClick: ");
                    showDeleteCamera(position - 1);
                    return true;
                }

            }
        });
    }

    /**
     * Holds the picture, its completion badge and the frame whose layout params set the column
     * spacing.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView gridview_iv;
        private final ImageView gridview_iv_complete;
        private final FrameLayout recycler_view_left;

        public ViewHolder(View view) {
            super(view);
            gridview_iv = (ImageView) view.findViewById(R.id.gridview_iv);
            gridview_iv_complete = (ImageView) view.findViewById(R.id.gridview_iv_complete);
            recycler_view_left = (FrameLayout) view.findViewById(R.id.recycler_view_left);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDeleteCamera(final int position) {
        final View view = View.inflate(mContext, R.layout.deletecamera_layout, null);
        final AlertDialog dialog1 = new AlertDialog.Builder(mContext, R.style.add_dialog).create();
        dialog1.setCanceledOnTouchOutside(false);
        // The custom view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace one set earlier.
        dialog1.show();
        dialog1.setContentView(view);

        View main_good = view.findViewById(R.id.main_good);
        main_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Re-enables direct camera access, so the next add-tile click skips the rewarded
                // ad.
                SpUtil.putBoolean(mContext, "cameraAd", true);
                MyTracker.sendEvent("页面统计","删除弹窗统计","删除点击",1l);
                // The index was captured when the dialog opened; the remaining list is then
                // serialized by CameraActivity.cameraJson into "cameraJson", with
                // "cameraJsonDelete" marking that a deletion happened.
                arrayList.remove(position);
                notifyDataSetChanged();
                String json = CameraActivity.cameraJson(arrayList);
                SpUtil.putString(mContext, "cameraJson", json);
                SpUtil.putBoolean(mContext, "cameraJsonDelete", true);
            }
        });
        View main_bad = view.findViewById(R.id.main_bad);
        main_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                MyTracker.sendEvent("页面统计","删除弹窗统计","取消点击",1l);
            }
        });
        View good_close = view.findViewById(R.id.good_close);
        good_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                MyTracker.sendEvent("页面统计","删除弹窗统计","叉号点击",1l);

            }
        });
        DialogUtils.dialogHideListener(mContext,dialog1);
    }

    /**
     * Shown when the rewarded ad fails to load or show; its only button dismisses it.
     */
    private void showNormalDialog(){
        MyTracker.sendEvent("拍照", "无网络统计", "", 1l);
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setMessage(mContext.getString(R.string.check_network));
        normalDialog.setPositiveButton(mContext.getString(R.string.dialog_btn_confirm_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.create().show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showAdCamera() {
        final View view = View.inflate(mContext, R.layout.adcamera_layout, null);
        final AlertDialog dialog1 = new AlertDialog.Builder(mContext, R.style.add_dialog).create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        dialog1.setContentView(view);

        View main_good = view.findViewById(R.id.main_good);
        main_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // The camera opens only after the rewarded ad for "photo" closes, while either
                // failure shows the network dialog instead; the tracking event below is sent as
                // soon as the ad is requested, whatever the outcome.
                AndroidSdk.showRewardAd("photo", new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("chfq", "onAdClosed");
                        Intent intent = new Intent(mContext, CameraActivity.class);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onAdShowFails() {
                        super.onAdShowFails();
                        Log.e("chfq", "onAdShowFails");
                        showNormalDialog();
                    }

                    @Override
                    public void onAdLoadFails() {
                        super.onAdLoadFails();
                        Log.e("chfq", "onAdLoadFails");
                        showNormalDialog();
                    }
                });
                MyTracker.sendEvent("页面统计","拍照AD弹窗","确定点击",1l);

            }
        });
        View main_bad = view.findViewById(R.id.main_bad);
        main_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                MyTracker.sendEvent("页面统计","拍照AD弹窗","取消点击",1l);
            }
        });
        View good_close = view.findViewById(R.id.good_close);
        good_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                MyTracker.sendEvent("页面统计","拍照AD弹窗","叉号点击",1l);
            }
        });
        DialogUtils.dialogHideListener(mContext,dialog1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against the parent for its layout params but not attached, since
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }
}

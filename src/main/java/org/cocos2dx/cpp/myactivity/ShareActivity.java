/*
 * Shows the result screen for a finished picture. It reads the drawn item from the launching
 * intent, shows its stored time and a count, and plays a recorded mp4 of the drawing if one exists
 * on storage; otherwise it shows the saved PNG, and either way the user can save or share the
 * result. The PNG reaches share_iv through setShareImageView, which retries every second until the
 * file exists. screenShot then composes that image, plus the asset watermark while the watermark
 * view is visible, into one reused 512-square bitmap that the save and share paths consume. A
 * single Handler drives the repeating banner/native-ad rotation, the image retry and the reward-ad
 * timers; onPause removes the rotation and onDestroy drops everything queued on it.
 */
package org.cocos2dx.cpp.myactivity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.common.SdkLog;
import com.pixelArt.org.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.cpp.AutoUtils;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.cocos2dx.cpp.myutils.UtilsPicture;
import org.cocos2dx.cpp.myview.DynamicWave;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Side length of the composed share bitmap. screenShot draws the source at the origin without
     * scaling, so a source wider or taller than 512 is cropped, and the watermark is pinned to the
     * bottom-right corner against this size.
     */
    private static final int SIZE = 512;
    private ImageView watermark_close;
    private ImageView share_iv;
    private View share, share_save;
    private TextView share_time;
    private String pictureName;
    private Handler handler;
    private FrameLayout share_animation;
    private DynamicWave water_view;
    /**
     * Countdown tied to the share_animation overlay; every path here that hides that overlay
     * cancels it when it is non-null.
     */
    private CountDownTimer cdt;
    /**
     * Watermark dialog, kept as a field because the button listeners in showWatermarkDialog are
     * built before it is assigned and read it only at click time.
     */
    private AlertDialog dialog1;
    private String savePath;
    private Bitmap bitmap;
    private LinearLayout app_native, banner_native;
    /**
     * allSize mirrors the number last written to sharing_points by textViewAddAnimation.
     */
    int allSize, finalI;
    private SQLiteData arraylistitem;
    private TextView sharing_points;
    private ImageView load_1;
    private VideoView videoView;
    private View replay;
    /**
     * True only while an mp4 for this item exists and has not failed to play; it selects between
     * saving the picture directly and offering the picture/video choice, and it gates replay.
     */
    private boolean hasVideo;
    /**
     * Set only when onPause interrupts a playing video, so onResume restarts playback in that case
     * and not after playback has already finished.
     */
    private boolean videoOnPause;
    /**
     * Path of the recorded mp4, built from the origin file name in onCreate and reused by the
     * save-video button in saveDialog.
     */
    private String videoUrl1;
    /**
     * Its visibility decides whether screenShot stamps the watermark; the reward-ad flow hides it.
     */
    private ImageView watermark_fl;
    private int index;
    /**
     * Seconds between ad rotations, read from the SDK extra JSON. optLong yields 0 when the key is
     * missing, and the field also stays 0 when the JSON fails to parse.
     */
    private long banner_interval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        Intent intent = getIntent();
        // When the caller marks the picture complete, the flag is persisted under its key before
        // anything else runs.
        boolean iscomplete = intent.getBooleanExtra("complete", false);
        if (iscomplete) {
            SpUtil.putBoolean(this, "sharetomainactivity", true);
        }
        AutoUtils.setSize(this, 1080, 1920);
        AutoUtils.auto(this);

        //初始化控件
        findView();
        onClick();
        // Allocated once and reused by every screenShot call, so each save or share overwrites the
        // previous capture; it is recycled in onDestroy.
        bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        arraylistitem = (SQLiteData) intent.getSerializableExtra("arraylistitem");
        // queryRealItem may replace arraylistitem with the loader's entry whose origin matches, so
        // the origin string read below is the same either way.
        queryRealItem();
        SpUtil.putString(this, "listItemPosition", arraylistitem.getGrade());
        SpUtil.putBoolean(this, "isOnclick", true);
        String preview = arraylistitem.getPreview();
        // pictureName is the last path segment of the preview, e.g. "a/b/cat.png" gives "cat.png".
        String[] split = preview.split("/");
        int length = split.length;
        pictureName = split[length - 1];
        Log.e("chfq", "===pictureName===" + pictureName);
        handler = new Handler();
        savePath = Tools.getSavePath() + Tools.getFileName() + "/";

        // Dropping the last four characters strips the extension ("cat.png" to "cat"); that base
        // name is the SpUtil key of the stored time, and a missing key gives 0 - 1 = -1 before
        // formatting.
        String substring = pictureName.substring(0, pictureName.length() - 4);
        long delayedTime = SpUtil.getLong(this, substring, 0L) - 1L;
        share_time.setText(Tools.stringForTime(delayedTime));

        // With the urljsondata flag the count is always shown. Without it, the count is shown only
        // once isFristRankingLocal is false; while that flag is still at its default of true,
        // sharing_points keeps its layout text and allSize stays 0.
        boolean urljsondata = SpUtil.getBoolean(this, "urljsondata", false);
        if (urljsondata) {
            // This one origin gets the fixed value 611 instead of its drawn size.
            if ("dog_576-pixel.ipi".equals(arraylistitem.getOrigin())) {
                textViewAddAnimation(611);
            } else {
                textViewAddAnimation(arraylistitem.getDrawedSize());
            }
        } else {
            boolean isFristRankingLocal = SpUtil.getBoolean(this, "isFristRankingLocal", true);
            if (!isFristRankingLocal) {
                String sql = "select latticesize from local_content_tb where origin = '" + arraylistitem.getOrigin() + "'";
                if ("dog_576-pixel.ipi".equals(arraylistitem.getOrigin())) {
                    textViewAddAnimation(611);
                } else {
                    textViewAddAnimation(arraylistitem.getDrawedSize());
                }
            }
        }
        // The first rotation is posted 500 ms ahead, and banner_interval is parsed just below.
        // That parse still comes first, because the runnable is queued on this thread's Handler
        // and cannot run until onCreate returns.
        loadBannerNative();
        try {
            String extraData = AndroidSdk.getExtraData();
            JSONObject jsonObject = new JSONObject(extraData);
            banner_interval = jsonObject.optLong("banner_interval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The video name comes from the origin's last segment minus four characters, e.g.
        // "x/dog.ipi" gives "dog" and the path ends in the videos folder with "/dog.mp4".
        String[] videoName = arraylistitem.getOrigin().split("/");
        String substring1 = videoName[videoName.length - 1].substring(0, videoName[videoName.length - 1].length() - 4);
        videoUrl1 = Tools.getSavePath() + Tools.getVideosFileName() + "/" + substring1 + ".mp4";
        Log.e("chfq","===videoUrl1===="+videoUrl1);
        Log.e("chfq","===new File(videoUrl1).exists()===="+new File(videoUrl1).exists());
        // The file's existence picks the mode. With a video, it plays and the picture and banner
        // appear only on completion or error; without one, the picture and the banner container
        // are shown at once.
        if (new File(videoUrl1).exists()) {
            hasVideo = true;
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            videoView.setOnErrorListener(new MyPlayerOnErrorListener());
            videoView.setVideoPath(videoUrl1);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once the first video frame renders, the view's background becomes fully
                    // transparent so the frames show through; returning true marks that event as
                    // handled.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {   //判断是否已经开始播放
                                videoView.setBackgroundColor(Color.parseColor("#00ffffff"));
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });
            videoView.start();
        } else {
            hasVideo = false;
            share_iv.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            banner_native.setVisibility(View.VISIBLE);
        }
        // Same base name as the time key, with .png under savePath, e.g. savePath + "cat.png".
        String substring2 = pictureName.substring(0, pictureName.length() - 4);
        setShareImageView(savePath + substring2 + ".png");
    }

    /**
     * Scans every group of the loader's second list for an item with an equal origin and swaps it
     * in. The break leaves only the inner loop, so a match in a later group overwrites an earlier
     * one. onFails leaves the intent's copy in place.
     */
    private void queryRealItem() {
        Loader.loader().load(new Loader.LoadListener() {
            @Override
            public void onSuccess(ArrayList<ArrayList<SQLiteData>> local, ArrayList<ArrayList<SQLiteData>> max) {
                for (ArrayList<SQLiteData> data : max) {
                    for (SQLiteData sqLiteData : data) {
                        if (arraylistitem.getOrigin().equals(sqLiteData.getOrigin())) {
                            arraylistitem = sqLiteData;
                            break;
                        }
                    }
                }
            }

            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public void onFails() {
            }
        });
    }

    private Bitmap screenShot() {
        // Before setShareImageView has succeeded there is no picture yet, and nothing is saved.
        if (share_iv.getDrawable() == null) return null;
        // The canvas wraps the shared bitmap. Filling it white first erases the previous capture
        // and gives transparent pixels a white backing, which matters because saveShare writes
        // JPEG, which has no alpha.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(((BitmapDrawable) share_iv.getDrawable()).getBitmap(), 0, 0, null);
        // The watermark is stamped only while its view is visible, so once the reward flow hides
        // it, later captures no longer include it.
        if (watermark_fl.getVisibility() == View.VISIBLE) {
            InputStream is = null;
            try {
                is = getAssets().open("watermark.png");
                Bitmap scaledBitmap = BitmapFactory.decodeStream(is);
                is.close();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.save();
                // Offsetting by SIZE minus the watermark size puts it flush in the bottom-right
                // corner; a 128x40 image lands at (384, 472).
                canvas.translate(SIZE - scaledBitmap.getWidth(), SIZE - scaledBitmap.getHeight());
                canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                canvas.restore();
                // The watermark bitmap is decoded on each call and freed right away.
                scaledBitmap.recycle();
            } catch (IOException e) {
                // On a read failure the capture is returned without the watermark.
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void textViewAddAnimation(int i) {
        // Writes the count to the label and keeps it in allSize; nothing else happens here.
        sharing_points.setText(String.valueOf(i));
        allSize = i;
    }

    /**
     * Each run closes the SDK banner, then prefers a native ad for "share" in banner_native and
     * falls back to the banner view. It then reposts itself after banner_interval seconds (30
     * gives 30000 ms), so it repeats until removed in onPause, loadAd or onDestroy.
     */
    Runnable runnableBanner = new Runnable() {
        @Override
        public void run() {

            AndroidSdk.closeBanner("share_banner");
            View nativeAd = AndroidSdk.peekNativeAdViewWithLayout("share",R.layout.native_ad_setting,null);
            if (nativeAd != null) {
                // The previous ad is cleared before the new one is added, so the container never
                // stacks ads.
                if (banner_native.getParent() != null) {
                    banner_native.removeAllViews();
                }
                banner_native.addView(nativeAd);
                // A native ad swaps in with a 500 ms full flip around the X axis.
                ObjectAnimator animator = ObjectAnimator.ofFloat(banner_native, "rotationX", 0f, 360f);
                animator.setDuration(500);
                animator.start();
            } else {
                View bannerView = AndroidSdk.getBannerView("share_banner");
                if (bannerView != null) {
                    if (banner_native.getParent() != null) {
                        banner_native.removeAllViews();
                    }
                    banner_native.addView(bannerView);
                }
            }
            Log.e("chfq", "===banner_interval===" + banner_interval);
            handler.postDelayed(this, banner_interval * 1000);
        }
    };

    private void loadBannerNative() {
        // Nothing is scheduled when the paymentsuccess flag is set. Removing any pending run first
        // keeps a single chain, so calls from onCreate and the reward timeout never double the
        // rotation.
        if (PreData.getDB(this, "paymentsuccess", false)) return;
        handler.removeCallbacks(runnableBanner);
        handler.postDelayed(runnableBanner, 500);
    }

    /**
     * Decodes the PNG at full size into share_iv. If the file is missing, it retries every 1000 ms
     * with no limit until the file appears or onDestroy clears the handler. The local bitmap
     * shadows the field, so the 512 canvas is untouched.
     */
    private void setShareImageView(final String filePath) {
        File file = new File(filePath);
        SdkLog.log("here....");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            share_iv.setImageBitmap(bitmap);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShareImageView(filePath);
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only if onPause interrupted it.
        if (videoOnPause) {
            videoOnPause = false;
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the rotation; it starts again only through loadBannerNative.
        handler.removeCallbacks(runnableBanner);
        AndroidSdk.closeBanner("share_banner");
        if (videoView.isPlaying()) {
            videoView.pause();
            videoOnPause = true;
        }
    }

    /**
     * 初始化控件
     */
    private void findView() {
        sharing_points = (TextView) findViewById(R.id.sharing_points);
        share_iv = (ImageView) findViewById(R.id.share_iv);
        share_save = findViewById(R.id.download);
        share = findViewById(R.id.share);
        watermark_close = (ImageView) findViewById(R.id.watermark_close);
        share_time = (TextView) findViewById(R.id.share_time);
        share_animation = (FrameLayout) findViewById(R.id.share_animation);
        water_view = (DynamicWave) findViewById(R.id.water_view);
        load_1 = (ImageView) findViewById(R.id.load_1);
        app_native = (LinearLayout) findViewById(R.id.app_native);
        banner_native = (LinearLayout) findViewById(R.id.banner_native);
        videoView = (VideoView) findViewById(R.id.videoView);
        replay = findViewById(R.id.replay);
        watermark_fl = (ImageView) findViewById(R.id.watermark);
    }

    /**
     * 设置监听
     */
    private void onClick() {
        share_save.setOnClickListener(this);
        share.setOnClickListener(this);
        watermark_close.setOnClickListener(this);
        replay.setOnClickListener(this);
        findViewById(R.id.action_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_continue:
                onBackPressed();
                break;
            case R.id.download:
                // Without permission, nothing is saved and no toast appears.
                if (!DialogUtils.myPermission(this)) {
                    return;
                }
                // Without a video, the composed picture is saved directly; with one, a dialog
                // offers video or picture.
                if (!hasVideo) {
                    MyTracker.sendEvent("页面统计", "分享统计", "图片保存本地", 1L);
                    if (UtilsPicture.saveImageToGallery(screenShot(), this)) {
                        Toast.makeText(this, getResources().getString(R.string.save_picture_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.save__picture_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    saveDialog();
                }
                break;
            case R.id.replay:

                // Replay works only while hasVideo is true, so after a playback error it does
                // nothing.
                if (hasVideo) {
                    AndroidSdk.track("share_play");
                    MyTracker.sendEvent("页面统计", "分享统计", "重新播放", 1L);
                    share_iv.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                }
                break;
            case R.id.share:
                MyTracker.sendEvent("页面统计", "分享统计", "Other", 1L);
                AndroidSdk.track("share");
                // Composes the current picture and hands it to saveShare.
                saveShare(screenShot());
                break;
            case R.id.title_share_ok:
                onBackPressed();
                break;
            // Opens the dialog that offers removing the watermark through a reward ad.
            case R.id.watermark_close:
                AndroidSdk.track("share_watermark");
                showWatermarkDialog();
                break;
        }

    }

    /**
     * The local dialog1 shadows the field, so the watermark dialog's reference is untouched. Its
     * content is set after show(), and touches outside do not cancel it.
     */
    private void saveDialog() {
        final View view = View.inflate(this, R.layout.save_dialog_layout, null);
        final AlertDialog dialog1 = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        dialog1.setContentView(view);
        view.findViewById(R.id.save_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                MyTracker.sendEvent("页面统计", "分享统计", "视频保存本地", 1L);
                AndroidSdk.track("share_gif");
                // The result of copyFile picks the toast; video and picture saves share the same
                // success and failure strings.
                if (copyFile(videoUrl1)) {
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_picture_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.save__picture_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.save_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                AndroidSdk.track("share_picture");
                MyTracker.sendEvent("页面统计", "分享统计", "图片保存本地", 1L);
                if (UtilsPicture.saveImageToGallery(screenShot(), ShareActivity.this)) {
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_picture_ok), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.save__picture_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Falls back to picture mode and clears hasVideo, so download then saves the picture directly
     * and replay does nothing. Returning true marks the error handled, so MediaPlayer does not
     * also call the completion listener.
     */
    class MyPlayerOnErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            share_iv.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            banner_native.setVisibility(View.VISIBLE);
            hasVideo = false;
            Log.e("chfq", "===播放失败===");
            return true;
        }
    }

    /**
     * Shows the picture and the replay button; hasVideo stays true, so replay and the
     * picture/video save choice remain available.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            share_iv.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Log.e("chfq", "====播放完成了======");
            replay.setVisibility(View.VISIBLE);
            banner_native.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks that the source exists, is a file and is readable, then copies it in 1 KB chunks into
     * DCIM/Camera. The name comes from currentTimeMillis, so repeated saves do not overwrite each
     * other. Any exception yields false.
     */
    public boolean copyFile(String oldPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }
            String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;
            File fileDir = new File(path);
            // The mkdirs result is ignored; if the folder still cannot be written,
            // FileOutputStream throws and the catch returns false.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".mp4";
            File file = new File(fileDir, fileName);

            FileInputStream fis = new FileInputStream(oldPath);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteRead = 0;
            while (-1 != (byteRead = fis.read(buffer))) {
                fos.write(buffer, 0, byteRead);
            }
            fis.close();
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            // The media-scanner broadcast asks the system to index the new file so it appears in
            // the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadAd() {
        // When an "enter_native" ad is available, it fills app_native and the share banner
        // rotation is stopped and closed while the wave view runs.
        View nativeAd = AndroidSdk.peekNativeAdViewWithLayout("enter_native", R.layout.native_ad_1, null);
        if (nativeAd != null) {
            if (app_native.getParent() != null) {
                app_native.removeAllViews();
            }
            app_native.addView(nativeAd);
            app_native.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnableBanner);
            AndroidSdk.closeBanner("share_banner");
            water_view.setVisibility(View.VISIBLE);
            water_view.start();
            water_view.upDate(63);
        }
    }

    /**
     * Shows the reward ad for adTag. A reward hides the overlay 500 ms later and removes the
     * watermark unless the ad was skipped. On a load or show failure the watermark is removed
     * anyway and showFullStart gets the same tags.
     */
    private void showRewardAd(final String adTag, final String timeTag1) {
        AndroidSdk.showRewardAd(adTag, new AdListener() {
            public void onAdReward(boolean skiped) {
                super.onAdReward(skiped);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        share_animation.setVisibility(View.GONE);
                        if (cdt != null) cdt.cancel();
                        if (water_view != null) water_view.stop();
                    }
                }, 500);

                if (!skiped) {
                    Log.e("chfq", "shop reward video is played");
                    watermark_fl.setVisibility(View.INVISIBLE);
                    watermark_close.setVisibility(View.INVISIBLE);
                }

            }

            public void onAdClosed() {
                super.onAdClosed();
                Log.e("chfq", "onAdClosed");
            }

            public void onAdLoadFails() {
                super.onAdLoadFails();
                Log.e("chfq", "onAdLoadFails");
                watermark_fl.setVisibility(View.INVISIBLE);
                watermark_close.setVisibility(View.INVISIBLE);
                showFullStart(adTag, timeTag1);
            }

            public void onAdShowFails() {
                super.onAdShowFails();
                watermark_fl.setVisibility(View.INVISIBLE);
                watermark_close.setVisibility(View.INVISIBLE);
                Log.e("chfq", "onAdShowFails");

                showFullStart(adTag, timeTag1);
            }
        });
        // Independent of the ad's outcome, this hides the overlay after 4 seconds and restarts the
        // banner rotation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                share_animation.setVisibility(View.GONE);
                if (cdt != null) cdt.cancel();
                if (water_view != null) water_view.stop();
                loadBannerNative();
            }
        }, 4000);
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to "_share.jpg" in a folder named after the app on
     * external storage, overwriting the previous file. It then offers the file in a chooser
     * through a FileProvider URI with read permission. getUriForFile needs a provider registered
     * under the package name; any failure is only printed.
     */
    public void saveShare(Bitmap bitmap) {
        try {

            String savePath = Environment.getExternalStorageDirectory().toString();
            File path = new File(savePath + "/" + getString(com.support.our.R.string.app_name));
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(path.getAbsolutePath() + "/_share.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();


            Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.max_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a PNG to "_share.png" in the same folder, where the quality value has no effect
     * because PNG is lossless. Type 0 passes the path to the SDK share, type 1 opens TweetComposer
     * with the file URI, and other types only write the file.
     */
    private void showShare(Bitmap share, String title, int type) {
        if (!DialogUtils.myPermission(this)) return;
        File file = null;
        try {

            String savePath = Environment.getExternalStorageDirectory().toString();
            File path = new File(savePath + "/" + getString(com.support.our.R.string.app_name));
            if (!path.exists()) {
                path.mkdirs();
            }
            file = new File(path.getAbsolutePath() + "/_share.png");
            FileOutputStream fos = new FileOutputStream(file);
            share.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 0) {
            AndroidSdk.share(file.getPath());
        } else if (type == 1) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            builder.image(Uri.fromFile(file)); //指定文件uri获取视频.
            builder.show();
        }
    }

    /**
     * Returns true only when the package is installed and enabled; an unknown package gives false.
     */
    private boolean isExistence(PackageManager packageManager, String pkg) {

        ApplicationInfo pInfo = null;
        boolean isInstage = false;
        try {
            pInfo = packageManager.getApplicationInfo(pkg, 0);
            isInstage = pInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstage;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showWatermarkDialog() {
        View vview = View.inflate(this, R.layout.dialog_watermark, null);

        // Only this button starts the reward-ad flow; the other two just dismiss.
        vview.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                AndroidSdk.track("share_watermark_yes");
                showRewardAd("share", "full_share_interval");
            }
        });
        vview.findViewById(R.id.exit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        vview.findViewById(R.id.main_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        // Each call builds a new dialog and overwrites the field that the listeners above will
        // read.
        dialog1 = new AlertDialog.Builder(this, R.style.add_dialog)
                .create();
        // The window animation and gravity are set before show(), and the content view after it.
        dialog1.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog1.getWindow().setGravity(Gravity.CENTER);
        dialog1.show();
        dialog1.setContentView(vview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post: the banner loop, the image retry and the reward
        // timers. None of them can touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        AndroidSdk.closeBanner("share_banner");
        // The shared capture bitmap is released and nulled here.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (share_animation.getVisibility() == View.VISIBLE) {
            share_animation.setVisibility(View.GONE);
            if (cdt != null) cdt.cancel();
            if (water_view != null) water_view.stop();
        }
        if (videoView != null) {
            // Stopping playback and then suspending releases the player's resources.
            videoView.stopPlayback();
            videoView.suspend();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the overlay if it is showing. Otherwise the "share" ad is requested
        // with its interval tag before normal back handling finishes the screen.
        if (share_animation.getVisibility() == View.VISIBLE) {
            share_animation.setVisibility(View.GONE);
            if (cdt != null) cdt.cancel();
            if (water_view != null) water_view.stop();
        } else {
            showRewardAd1("share", "full_share_interval");
            super.onBackPressed();
        }
    }

}

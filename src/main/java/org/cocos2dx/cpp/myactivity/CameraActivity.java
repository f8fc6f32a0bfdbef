/*
 * Runs a camera screen whose GPUImageView preview is handed to an h instance, with a seek bar that
 * sets a pixel size and a panel that slides in to review a shot or a cropped album image. Album
 * images arrive through the Crop pick-then-crop flow in onActivityResult; camera shots arrive as
 * bytes in the listener set by setPixelLisnter, which writes them to camera_photograph.jpg.
 * Tapping done sets doneClick, so the next IPI string that listener receives is renumbered by
 * setIpi, appended to a new .ipi file, stored in the cameraJson preference list and passed to
 * AppActivity before the screen finishes. Whenever pixelCameraHelper is replaced, setPixelLisnter
 * must run again, and the shared layout params go onto the new view.
 */
package org.cocos2dx.cpp.myactivity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.ivy.pixelview.GPUImageView;
import com.ivy.pixelview.h;
import com.pixelArt.org.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;
import com.soundcloud.android.crop.Crop;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.mysqlite.SqLiteDataBean;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.RealPathFromUriUtils;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照界面
 */

public class CameraActivity extends MyBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private FrameLayout camera_back;
    private ImageView button_album;
    private ImageView button_remote;
    private ImageView button_capture;
    private TextView rephotography;
    private TextView done;
    private FrameLayout camera_fl;
    private FrameLayout recamera_fl;

    /**
     * Replaced whenever the image source changes: an instance built with b_2(640, 480) in onCreate
     * and reCameraAnimator, or one built from a still Bitmap in handleCrop and the done path.
     */
    private h pixelCameraHelper;

    /**
     * Pixel size last passed to a(float); it defaults to 16.5, which the seek bar formula yields
     * at progress 50 when maxPixel is 11.
     */
    private float mPixel;
    /**
     * Slide distance in pixels for the two panels; cameraAnimator fills it, so it is still 0 if
     * reCameraAnimator runs first.
     */
    private int d90;
    private FrameLayout surfaceView_picture_fl;
    /**
     * Low end of the pixel range, reached at progress 100, while progress 0 always gives 22; it is
     * 11 for the camera and the shorter side / 84 for a cropped album image.
     */
    private float maxPixel;
    private GPUImageView surfaceView;
    private Handler handler;
    /**
     * True while a still image is loaded (album crop, or done tapped); it stops onIpiStringCreated
     * from sliding the review panel in again.
     */
    private boolean pictureBitmap;
    /**
     * Set once captured bytes are saved; done reads it to choose between reloading
     * camera_photograph.jpg and using the album image already loaded.
     */
    private boolean photographFlag;
    //是否已点击"完成"
    private boolean doneClick;
    /**
     * One LayoutParams object shared by every GPUImageView this screen creates, so each
     * replacement keeps the margins chosen in onCreate.
     */
    private FrameLayout.LayoutParams layout;


    /**
     * Wires the views, adds the preview view, requests the camera permission when it is denied,
     * then creates the helper, registers its listener and sends the default pixel size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        MyTracker.sendEvent("页面统计","拍照","",1);
        handler = new Handler();
        findView();
        setOnClick();
        surfaceView_picture_fl = findViewById(R.id.surfaceView_picture_fl);
        surfaceView = new GPUImageView(this);
        layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // A view created a moment ago has not been laid out, so both sizes are 0 here and the
        // equal branch gives d6 margins on all sides. Otherwise half the side difference is split,
        // e.g. width 400 and height 600 give 100 above and below.
        int h1 = surfaceView.getWidth();
        int w1 = surfaceView.getHeight();
        int d6 = getResources().getDimensionPixelSize(R.dimen.d6);
        if (h1 < w1) {
            int w2 = (w1 - h1) / 2;
            layout.setMargins(d6, w2, d6, w2);
        } else if (h1 == w1) {
            layout.setMargins(d6, d6, d6, d6);
        } else {
            int h2 = (h1 - w1) / 2;
            layout.setMargins(h2, d6, h2, d6);
        }
        surfaceView.setLayoutParams(layout);
        surfaceView_picture_fl.addView(surfaceView);
        //设置seekBar 最大值
        maxPixel = 11f;
        // With maxPixel 11, progress 50 maps to (100 - 50) * 11 / 100 + 11 = 16.5.
        seekBar.setProgress(50);
        mPixel = h.a(50, 1f, 100f);
        seekBar.setOnSeekBarChangeListener(this);

        // -1 is PERMISSION_DENIED; the request uses request code 0.
        if (PermissionChecker.checkSelfPermission(CameraActivity.this, Manifest.permission.CAMERA)
                == -1) {
            Log.e("chfq", "onCreate: true");
            ActivityCompat.requestPermissions(CameraActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 0);
        }
        // The helper must exist before setPixelLisnter, which dereferences it, and before
        // a(mPixel).
        pixelCameraHelper = new com.ivy.pixelview.h(this, surfaceView,
                new GPUImageView.b_2(640, 480));
        setPixelLisnter();
        //设置默认
        mPixel = 16.5f;
        pixelCameraHelper.a(mPixel);
        // The camera switch button stays visible only when d() and e() both return true.
        if (!(pixelCameraHelper.d() && pixelCameraHelper.e())) {
            findViewById(R.id.button_remote).setVisibility(View.GONE);
        }

    }


    private void findView() {
        seekBar = findViewById(R.id.seekBar);
        camera_back = findViewById(R.id.camera_back);
        button_album = findViewById(R.id.button_album);
        button_remote = findViewById(R.id.button_remote);
        button_capture = findViewById(R.id.button_capture);
        rephotography = findViewById(R.id.rephotography);
        done = findViewById(R.id.done);
        camera_fl = findViewById(R.id.camera_fl);
        recamera_fl = findViewById(R.id.recamera_fl);

    }

    private void setOnClick() {
        camera_back.setOnClickListener(this);
        button_album.setOnClickListener(this);
        button_remote.setOnClickListener(this);
        button_capture.setOnClickListener(this);
        rephotography.setOnClickListener(this);
        done.setOnClickListener(this);
    }

    //---------拍摄界面---------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (pixelCameraHelper != null) {
            // Maps progress linearly onto the range from maxPixel to 22, higher progress giving
            // the smaller size; with maxPixel 11, progress 20 gives 80 * 11 / 100 + 11 = 19.8.
            mPixel = (100 - progress) * (22f - maxPixel) / 100 + maxPixel;
            pixelCameraHelper.a(mPixel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 完成，拍摄照片
     */
    private void takePicture() {
        // Any exception thrown by f is caught and its localized message is shown as a toast, so
        // the activity keeps running.
        if (pixelCameraHelper != null) {
            try {
                pixelCameraHelper.f();
            } catch (Exception e) {
                e.printStackTrace();
                SdkEnv.toast(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_album:   //相册
                // The album opens only when DialogUtils.myPermission returns true; the picked
                // image returns through onActivityResult.
                if (DialogUtils.myPermission(this)) {
                    MyTracker.sendEvent("页面统计","拍照统计","打开相册",1);
                    Crop.pickImage(this);
                }
                break;
            case R.id.button_capture:   //拍照
                MyTracker.sendEvent("页面统计","拍照统计","拍照",1);

                takePicture();
                break;
            case R.id.button_remote:  //前后切换
                // A NullPointerException from c is only logged, leaving the current preview in
                // place.
                if (pixelCameraHelper != null) {
                    try {
                        pixelCameraHelper.c();
                        MyTracker.sendEvent("页面统计","拍照统计","转换摄像头",1);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.camera_back:  //相机界面点击返回
                MyTracker.sendEvent("页面统计","拍照统计","叉号点击",1);

                // While the review panel is showing, back returns to the live camera instead of
                // closing the screen.
                if (recamera_fl.getVisibility() == View.VISIBLE) {
                    reCameraAnimator();
                } else {
                    finish();
                }
                break;
            case R.id.rephotography:  //切换到相机页面
                MyTracker.sendEvent("页面统计","拍照统计","重新拍照",1);
                reCameraAnimator();
                break;
            case R.id.done:
                //点击"完成"
                doneClick = true;
                pictureBitmap = true;
                // A camera shot is reloaded from the file onImageCaptured wrote, cropped square
                // and given to a new helper built from the bitmap; an album image is already in
                // the helper, so it is captured directly.
                if (photographFlag) { //拍照
                    photographFlag = false;
                    String fileName = Tools.getSavePath() + "camera_photograph.jpg";
                    Log.e("chfq", "====fileName==" + fileName);
                    Bitmap bitmap = RealPathFromUriUtils.getBitmapFromPath(CameraActivity.this,
                            fileName);
                    // The degree only selects the crop offsets in setCutting_picture; the bitmap
                    // is not rotated here.
                    int degree = RealPathFromUriUtils.getBitmapDegree(fileName);
                    if (bitmap != null) {
                        Bitmap cut_bitmap = setCutting_picture(bitmap, degree);
                        Log.e("chfq", "====bitmap==" + cut_bitmap.getHeight() + "===w==" + cut_bitmap.getWidth());
                        pictureBitmap = true;
                        // This local maxPixel shadows the field on purpose. The field keeps the
                        // preview limit used in the rescale. The limit is the shorter side /
                        // 84, e.g. 840 / 84 = 10.
                        float maxPixel = Math.min((float) cut_bitmap.getWidth() / 84, (float) cut_bitmap
                                .getHeight() / 84);
                        Log.e("chfq", "====maxPixel==" + maxPixel);
                        Log.e("chfq", "====maxPixel==" + this.maxPixel);
                        Log.e("chfq", "====mPixel==" + mPixel);
                        // With the field cleared, any later reCameraAnimator call returns at once;
                        // the view built next is a local one.
                        surfaceView = null;
                        GPUImageView surfaceView = new GPUImageView(CameraActivity.this);
                        surfaceView.setLayoutParams(layout);
                        // The camera helper is released before the photo helper replaces it.
                        pixelCameraHelper.b();
                        pixelCameraHelper = new h(this, surfaceView, cut_bitmap);
                        setPixelLisnter();
                        // Scales the pixel size by the ratio of the two limits, e.g. 16.5 * 10 /
                        // 11 = 15.
                        mPixel = mPixel * maxPixel / this.maxPixel;
                        Log.e("chfq", "====mPixel==" + mPixel);
                        pixelCameraHelper.a(mPixel);
                        pixelCameraHelper.a();
                        // Removing the listener keeps a second tap from running this path again.
                        done.setOnClickListener(null);
                        takePicture();
                    }
                } else {  //从相册选出照片
                    done.setOnClickListener(null);
                    takePicture();
                }
                break;
        }
    }

    //相机界面切换到相册界面
    private void cameraAnimator() {
        // Slides the camera controls down by d90 and the review panel up from d90 to 0 together
        // over 600 ms; the panel is made visible immediately so it shows during the slide.
        d90 = getResources().getDimensionPixelSize(R.dimen.d90);
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(camera_fl, "translationY", 0, d90);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(recamera_fl, "translationY", d90, 0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX1).with(animX2);
        animSet.setDuration(600);
        animSet.start();
        recamera_fl.setVisibility(View.VISIBLE);
    }

    //重新拍照 相机界面切换到相机界面
    private void reCameraAnimator() {
        // The field is null after the captured-photo path of done, so nothing happens then.
        if (surfaceView == null)
            return;
        surfaceView.setVisibility(View.VISIBLE);
        pictureBitmap = false;
        photographFlag = false;
        // Restores the preview limit that the seek bar uses; a photo may have replaced it.
        maxPixel = 11f;
        // The helper is rebuilt on a fresh view with b_2(640, 480), as in onCreate, and gets the
        // current mPixel and its listener again.
        if (pixelCameraHelper != null) {
            pixelCameraHelper.b();
            pixelCameraHelper = null;
            surfaceView_picture_fl.removeView(surfaceView);
            surfaceView = new GPUImageView(this);
            //设置背景 以免照片来闪
            surfaceView.setBackgroundColor(ContextCompat.getColor(this, R.color.A0));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    surfaceView.setBackground(null);
                }
            }, 500);
            surfaceView.setLayoutParams(layout);
            surfaceView_picture_fl.addView(surfaceView);
            pixelCameraHelper = new h(this, surfaceView,
                    new GPUImageView.b_2(640, 480));
            setPixelLisnter();
            pixelCameraHelper.a(mPixel);
            try {
                pixelCameraHelper.a();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Clearing doneClick means the next IPI string only slides the panel; the animation below
        // reverses cameraAnimator using the stored d90.
        doneClick = false;
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(recamera_fl, "translationY", 0, d90);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(camera_fl, "translationY", d90, 0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX1).with(animX2);
        animSet.setDuration(600);
        animSet.start();
        recamera_fl.setVisibility(View.GONE);
    }

    //保存ipi文件  返回地址
    private String[] saveIpiFile(String ipiString) {
        // Returns {directory, name} for a new camear_<millis>.ipi file under camearIpi/, e.g.
        // {savePath + "camearIpi/", "camear_123.ipi"}, or null when writing fails.
        String fileSavePath = Tools.getSavePath() + "camearIpi/" + "";
        String fileName = "camear_" + System.currentTimeMillis() + ".ipi";
        boolean flag = writeTxtToFile(ipiString, fileSavePath, fileName);
        if (flag)
            return new String[]{fileSavePath, fileName};
        return null;
    }

    /**
     * 生成文件
     */
    private boolean writeTxtToFile(String strcontent, String filePath, String fileName) {
        // 生成文件夹之后，再生成文件，不然会出错
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        boolean result = false;
        // Returns true only when the write finishes; any exception is logged and gives false.
        // Missing parent directories are created first.
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.e("chfq", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" writes content synchronously to the device; the file is closed on errors too.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                // Seeking to the current length appends to an existing file instead of overwriting
                // it.
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
            result = true;
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            result = false;
        }
        return result;
    }

    //缓存json
    private void saveJson(SQLiteData sqLiteData) {
        // The new entry goes first and stored entries follow, so the list is newest first; if the
        // stored text is not a valid JSON array, only the new entry is kept.
        ArrayList<SQLiteData> arrayListSqLiteDatas = new ArrayList<>();
        SqLiteDataBean bean = new SqLiteDataBean();
        arrayListSqLiteDatas.add(sqLiteData);
        bean.setArrayListSqLiteDatas(arrayListSqLiteDatas);
        String camearJson = SpUtil.getString(this, "cameraJson", null);
        if (camearJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(camearJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    arrayListSqLiteDatas.add(new SQLiteData("camera", jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The rebuilt list replaces the old string under the same cameraJson key.
        SpUtil.putString(this, "cameraJson", cameraJson(arrayListSqLiteDatas));
    }


    @NonNull
    public static String cameraJson(ArrayList<SQLiteData> arrayListSqLiteDatas) {
        // Joins each entry's toJSON text with commas inside brackets, e.g. two entries give [a,b];
        // the list must be non-empty, because deleteCharAt removes the last character, meant to be
        // the trailing comma.
        StringBuffer bufferTemp = new StringBuffer();
        bufferTemp.append("[");
        for (SQLiteData data : arrayListSqLiteDatas) {
            bufferTemp.append(data.toJSON());
            bufferTemp.append(",");
        }
        bufferTemp = bufferTemp.deleteCharAt(bufferTemp.length() - 1);
        bufferTemp.append("]");
        String json = bufferTemp.toString();
        SdkLog.log("camera json \n" + json);
        return json;
    }


    //------------onResume  onPause  onActivityResult------

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("chfq", "=c=onResume==");
        // onResume calls a and onPause calls b on whichever helper is current at that moment.
        if (pixelCameraHelper != null) {
            try {
                pixelCameraHelper.a();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        Log.e("chfq", "=c=onPause==");
        if (pixelCameraHelper != null) {
            try {
                pixelCameraHelper.b();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.e("chfq", "==requestCode==" + requestCode + "==resultCode==" + resultCode);
        super.onActivityResult(requestCode, resultCode, result);
        // A picked image goes on to cropping; a crop result is handled for any result code,
        // including cancel and error.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, so each new crop replaces the last one;
        // asSquare keeps the output square.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }


    private void handleCrop(int resultCode, Intent result) {
        // On success the helper is rebuilt from the cropped bitmap; a cancel does nothing and an
        // error shows the Crop message as a toast.
        if (resultCode == RESULT_OK) {
            if (result != null) {
                Uri uri = Crop.getOutput(result);
                if (uri == null)
                    return;
                String filePath = RealPathFromUriUtils.getRealPathFromUri(CameraActivity.this,
                        uri);
                Log.e("chfq", "====realPathFromUri==" + filePath);
                Bitmap bitmap = RealPathFromUriUtils.getBitmapFromPath(CameraActivity.this,
                        filePath);
                if (bitmap != null) {
                    Log.e("chfq", "====bitmap==" + bitmap.getHeight() + "===w==" + bitmap.getWidth());
                    pictureBitmap = true;
                    // The low end of the pixel range becomes the shorter side / 84, e.g. 840 by
                    // 1000 gives 10.
                    maxPixel = Math.min((float) bitmap.getWidth() / 84, (float) bitmap
                            .getHeight() / 84);
                    Log.e("chfq", "====maxPixel==" + maxPixel);

                    surfaceView_picture_fl.removeView(surfaceView);
                    surfaceView = new GPUImageView(this);
                    surfaceView.setLayoutParams(layout);
                    surfaceView_picture_fl.addView(surfaceView);
                    pixelCameraHelper = new h(this, surfaceView, bitmap);
                    setPixelLisnter();
                    // If the progress value changes, setProgress also calls onProgressChanged,
                    // which at 100 sets mPixel to maxPixel, the same value passed to a next.
                    seekBar.setProgress(100);
                    pixelCameraHelper.a(maxPixel);
                    // pictureBitmap is already true, so onIpiStringCreated will not slide the
                    // panel in a second time.
                    cameraAnimator();
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {  //裁剪出错
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers the listener on the current helper only, so it must run after each new h is
     * assigned and never while the field is null.
     */
    private void setPixelLisnter() {
        pixelCameraHelper.a(new h.a_2() {
            @Override
            public void onImageCaptured(byte[] data) {
                if (data != null) {
                    photographFlag = true;
                    // Any earlier photo is deleted and replaced; write errors are only logged, and
                    // photographFlag stays true either way.
                    String path = Tools.getSavePath() + "camera_photograph.jpg";
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        Log.e("chfq", "FileNotFoundException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e("chfq", "IOException");
                        e.printStackTrace();
                    }
                    //获取旋转角度
                    int degree = RealPathFromUriUtils.getBitmapDegree(Tools.getSavePath() +
                            "camera_photograph.jpg");
                    Log.e("chfq", "==degree==" + degree);
                }
            }

            @Override
            public void onIpiStringCreated(final String ipiString, Bitmap bitmap) {
                Log.e("chfq", "==onIpiStringCreated===");
                if (doneClick) {
                    if (ipiString != null) {
                        MyTracker.sendEvent("页面统计","拍照统计","完成",1);
                        String paramString = setIpi(ipiString);
                        String[] paths = saveIpiFile(paramString);
                        if (paths != null) {
                            // Swaps the four-character .ipi extension for .jpg, e.g.
                            // camear_123.ipi becomes camear_123.jpg.
                            String fileName = paths[1].substring(0, paths[1].length() - 4) + ".jpg";
                            // The entry takes the .jpg name twice, the full .ipi path, and the
                            // current time in whole seconds.
                            SQLiteData sqLiteData = new SQLiteData(
                                    "camera",
                                    fileName,
                                    fileName,
                                    paths[0] + paths[1],
                                    "free", false, "camera", (int) (System.currentTimeMillis
                                    () / 1000), 0);
                            saveJson(sqLiteData);
                            //更新缓存camera 广告状态
                            SpUtil.putBoolean(CameraActivity.this, "cameraAd", false);
                            // The new entry goes to AppActivity with -1 for both counts and the
                            // camera flag set, then this screen finishes.
                            Intent intent = new Intent(CameraActivity.this, AppActivity.class);
                            intent.putExtra("arraylistitem", sqLiteData);
                            intent.putExtra("restart", false);
                            intent.putExtra("wandCount", -1);//魔法棒数量
                            intent.putExtra("bombCount", -1); //魔法弹数量
                            intent.putExtra("camera", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    if (!pictureBitmap) {
                        // runOnUiThread keeps the view animation on the UI thread, whichever
                        // thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cameraAnimator();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                Log.e("chfq", "====onError====");
            }
        });
    }


    /**
     * 裁剪图片
     */
    private Bitmap setCutting_picture(Bitmap bitmap, int degree) {
        // Cuts a square at (right, top) whose side is the smaller of width - right and height -
        // top; a non-zero degree picks the larger d68 and d34 offsets. If the offsets resolve to
        // 20 and 48 px, a 1000 by 800 image gives a 752 square at (20, 48).
        Log.e("chfq", "=====degree=====" + degree);
        float top = getResources().getDimension(R.dimen.d48);
        float right = getResources().getDimension(R.dimen.d20);
        if (degree != 0) {
            top = getResources().getDimension(R.dimen.d68);
            right = getResources().getDimension(R.dimen.d34);
        }
        float width = Math.min(bitmap.getWidth(), bitmap.getWidth() - right);
        float mh = Math.min(bitmap.getHeight(), bitmap.getHeight() - top);
        int mMin = (int) Math.min(width, mh);
        return Bitmap.createBitmap(bitmap, (int) right, (int) top, mMin, mMin);
    }

    private String setIpi(String ipiString) {
        // maxCount is one more than the last space-separated token in the final nine characters,
        // trimmed; e.g. a string ending " 7" gives 8.
        String[] strings = ipiString.substring(ipiString.length() - 9, ipiString.length()).split(" ");
        int maxCount = Integer.parseInt(strings[strings.length - 1].trim()) + 1;
        // Index 0 moves to maxCount: both "\n0 " at a line start and every " 0" sequence are
        // rewritten, leaving 0 for the white entries pinned next.
        ipiString = ipiString.replaceAll("\n0 ", "\n" + maxCount + " ");
        ipiString = ipiString.replaceAll(" 0", " " + maxCount);
        // Every white colour entry, whatever index it had, is then pinned to index 0. Higher
        // indices go first, so that "#FFFFFFFF 1" does not match the start of "#FFFFFFFF 12".
        for (int i = maxCount; i >= 0; i--) {
            if (ipiString.contains("#FFFFFFFF " + i)) {
                ipiString = ipiString.replace("#FFFFFFFF " + i, "#FFFFFFFF 0");
            }
        }
        // A "\nline: " entry now equal to maxCount, whether it was rewritten from 0 above or was
        // already that value, is moved to maxCount + 1.
        if (ipiString.indexOf("\nline: " + maxCount) != -1 && ipiString.indexOf("\nline: " + maxCount) != 0) {
            ipiString = ipiString.replace("\nline: " + maxCount, "\nline: " + (maxCount + 1));
        }
        // Ensures a white entry with index 0 exists, appending one with no separator if needed.
        if (!ipiString.contains("#FFFFFFFF 0")) {
            ipiString += "#FFFFFFFF 0";
        }
        return ipiString;
    }
}

/*
 * Splash screen that runs at launch. It finishes the other tracked activities, resets several
 * stored flags, makes sure the save directories exist and asks Loader to load, ignoring the
 * result. Users without the "guide" flag go straight to WelcomeGuideActivity. Everyone else sees
 * the loading layout and the notice service starts. Four seconds later MainActivity opens and this
 * screen finishes, and back press and destroy clear that pending step.
 */
package org.cocos2dx.cpp.myactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.pixelArt.org.R;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.cpp.myservice.NoticeService;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;

public class LoadingActivity extends MyBaseActivity {


    private Handler mHandler;
    private boolean onPause;
    private SharedPreferences.Editor edit;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops this activity from the shared list and finishes every other tracked one, so the
        // app restarts from this screen alone.
        MyApplication.getInstance().clearActivity(this);
        SpUtil.putBoolean(LoadingActivity.this, "pixelexit", false);
        SpUtil.putBoolean(LoadingActivity.this, "isOnclick", false);
        PreData.putDB(LoadingActivity.this, "isDataNew", false);
        PreData.putDB(LoadingActivity.this, "isDataNewFlag", true);

        // Runs before the guide check, so the directories exist and the load starts on both paths.
        dateHandle();
        boolean isGuide = PreData.getDB(this, "guide", false);
        if (!isGuide) {
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_load);
            mHandler = new Handler();
            Intent intent = new Intent(this, NoticeService.class);
            // A failure to start the service is only printed, and the loading flow continues.
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SpUtil.putInt(this, "listviewgradeposition", 0);
            sharedPreferences = getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE);
            edit = sharedPreferences.edit();
            // Fires 4000 ms later on the main thread. Unless a payment is recorded, it first calls
            // showFullStart with the loading keys, then opens MainActivity with the slide
            // animation and finishes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PreData.getDB(LoadingActivity.this,"paymentsuccess",false)) {
                        showFullStart("loading", "full_loading_interval");
                    }

                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                    finish();
                }
            }, 4 * 1000);

            SpUtil.putInt(this, "roteSize", 0);
            SpUtil.putBoolean(this, "sharetomainactivity", false);
            PreData.isOneDay(this);
        }

    }

    private void dateHandle(){
        isFile();
        // isValid returns false and both callbacks are empty, so nothing from the load is used on
        // this screen.
        Loader.loader().load(new Loader.LoadListener() {
            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public void onSuccess(ArrayList<ArrayList<SQLiteData>> items1, ArrayList<ArrayList<SQLiteData>> items2) {
            }

            @Override
            public void onFails() {
            }
        });
    }

    private void isFile() {
        File file = new File(Tools.getSavePath()+Tools.getFileName());
        // mkdirs also creates any missing parent folders under the save path, and an existing
        // folder is left as it is.
        if (!file.exists()){
            file.mkdirs();
        }
        File videosFile = new File(Tools.getSavePath()+Tools.getVideosFileName());
        if (!videosFile.exists()){
            videosFile.mkdirs();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending four-second runnable so MainActivity is not launched after the user
        // backs out. mHandler is still null on the guide path, hence the check.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
    }
}

/*
 * Shows the leaderboard: native Cocos2d-x code draws the board, and this activity adds an overlay
 * layout with a loading spinner. onCreate schedules native map setup after 500 ms, hides the
 * spinner after 1.5 s, sends a pending score to native code, and starts a loop that reloads the
 * banner ad. Native calls are queued on the GL thread. The static instance lets the static onBack
 * reach the live activity. On back, the native week rank and week score are saved to preferences,
 * so the next visit's addScore can send the score through fristScore.
 */
package org.cocos2dx.cpp.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.android.client.AndroidSdk;
import com.android.client.Cocos;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so onBack only works while the activity exists.
     */
    static Activity instance;
    private SwipeRefreshLayout ranking_refresh;
    private Handler handler;
    private boolean onPause;
    /**
     * Seconds between banner reloads, read from the SDK extra data in onCreate. For example, 30
     * means a 30000 ms delay.
     */
    private long banner_interval;

    Runnable runnableBanner = new Runnable() {

        @Override
        public void run() {
            //关闭banner广告
            AndroidSdk.closeBanner("leader_banner");
            //开启广告
            AndroidSdk.showBanner("leader_banner", 4);
            Log.e("RankDebug", "===banner_interval===" + banner_interval);
            // Reschedules itself, so the close-and-show cycle repeats until onPause removes the
            // callback.
            handler.postDelayed(this, banner_interval * 1000); //设置循环延时执行时间
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Cocos.onCreate(this);
        MyTracker.sendEvent("页面统计", "排行榜界面", "", 1L);
        View ranking_activity = View.inflate(this, R.layout.ranking_activity, null);
        mFrameLayout.addView(ranking_activity);

        ranking_refresh = (SwipeRefreshLayout) findViewById(R.id.ranking_refresh);
        ranking_refresh.setColorSchemeResources(R.color.refresh_frist, R.color.refresh_two);
        ranking_refresh.setEnabled(false);
        // Posted to the view so the spinner starts once the layout is attached.
        ranking_refresh.post(new Runnable() {
            @Override
            public void run() {
                ranking_refresh.setRefreshing(true);
            }
        });
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initTileMap1();
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ranking_refresh.setRefreshing(false);
                ranking_refresh.setVisibility(View.GONE);
            }
        }, 1500);

        addScore();

        try {
            JSONObject ddd = new JSONObject(AndroidSdk.getExtraData());
            banner_interval = ddd.optLong("banner_interval");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Removing the callback before posting keeps a single banner loop running; the first
        // reload comes after 2 s.
        handler.removeCallbacks(runnableBanner);
        handler.postDelayed(runnableBanner, 2 * 1000);
    }

    private void addScore() {
        // Either flag branch sends the saved rankingSize to native code once, then clears its own
        // flag.
        if (SpUtil.getBoolean(this, "urljsondata", false)) {
            if (SpUtil.getBoolean(this, "urlRankingScore", false)) {
                int rankingSize = SpUtil.getInt(this, "rankingSize", 0);
                fristScore1(rankingSize);
                SpUtil.putBoolean(this, "urlRankingScore", false);
            }
        } else {
            if (SpUtil.getBoolean(this, "localRankingScore", false)) {
                int rankingSize = SpUtil.getInt(this, "rankingSize", 0);
                fristScore1(rankingSize);
                SpUtil.putBoolean(this, "localRankingScore", false);
            }
        }
    }

    private void initTileMap1() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (PreData.getDB(getContext(), "paymentsuccess", false)) {
                    // The saved "bill" index, default 0, selects a VIP level from MyNoAdActivity's
                    // table. It is passed to native code before initTileMap so the map is built
                    // with that level.
                    setVIP(MyNoAdActivity.BILL_TO_VIP_LEVEL[SdkCache.cache().getInt("bill", 0)]);
                }
                initTileMap();
            }
        });
    }

    private void fristScore1(final int score) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                fristScore(score);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos.onResume(this);
        // Only a resume that follows a pause restarts the banner loop. The first resume relies on
        // the loop posted in onCreate.
        if (onPause) {
            onPause = false;
            handler.removeCallbacks(runnableBanner);
            handler.postDelayed(runnableBanner, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos.onPause();
        onPause = true;
        if (handler != null) {
            handler.removeCallbacks(runnableBanner);
            //关闭banner广告
            AndroidSdk.closeBanner("leader_banner");
        }
    }

    public static void onBack() {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Exception or Error is caught here, including the NullPointerException
                    // thrown when instance was cleared by onDestroy before this ran.
                    instance.onBackPressed();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        int rankingScore = weekRank();

        // The week score is stored as "rankingSize", which addScore reads on a later visit and
        // sends back through fristScore.
        SpUtil.putInt(this, "weekRank", rankingScore);
        int weekScore = weekScore();
        SpUtil.putInt(this, "rankingSize", weekScore);

        int weekRank1 = weekScore();
        SpUtil.putInt(this, "rankingSize", weekRank1);
        // Result code 3001 is returned to the caller's onActivityResult.
        setResult(3001);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideVirtualButton();
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cocos.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These native methods are implemented in the native library. The Java side calls them only
     * from the GL thread or from onBackPressed.
     */
    public static native void fristScore(int rankingSize);
    public static native int weekRank();
    public static native int weekScore();
    public static native int friendRank();
    public static native int worldRank();
    public static native int worldScore();
    public static native void setVIP(int level);
    public static native void initTileMap();
}

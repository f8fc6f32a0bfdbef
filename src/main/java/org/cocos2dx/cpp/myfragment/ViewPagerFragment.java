/*
 * Base for pager fragments that load lazily: subclasses override onFragmentVisibleChange, which is
 * called when the pager sets the visible hint after rootView exists, or from onViewCreated when
 * the fragment was visible before its view was built. A pause flag is kept across instance state
 * through the saved bundle. showFullStart shows a full-screen ad at most once per interval read
 * from SDK extra data.
 */
package org.cocos2dx.cpp.myfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.client.AndroidSdk;

import org.cocos2dx.cpp.myutils.PreData;
import org.json.JSONObject;

/**
 * 懒加载Fragment基类
 */
public abstract class ViewPagerFragment extends Fragment {
    /**
     * 判断是否执行过onCreateView()方法
     */
    private boolean hasCreateView;
    /**
     * 判断Fragment是否可见
     */
    private boolean isFragmentVisible;
    /**
     * Fragment的根View
     */
    protected View rootView;
    /**
     * Restored in onCreate from the saved bundle and written back in onSaveInstanceState.
     */
    private boolean onPause;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("chfq", "setUserVisibleHint() -> isVisibleToUser: " + isVisibleToUser);
        // Hints before the view exists are ignored; onViewCreated covers a hint that was already
        // true.
        if (rootView == null) {
            return;
        }
        hasCreateView = true;
        // A true hint notifies every time, even if already visible; a false hint notifies only
        // after a visible state.
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onPause = savedInstanceState.getBoolean("onPause", false);
        }
        initVariable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hasCreateView stays false until the first hint after the view exists, so this catches a
        // fragment shown from the start.
        if (!hasCreateView && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onPause) {
            onPause = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("onPause", onPause);
    }

    /**
     * 初始化相关变量
     */
    private void initVariable() {
        hasCreateView = false;
        isFragmentVisible = false;
    }

    /**
     * 可见状态变化时回调
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.w("chfq", "onFragmentVisibleChange -> isVisible: " + isVisible);

    }

    /**
     * A stored time of -1 skips one call and resets to 0; 0 shows the ad at once and stores now;
     * otherwise the ad shows once now minus the stored time reaches the fullTime value from extra
     * data, in seconds. Example: value 60 and last shown 30 s ago gives 30000 < 60000, so no ad.
     */
    protected void showFullStart(String fullPos, String fullTime) {
        long lastTime = PreData.getDB(getContext(), "full_refresh_interval_down", 0L);
        if (lastTime == -1) {
            PreData.putDB(getContext(), "full_refresh_interval_down", 0L);
            return;
        }
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            AndroidSdk.showFullAd(fullPos);
            PreData.putDB(getContext(), "full_refresh_interval_down", now);
            return;
        }
        try {
            // A missing key gives 0, so the ad shows on every call; any parse or SDK exception is
            // swallowed and no ad shows.
            long value = new JSONObject(AndroidSdk.getExtraData()).optLong(fullTime);
            //判断间隔时间 执行自动全屏广告
            if ((now - lastTime) >= value * 1000) {
                AndroidSdk.showFullAd(fullPos);
                PreData.putDB(getContext(), "full_refresh_interval_down", now);
            }
        } catch (Exception e) {
        }


    }


}

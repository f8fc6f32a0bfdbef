/*
 * Runs the challenge screen: a list whose header holds an auto-playing picture banner with page
 * dots, a ranking box for the signed-in user, and a gift countdown. Data arrive the first time the
 * fragment becomes visible. Loader hands back banner groups and list groups, which are applied on
 * the UI thread to the banner pager and to ListViewAdapter2; a failed load shows a retry view that
 * reruns the same load. One Handler drives the banner: a runnable advances one page every four
 * seconds, and pause, destroy and manual drags cancel or reschedule it. A pending notification
 * picture, given by origin or by "tip", waits in tipIpi until the fragment is visible and is then
 * opened in a dialog.
 */
package org.cocos2dx.cpp.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.bumptech.glide.Glide;
import com.pixelArt.org.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myactivity.RankingActivity;
import org.cocos2dx.cpp.myadapter.BannerViewPagerAdapter;
import org.cocos2dx.cpp.myadapter.ListViewAdapter2;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.FixedSpeedScroller;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.NetUtil;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFragment extends ViewPagerFragment {

    /**
     * Stays true once set, so the end-of-list toast is not repeated while it holds.
     */
    private boolean isLoading = false;
    /**
     * List data as groups of SQLiteData; set by a successful load and read by the list adapter,
     * the tip lookup and the guide check.
     */
    private ArrayList<ArrayList<SQLiteData>> arrayList;
    /**
     * True only while the user drags the list by touch; fling and idle both clear it.
     */
    private boolean scrollFlag = false;
    /**
     * Makes sure the preference resets in onScroll happen once per touch gesture; it is cleared
     * only when the list goes idle.
     */
    private boolean scrollFlag2;
    private TaskThread taskThread;
    private boolean threadFlag;
    private LinearLayout main_ranking_ll;
    private TextView me_points, me_points_dot, me_login;
    private ImageView ranking_new;
    private ImageView me_icon;
    private ImageView me_login2;
    private LinearLayout new_refresh;
    private SwipeRefreshLayout refresh;
    private ListView challenge_listview;
    private View main_listview_top_banner;
    private BannerViewPagerAdapter bannerViewPagerAdapter;
    private ViewPager banner_viewpager;
    private Handler handler;
    /**
     * Page count the dots were built for; the autoplay runnable compares it with the adapter count
     * and rebuilds the dots when they differ.
     */
    private int bannerSize;
    private boolean switchFlag;
    /**
     * Set true when autoplay starts and again when a page settles, false while the user drags; the
     * runnable stops rescheduling itself while it is false.
     */
    private boolean autoPlayFlag;
    /**
     * Page the banner shows or will move to next; onPageSelected keeps it in step with manual
     * swipes so autoplay continues from the user's page.
     */
    private int currentPosition;
    private ImageView[] dots;
    private ViewGroup linearDots;
    /**
     * Pending tip that arrived while the fragment was hidden; setGridView passes it on, and
     * startTipIpi clears it.
     */
    private String tipIpi;
    private TextView meRanking;
    /**
     * Custom scroller put into the ViewPager by reflection, so setmDuration sets how long each
     * page change takes; it stays null if that fails.
     */
    private FixedSpeedScroller scroller;
    /**
     * Guards against starting a second load on later visibility changes; the retry click resets
     * it.
     */
    private boolean isOnLoad;
    private ArrayList<SQLiteData> liteDatas;
    private float translationY;

    private Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            if (NetUtil.isConnected(getContext())) {
                SpUtil.getBoolean(getContext(), "material", false);
            }

        }
    };
    /**
     * Banner autoplay tick. It moves one page ahead and posts itself again after 4000 ms. With
     * three pages it goes 0→1→2 with a 1000 ms animation, and the next tick reaches 3 ==
     * bannerSize, so it jumps back to 0 without animation. A null adapter or autoPlayFlag false
     * ends the chain, because nothing is reposted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!autoPlayFlag) {
                return;
            }
            if (null == bannerViewPagerAdapter) {
                return;
            }
            currentPosition++;
            // Resyncs the dots if the adapter's page count changed since they were built, so the
            // wrap check below uses the real count.
            if (bannerSize != bannerViewPagerAdapter.getCount()) {
                bannerSize = bannerViewPagerAdapter.getCount();
                setDots();
            }
            // Reaching the count wraps to page 0 with switchFlag false (no smooth scroll), so the
            // pager does not animate back across every page.
            if (currentPosition == bannerSize) {
                if (null != scroller) {
                    scroller.setmDuration(300);
                }

                switchFlag = false;
                currentPosition = 0;
            } else {
                if (null != scroller) {
                    scroller.setmDuration(1000);
                }
                switchFlag = true;
            }

            banner_viewpager.setCurrentItem(currentPosition, switchFlag);
            // The tick schedules the next one itself; onPause and onDestroy break the chain by
            // removing all callbacks.
            handler.postDelayed(runnable, 4000);

        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Each new view gets a new Handler, so runnables posted on an earlier one are not
        // cancelled by later removeCallbacks calls.
        handler = new Handler();
        // The inflated root is kept across view recreations and reused rather than inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        }

        challenge_listview = (ListView) rootView.findViewById(R.id.challenge_listview);
        // A kept list view still holds the header of the previous view; it is replaced.
        if (main_listview_top_banner != null) challenge_listview.removeHeaderView(main_listview_top_banner);
        main_listview_top_banner = inflater.inflate(R.layout.main_listview_top_banner, null);
        banner_viewpager = (ViewPager) main_listview_top_banner.findViewById(R.id.banner_viewpager);
        linearDots = (ViewGroup) main_listview_top_banner.findViewById(R.id.main_id_dot);
        challenge_listview.addHeaderView(main_listview_top_banner);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        new_refresh = (LinearLayout) rootView.findViewById(R.id.new_refresh);
        // A new view has no data yet, so the next time the fragment becomes visible the load runs
        // again.
        isOnLoad = false;
        main_ranking_ll = (LinearLayout) main_listview_top_banner.findViewById(R.id.main_ranking_ll);
        me_icon = (ImageView) main_listview_top_banner.findViewById(R.id.me_icon);
        ranking_new = (ImageView) main_listview_top_banner.findViewById(R.id.ranking_new);
        me_points = (TextView) main_listview_top_banner.findViewById(R.id.me_points);

        me_points_dot = (TextView) main_listview_top_banner.findViewById(R.id.me_points_dot);
        meRanking = (TextView) main_listview_top_banner.findViewById(R.id.meRanking);
        me_login = (TextView) main_listview_top_banner.findViewById(R.id.me_login);
        me_login2 = (ImageView) main_listview_top_banner.findViewById(R.id.me_login2);


        // The "new" badge shows until isNewDay2 reports otherwise for the key that the click below
        // stores today's date under.
        if (!PreData.isNewDay2("isNewDayRanking", getContext())) {
            ranking_new.setVisibility(View.VISIBLE);
        } else {
            ranking_new.setVisibility(View.GONE);

        }

        main_ranking_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores today's date as yyyy-MM-dd under isNewDayRanking, which is the value
                // isNewDay2 checks on the next view creation to keep the badge hidden.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String format1 = format.format(date);
                PreData.putDB(getContext(), "isNewDayRanking", format1);
                ranking_new.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), RankingActivity.class);
                // Started through the host activity with request code 3000, so the result goes to
                // the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 3000);

            }
        });

        challenge_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide image loads pause while a finger drags the list and resume on fling or
                // idle, which keeps loading work off the touch scroll.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        scrollFlag = false;
                        Glide.with(getContext()).resumeRequests();
                        break;

                    case SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        scrollFlag2 = false;
                        Glide.with(getContext()).resumeRequests();
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        Glide.with(getContext()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // On the first scroll step of a touch drag this clears the stored click and share
                // state and resets the clicked position to 0.
                if (scrollFlag && !scrollFlag2) {
                    scrollFlag2 = true;
                    SpUtil.putBoolean(getContext(), "isOnclick", false);
                    SpUtil.putBoolean(getContext(), "sharetomainactivity", false);
                    SpUtil.putInt(getContext(), "isOnclickPosition", 0);
                }

                // The end is reached when the visible range covers the last item. Then
                // totalItemCount - firstVisibleItem - 1 equals visibleItemCount - 1, the last
                // child; for example first 5, visible 4, total 9 gives child 3. Its bottom must
                // also sit exactly at the list's height.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = challenge_listview.getChildAt(totalItemCount - firstVisibleItem - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight()) {
                        if (!isLoading) {
                            isLoading = true;
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.continuous_renewal), Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }

        });


        refresh.setColorSchemeResources(R.color.refresh_frist, R.color.refresh_two);
        // Pull-to-refresh is colored but switched off, so swiping down does not trigger it.
        refresh.setEnabled(false);
        // Fills the ranking box from cached data without forcing the avatar to reload;
        // upDataRanking passes true instead.
        setRanking(false);
        TipMaster.startCountDownGiftTime();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because startGiftTime finds its view through
        // getView(), which is only set once onCreateView has returned.
        startGiftTime();
    }

    /**
     * Set in onDestroy; the gift countdown checks it before posting its next tick.
     */
    private boolean destroyed;

    /**
     * Shows the gift button as ready (selected, no text) when TipMaster.giftTime() is 0, otherwise
     * as a running countdown. When the countdown reaches 0 the method calls itself again, which
     * switches the button to the ready state and sets the same click listener again. getView()
     * must be non-null when this is called.
     */
    public void startGiftTime() {
        final TextView timeGift = (TextView) getView().findViewById(R.id.icon_time_gift);
        timeGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AndroidSdk.track("enter_gift");

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("receivegift", true);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            }
        });

        if (TipMaster.giftTime() == 0) {
            timeGift.setSelected(true);
            timeGift.setText("");
        } else {
            timeGift.setSelected(false);

            // Ticks every second until the gift becomes available, then refreshes the view
            Runnable countDown = new Runnable() {
                @Override
                public void run() {
                    int time = TipMaster.giftTime();
                    // Splits the remaining seconds into hours, minutes and seconds; for example
                    // 3725 gives h = 1, m = (3725 - 3600) / 60 = 2 and s = 5, shown as 01:02:05.
                    int h = time / 3600, m = (time - h * 3600) / 60, s = time % 60;
                    timeGift.setText(String.format("%02d:%02d:%02d", h, m, s));

                    // A positive time posts the next tick one second later; reaching 0 rebuilds
                    // the ready state instead of posting again.
                    if (time > 0) {
                        if (!destroyed) {
                            SdkEnv.postDelay(this, 1000);
                        }
                    } else {
                        startGiftTime();
                    }
                }
            };

            // The first tick is posted with no delay so the time shows at once; these ticks go
            // through SdkEnv, so the handler clearing in onPause does not stop them.
            SdkEnv.postDelay(countDown, 0);
        }
    }

    /**
     * Fills the ranking box. A signed-in user sees their weekly rank and avatar; anyone else sees
     * the login prompt and " ??? ". isUpdate is handed to PicassoUtils with the avatar path.
     */
    private void setRanking(boolean isUpdate) {

        if (AndroidSdk.isLogin()) {
            me_login.setVisibility(View.GONE);
            me_login2.setVisibility(View.VISIBLE);

            int weekRank = SpUtil.getInt(getContext(), "weekRank", 0);

            // A stored rank of 0 or less, including the default when none is saved, shows the
            // placeholder text and hides the rank number and dot.
            if (weekRank <= 0) {
                me_points_dot.setVisibility(View.GONE);
                meRanking.setVisibility(View.GONE);
                me_points.setText(getString(R.string.weekRank));
            } else {
                me_points_dot.setVisibility(View.VISIBLE);
                meRanking.setVisibility(View.VISIBLE);
                me_points.setText("NO");
                meRanking.setText("" + weekRank);
            }
            String me = AndroidSdk.me();
            String picture = null;
            // If the profile JSON has no picture or can't be parsed, picture stays null and the
            // default icon is used.
            try {
                picture = new JSONObject(me).getString("picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A path that exists on disk is loaded as a local file; any other value is loaded
            // through the network loader.
            if (picture != null) {
                if (new File(picture).exists()) {
                    PicassoUtils.localFile(getContext(), picture, R.mipmap.me_icon, me_icon, isUpdate);
                } else {
                    PicassoUtils.networkFile3(getContext(), picture, R.mipmap.me_icon, me_icon, isUpdate);
                }
            } else {
                me_icon.setImageResource(R.mipmap.me_icon);
            }

        } else {
            me_login2.setVisibility(View.GONE);
            me_points_dot.setVisibility(View.GONE);
            meRanking.setVisibility(View.GONE);
            me_login.setVisibility(View.VISIBLE);
            me_points.setText(" ??? ");
        }
    }


    /**
     * Goes through every item of arrayList and downloads its origin when SdkCache does not hold it
     * yet. Each item has its own catch for both Exception and Error, so one failed download does
     * not stop the rest.
     */
    class TaskThread extends Thread {

        @Override
        public void run() {
            for (ArrayList<SQLiteData> liteDatas : arrayList) {
                for (SQLiteData data : liteDatas) {
                    try {
                        if (!SdkCache.cache().has(data.getOrigin(),false)) {
                            Tools.downloadFile3(data.getOrigin());
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Opens the draw dialog for the first list item whose origin matches tip. The value "tip"
     * means a random entry of the cached NOTIFY_NEW_PICTURE array is used instead. A null tip does
     * nothing. In every other case tipIpi is cleared in finally, including the early return.
     */
    private void startTipIpi(String tip) {
        if (null != tip) {
            String origin = tip;
            try {
                if ("tip".equals(tip)) {
                    String newpic = SdkCache.cache().getString("NOTIFY_NEW_PICTURE", "");
                    try {
                        JSONArray array = new JSONArray(newpic);
                        // Index is in 0..length-1; an empty array makes getJSONObject(0) throw, so
                        // the method returns without showing a dialog.
                        int l = (int) (Math.random() * array.length());
                        origin = array.getJSONObject(l).getString("origin");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                }
                // The flag also stops the outer loop, so at most one dialog opens even when an
                // origin appears in several groups.
                boolean isExist = false;
                for (ArrayList<SQLiteData> data : arrayList) {
                    for (SQLiteData liteData : data) {
                        String lOrigin = liteData.getOrigin();
                        if (origin.equals(lOrigin)) {
                            DialogUtils.showNewDrawDialog(getContext(), liteData, false);
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tipIpi = null;
            }
        }

    }


    /**
     * Lays out the banner from banner groups when the stored urljsondata flag is true: it sets the
     * adapter, puts in the fixed-speed scroller, starts autoplay and builds the dots. When the
     * flag is false it hides the pager and dots and moves the ranking box up. A null list still
     * shows the banner area but sets no adapter, and the autoplay runnable then returns at once.
     */
    private void setViewPagerAdapter(ArrayList<ArrayList<SQLiteData>> arrayList) {

        boolean urljsondata = SpUtil.getBoolean(getContext(), "urljsondata", false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.d14) , 0,  getResources().getDimensionPixelSize(R.dimen.d14), getResources().getDimensionPixelSize(R.dimen.d10));
        if (urljsondata) {
            banner_viewpager.setVisibility(View.VISIBLE);
            linearDots.setVisibility(View.VISIBLE);
            // With the banner shown, the ranking box is pushed below it by the d202 top margin;
            // without it the d14 margin is used.
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d202);
            main_ranking_ll.setLayoutParams(layoutParams);
            if (null != arrayList) {
                bannerViewPagerAdapter = new BannerViewPagerAdapter(arrayList, getContext());
                banner_viewpager.setAdapter(bannerViewPagerAdapter);
                bannerSize = bannerViewPagerAdapter.getCount();
                currentPosition = 0;
                banner_viewpager.setCurrentItem(0, false);

            }

            // Reflection swaps ViewPager's private mScroller field for FixedSpeedScroller; if this
            // fails the error is only logged and the pager keeps its own scroller.
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                scroller = new FixedSpeedScroller(banner_viewpager.getContext(), new AccelerateInterpolator());
                field.set(banner_viewpager, scroller);
                scroller.setmDuration(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any tick already queued is removed first, so one chain of ticks runs rather than
            // two.
            handler.removeCallbacks(runnable);
            autoPlayFlag = true;
            handler.postDelayed(runnable, 4000);

            banner_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (bannerSize > 0) {
                        currentPosition = position;
                        setCurrentDots(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging stops autoplay and sets a 600 ms settle animation; settling turns
                    // autoplay back on; idle removes the pending tick and, if autoplay is on,
                    // waits a full 4000 ms from that moment before the next one.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            handler.removeCallbacks(runnable);
                            if (autoPlayFlag) {
                                handler.postDelayed(runnable, 4000);
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            autoPlayFlag = false;
                            if (null != scroller) {
                                scroller.setmDuration(600);
                            }
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            autoPlayFlag = true;
                            break;
                    }
                }
            });

            setDots();
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d14);
            main_ranking_ll.setLayoutParams(layoutParams);
            banner_viewpager.setVisibility(View.GONE);
            linearDots.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds one dot per banner page with the first one highlighted; dots are d10 square with d7
     * side margins. With bannerSize 0 the container ends up empty.
     */
    private void setDots() {
        int sidePadding = getContext().getResources().getDimensionPixelSize(R.dimen.d10);
        int dPadding = getContext().getResources().getDimensionPixelSize(R.dimen.d7);
        dots = new ImageView[bannerSize];
        if (linearDots.getChildCount() > 0) {
            linearDots.removeAllViews();
        }

        for (int i = 0; i < bannerSize; i++) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sidePadding, sidePadding);
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            dots[i] = imageView;
            if (i == 0) {
                dots[i].setBackgroundResource(R.mipmap.viewpager_dot_main);
            } else {
                dots[i].setBackgroundResource(R.mipmap.viewpager_dot_a1_main);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = dPadding;
            layoutParams.rightMargin = dPadding;
            linearDots.addView(imageView, layoutParams);
        }
    }

    /**
     * Highlights only the dot at position; position must be within dots, which setDots sizes to
     * bannerSize.
     */
    private void setCurrentDots(int position) {
        for (int i = 0; i < dots.length; i++) {
            if (position == i) {
                dots[i].setBackgroundResource(R.mipmap.viewpager_dot_main);
            } else {
                dots[i].setBackgroundResource(R.mipmap.viewpager_dot_a1_main);
            }
        }
    }

    /**
     * The first time the fragment becomes visible after a view is created, this shows the progress
     * view, hides retry and starts the load. isOnLoad stops later visibility changes from loading
     * again until retry resets it.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        Log.e("chfq", "=isVisible==" + isVisible);
        if (isVisible && !isOnLoad) {
            isOnLoad = true;
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            View v = getView().findViewById(R.id.retry);
            v.setVisibility(View.GONE);

            // Retry clears isOnLoad and calls this method again with true, so it repeats the whole
            // load.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnLoad = false;
                    onFragmentVisibleChange(true);
                }
            });

            // Results are moved onto the UI thread with runOnUiThread before any view is touched;
            // isValid lets Loader skip delivery once the activity or view is gone.
            Loader.loader().load(new Loader.LoadListener() {
                @Override
                public void onSuccess(final ArrayList<ArrayList<SQLiteData>> banners, final ArrayList<ArrayList<SQLiteData>> results) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().findViewById(R.id.progress).setVisibility(View.GONE);
                            arrayList = results; // 保存数据
                            setViewPagerAdapter(banners);
                            setGridView();
                        }
                    });
                }

                @Override
                public void onFails() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().findViewById(R.id.progress).setVisibility(View.GONE);
                            getView().findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            // On failure the banner is laid out with no data, and setGridView
                            // changes nothing unless an earlier load left arrayList set.
                            setViewPagerAdapter(null);
                            setGridView();
                        }
                    });
                }

                @Override
                public boolean isValid() {
                    return getActivity() != null && getView() != null;
                }
            });


        }
    }

    /**
     * Records that onPause ran, so onResume can tell a return to the screen from the first start.
     */
    private boolean onPause;

    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
        // Removing every callback stops the banner autoplay chain while the fragment is paused.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a resume that follows a pause refreshes the list and restarts the banner autoplay
        // that onPause removed. The first resume relies on the load callback instead.
        if (onPause) {
            onPause = false;
            if (autoPlayFlag) handler.postDelayed(runnable, 4000);
            setGridView();
        }
    }

    /**
     * Created by the first setGridView call with data; later calls pass new data to the same
     * adapter.
     */
    private ListViewAdapter2 mListViewAdapter;

    /**
     * Pushes arrayList into the list, doing nothing while it is null. It also hands a pending tip
     * to setTipIpi and sets a guide listener that forwards to the fragment's own listener when one
     * is set.
     */
    public void setGridView() {
        if (null != arrayList) {
            setTipIpi(tipIpi);
            // newData runs only while isDataNew is false and isDataNewFlag is true (it defaults to
            // true); isDataNew is then stored as true, so later calls skip it.
            if (!PreData.getDB(getContext(), "isDataNew", false) && PreData.getDB(getContext(), "isDataNewFlag", true)) {
                arrayList = newData(arrayList);
                PreData.putDB(getContext(), "isDataNew", true);
            }

            if (null == mListViewAdapter) {

                mListViewAdapter = new ListViewAdapter2(arrayList, getContext());
                challenge_listview.setAdapter(mListViewAdapter);


            } else {

                mListViewAdapter.notifyListViewAdapter(arrayList);
            }

            // The listener is set again on every call; a null userGuideOnLister means guide clicks
            // are ignored.
            mListViewAdapter.setUserGuideOnLister(new ListViewAdapter2.UserGuideOnLister() {
                @Override
                public void onGuide(View v) {
                    if (null != userGuideOnLister) {
                        userGuideOnLister.onGuide(v);
                    }
                }
            });


        }
    }

    /**
     * While the fragment is visible the tip is handled at once; otherwise it is stored and handled
     * on a later setGridView call.
     */
    public void setTipIpi(String tip) {
        if (isVisible()) {
            startTipIpi(tip);
        } else {
            tipIpi = tip;
        }
    }

    private ArrayList<ArrayList<SQLiteData>> sortArrayList(ArrayList<ArrayList<SQLiteData>> arrayList, String[] grageIndex) {


        int arrayListSize = arrayList.size();
        int gredeLength = grageIndex.length;

        int minSize = Math.min(arrayListSize, gredeLength);
        for (int i = 0; i < minSize; i++) {
            for (int k = 0; k < minSize; k++) {
                ArrayList<SQLiteData> s = arrayList.get(k);
                if (s.size() > 0) {
                    SQLiteData sd = s.get(0);
                    String grade = sd.getGrade();
                    if (grageIndex[i].equals(grade) && i != k) {
                        ArrayList<SQLiteData> s2 = arrayList.get(i);
                        arrayList.set(i, arrayList.get(k));
                        arrayList.set(k, s2);
                    }

                }
            }
        }

        return arrayList;
    }

    /**
     * Reads the first group into liteDatas and puts it back at index 0 of the same list, which is
     * then returned; an empty list is returned unchanged.
     */
    private ArrayList<ArrayList<SQLiteData>> newData(ArrayList<ArrayList<SQLiteData>> lists) {

        ArrayList<ArrayList<SQLiteData>> lists2 = new ArrayList<>();
        if (lists.size() > 0) {
            liteDatas = lists.get(0);
            Map<Integer, Object> map1 = new HashMap<>();
            Map<Integer, Object> map2 = new HashMap<>();

            if (lists2.size() >= liteDatas.size()) {
                for (int i = 0; i < liteDatas.size(); i++) {
                    int i1 = (int) (Math.random() * lists2.size());
                    int i2 = (int) (Math.random() * lists2.get(i1).size());

                    if (!map1.containsKey(i1)) {
                        map1.put(i1, "");
                        map2.put(i2, "");

                        SQLiteData data = lists2.get(i1).get(i2);
                        data.setGrade("New");
                        liteDatas.set(i, data);

                    } else {
                        if (!map2.containsKey(i2)) {
                            map2.put(i2, "");
                            SQLiteData data = lists2.get(i1).get(i2);
                            data.setGrade("New");
                            liteDatas.set(i, data);

                        } else {
                            i--;
                        }

                    }
                }
            } else {
                if (lists2.size() > 0) {
                    for (int i = 0; i < lists2.size(); i++) {
                        int i1 = (int) (Math.random() * lists2.size());
                        int i2 = (int) (Math.random() * lists2.get(i1).size());
                        if (!map1.containsKey(i1)) {
                            map1.put(i1, "");
                            map2.put(i2, "");

                            SQLiteData data = lists2.get(i1).get(i2);
                            data.setGrade("New");
                            liteDatas.set(i, data);

                        } else {
                            if (!map2.containsKey(i2)) {
                                map2.put(i2, "");
                                SQLiteData data = lists2.get(i1).get(i2);
                                data.setGrade("New");
                                liteDatas.set(i, data);

                            } else {
                                i--;
                            }
                        }
                    }
                }
            }

            lists.set(0, liteDatas);
        }
        return lists;
    }


    /**
     * Reloads the ranking box with isUpdate true; any exception is logged instead of thrown.
     */
    public void upDataRanking() {
        try {
            setRanking(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upDate() {
    }

    @Override
    public void onDestroy() {
        // Set before the handler is cleared, so a countdown tick that still runs through SdkEnv
        // stops posting further ticks.
        destroyed = true;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Callback through which the host learns that a list item asked for the user guide.
     */
    public interface FragmentUserGuideOnLister {
        void onGuide(View v);
    }

    private FragmentUserGuideOnLister userGuideOnLister;

    public void setUserGuideOnLister(FragmentUserGuideOnLister userGuideOnLister) {
        this.userGuideOnLister = userGuideOnLister;
    }

    /**
     * Starts the guided drawing in AppActivity with a built-in sample picture, but only when there
     * is an activity and more than one group of list data. Request code 2200 returns the result to
     * the activity.
     */
    public void userGuideOnClick() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            if (null != arrayList && arrayList.size() > 1) {
                Intent intent = new Intent(activity, AppActivity.class);
                String ipi = "dog_576-pixel.ipi";
                SQLiteData data = new SQLiteData("", new JSONObject());
                data.setOrigin(ipi);
                data.setPreview("dog_576-pixel.jpg");
                data.setPrice("free-10");
                intent.putExtra("arraylistitem", data);
                intent.putExtra("restart", false);
                intent.putExtra("startGuide", true);
                activity.startActivityForResult(intent, 2200);
            }

        }

    }

    /**
     * Redraws the list rows from the adapter's current data; nothing happens before the adapter
     * exists.
     */
    public void userSkipNotifyDataSetChanged() {
        if (null != mListViewAdapter) {
            mListViewAdapter.notifyDataSetChanged();
        }

    }

}

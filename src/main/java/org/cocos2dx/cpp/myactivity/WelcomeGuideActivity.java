/*
 * Shows a paged onboarding guide in one of two flows, chosen by the "setting" intent extra: a
 * first-run flow that plays GIF clips, and a replay flow, reached with that extra, that plays
 * Lottie animations. Either flow can end in a subscription page when the stored guide_iap flag is
 * set. The ViewPager's page-change listener records the current page in viewpagerItem and swaps
 * the media and button text. The Start, Skip, back and restore clicks read that index to advance,
 * jump, pay or leave. Purchases run a query-then-pay chain in pay(), and the first-run flow leaves
 * through launchMainActivity, which marks the guide as seen.
 */
package org.cocos2dx.cpp.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.SKUDetail;
import com.android.view.GifView;
import com.pixelArt.org.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.cpp.AutoUtils;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myadapter.ViewPagerAdatper;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.Tools;

public class WelcomeGuideActivity extends MyBaseActivity {


    /**
     * recovery_et is the restore-purchase control inside the subscription page; it stays null when
     * guide_iap is false, so its click listener is only attached when that page exists.
     */
    private LinearLayout mIn_ll, recovery_et;
    private ViewPager mIn_vp;
    private ArrayList<View> mViewList;
    private View view1, view2, view3;
    private ImageView mLight_dots, iv_light_dots4, iv_light_dots5;
    /**
     * Pixel gap between the first two indicator dots, measured once after layout; onPageScrolled
     * multiplies it by the fractional page position to place the highlighted dot.
     */
    private int mDistance;
    private TextView start;
    private GifView guideVideo;
    private LottieAnimationView guideLottie;
    private boolean onPause;
    /**
     * Index of the page last reported by onPageSelected; nextOnClick and the skip handler branch
     * on it, so it must match the page order built in onCreate for the active flow.
     */
    private int viewpagerItem;
    /**
     * True when the guide is replayed (the "setting" extra is true); decides which pages are
     * built, whether Lottie or GIF media is used, and whether exits go back or start MainActivity.
     */
    private boolean setting;

    public static final String GUIDE_BOMB = "guide_bomb.gif";
    public static final String GUIDE_COLORING = "guide_coloring.gif";
    /**
     * Remote-config key read by getBillId to pick which subscription product the guide offers.
     */
    public static final String KEY_GUIDE_BILL = "guide_vip";

    /**
     * Read once in onCreate; when true, a subscription page is appended as the last page of either
     * flow.
     */
    private boolean guide_iap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Registers a 1080 by 1920 reference size with AutoUtils before the pages are built;
        // notiView and view5 are later passed to AutoUtils.auto.
        AutoUtils.setSize(this, 1080, 1920);

        Intent intent = getIntent();
        if (intent != null) {
            // Requires both the extra's presence and a true value; a missing intent or extra
            // leaves the first-run flow.
            this.setting = intent.hasExtra("setting") && intent.getBooleanExtra("setting", false);
        }

        guide_iap = PreData.getDB(this, "guide_iap", false);

        TextView skip = (TextView) findViewById(R.id.welcome_skip);
        guideLottie = (LottieAnimationView) findViewById(R.id.guideLottie);
        guideVideo = (GifView) findViewById(R.id.video);
        FrameLayout title_back = (FrameLayout) findViewById(R.id.title_back);
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
        mIn_ll = (LinearLayout) findViewById(R.id.in_ll);
        mLight_dots = (ImageView) findViewById(R.id.iv_light_dots);
        iv_light_dots4 = (ImageView) findViewById(R.id.iv_light_dots4);
        iv_light_dots5 = (ImageView) findViewById(R.id.iv_light_dots5);
        start = (TextView) findViewById(R.id.start);
        mViewList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        // Replay flow pages, in order: we_indicator1, 2, 3, we_indicator5, then guide_noad if
        // guide_iap, giving four or five pages with indices 0 to 4.
        if (setting) {
            guideVideo.setVisibility(View.GONE);
            view1 = inflater.inflate(R.layout.we_indicator1, null);
            view2 = inflater.inflate(R.layout.we_indicator2, null);
            view3 = inflater.inflate(R.layout.we_indicator3, null);
            View view4 = inflater.inflate(R.layout.we_indicator5, null);
            mViewList.add(view1);
            mViewList.add(view2);
            mViewList.add(view3);
            mViewList.add(view4);

            if (guide_iap) {
                View view5 = inflater.inflate(R.layout.guide_noad, null);
                mViewList.add(view5);
                recovery_et = (LinearLayout) view5.findViewById(R.id.recovery_et);
            }
            // Skip is hidden here and the back button shown, so the skip handler's setting
            // branches can only run in the first-run flow.
            skip.setVisibility(View.GONE);
            title_back.setVisibility(View.VISIBLE);
            iv_light_dots4.setVisibility(View.VISIBLE);
            iv_light_dots5.setVisibility(View.VISIBLE);
            // Page 0's animation starts here because onPageSelected is not called for the initial
            // page; the same asset setup is repeated per page in the listener.
            guideLottie.setImageAssetsFolder("images_guide/");
            guideLottie.setAnimation("data_yindao1.json");
            guideLottie.loop(true);
            guideLottie.playAnimation();
        } else {
            guideLottie.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
            title_back.setVisibility(View.GONE);
            iv_light_dots5.setVisibility(View.GONE);
            view1 = inflater.inflate(R.layout.we_indicator4, null);
            view2 = inflater.inflate(R.layout.we_indicator5, null);
            view3 = inflater.inflate(R.layout.we_indicator3, null);
            mViewList.add(view3);
            mViewList.add(view2);

            View notiView = inflater.inflate(R.layout.guide_noti, null);
            // The notification page's own OK button is hidden, so Start (nextOnClick case 2) is
            // the way forward from it.
            notiView.findViewById(R.id.ok).setVisibility(View.INVISIBLE);
            AutoUtils.auto(notiView);
            mViewList.add(notiView);

            if (guide_iap) {
                View view5 = inflater.inflate(R.layout.guide_noad, null);
                AutoUtils.auto(view5);
                mViewList.add(view5);
                recovery_et = (LinearLayout) view5.findViewById(R.id.recovery_et);
            }
            // Starts the coloring clip for page 0 for the same reason as the Lottie start above:
            // no selection event fires for the first page.
            setVideo(GUIDE_COLORING);
        }

        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));

        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after layout so getLeft() returns real positions; it needs at least two
                // children in mIn_ll. The listener removes itself, so the gap is measured only
                // once.
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //界面滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // In the replay flow the dot stops moving once paging goes past index 4; scroll
                // positions at or beyond that leave the indicator where it is.
                if (setting && (position == 4 && positionOffset > 0 || position == 5)) {
                    return;
                }
                // Example: mDistance 40, dragging from page 1 halfway to page 2 (position 1,
                // offset 0.5) gives 40 × 1.5 = 60, so the dot's left margin becomes 60 px.
                float redPointLeft = mDistance * (position + positionOffset);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLight_dots.getLayoutParams();
                params.leftMargin = (int) redPointLeft;
                mLight_dots.setLayoutParams(params);
            }

            //界面被选择时调用
            @Override
            public void onPageSelected(int position) {
                // Each case stores the index, sets the button text and switches media. The
                // first-run flow uses GIFs via setVideo/stopVideo; the replay flow cancels the
                // previous Lottie animation before loading the next so only one loops.
                switch (position) {
                    case 0:
                        viewpagerItem = 0;
                        start.setText(getString(R.string.next));

                        if (setting) {
                            guideLottie.cancelAnimation();
                            guideLottie.setVisibility(View.VISIBLE);
                            guideLottie.setImageAssetsFolder("images_guide/");
                            guideLottie.setAnimation("data_yindao1.json");
                            guideLottie.loop(true);
                            guideLottie.playAnimation();
                        } else {
                            setVideo(GUIDE_COLORING);
                        }

                        break;
                    case 1:
                        // 第二个guide, 爆炸
                        viewpagerItem = 1;
                        start.setText(getString(R.string.next));

                        if (setting) {
                            guideLottie.cancelAnimation();
                            guideLottie.setVisibility(View.VISIBLE);
                            guideLottie.setImageAssetsFolder("images_guide/");
                            guideLottie.setAnimation("data_yindao2.json");
                            guideLottie.loop(true);
                            guideLottie.playAnimation();
                        } else {
                            setVideo(GUIDE_BOMB);
                        }
                        break;
                    case 2:
                        viewpagerItem = 2;
                        start.setText(getString(R.string.next));

                        if (setting) {
                            guideLottie.cancelAnimation();
                            guideLottie.setVisibility(View.VISIBLE);
                            guideLottie.setImageAssetsFolder("images_guide/");
                            guideLottie.setAnimation("data_yindao3.json");
                            guideLottie.loop(true);
                            guideLottie.playAnimation();

                        } else {
                            // Reaching the notification page counts as finishing the guide in the
                            // first-run flow: the clip stops and TipMaster.guideComplete() is
                            // called, even before Start is pressed.
                            stopVideo();
                            TipMaster.guideComplete();
                        }
                        break;
                    case 3:
                        viewpagerItem = 3;
                        if (setting) {
                            guideLottie.cancelAnimation();
                            guideLottie.setVisibility(View.VISIBLE);
                            start.setText(getString(R.string.next));

                            guideLottie.setImageAssetsFolder("images_guide/");
                            guideLottie.setAnimation("guide_booster.json");
                            guideLottie.loop(true);
                            guideLottie.playAnimation();
                        } else {
                            // In the first-run flow a true paymentSuccess makes the purchase page
                            // exit straight to MainActivity instead of offering the subscription
                            // again.
                            if (paymentSuccess) {
                                launchMainActivity();
                            } else {
                                stopVideo();
                                start.setText(getString(R.string.start));
                                // If the SKU lookup returns null, the price text is left
                                // unchanged; only a found product fills it in.
                                int billId = getBillId();
                                SKUDetail skuDetail = AndroidSdk.getSKUDetail(billId);
                                if (null != skuDetail) {
                                    // 获取query成功
                                    int price_unit;
                                    // Product 3 is priced per month, any other id (here 4) per
                                    // year; getResources().getString formats the SKU's price into
                                    // that unit string.
                                    if (billId == 3) {
                                        price_unit = R.string.price_monthly_unit;
                                    } else {
                                        price_unit = R.string.price_yearly_unit;
                                    }
                                    ((TextView) findViewById(R.id.price)).setText(getResources().getString(price_unit, skuDetail.getPrice()));
                                }
                            }
                        }
                        break;
                    // Index 4 exists only in the replay flow with guide_iap, so this case always
                    // hides the Lottie view and shows the subscription price.
                    case 4:
                        viewpagerItem = 4;
                        guideLottie.cancelAnimation();
                        guideLottie.setVisibility(View.GONE);
                        start.setText(getString(R.string.start));
                        int billId = getBillId();
                        SKUDetail skuDetail = AndroidSdk.getSKUDetail(billId);
                        if (null != skuDetail) {
                            // 获取query成功

                            int price_unit;
                            if (billId == 3) {
                                price_unit = R.string.price_monthly_unit;
                            } else {
                                price_unit = R.string.price_yearly_unit;
                            }
                            ((TextView) findViewById(R.id.price)).setText(getResources().getString(price_unit, skuDetail.getPrice()));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        skip.setOnClickListener(onClickListener);
        title_back.setOnClickListener(onClickListener);
        start.setOnClickListener(onClickListener);
        if (recovery_et != null) {
            recovery_et.setOnClickListener(onClickListener);
        }

        // The save directories are created off the main thread, and only on first run; replaying
        // from settings skips this.
        if (!setting) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dateHandle();
                }
            }).start();
        }
    }


    /**
     * Pauses and hides the GIF view; setVideo makes it visible again when a clip page is
     * re-selected.
     */
    private void stopVideo() {
        guideVideo.pause();
        guideVideo.setVisibility(View.GONE);
    }

    /**
     * Pauses any current clip before swapping streams, then plays the new asset. On an IOException
     * the view stays visible with its previous stream and the trace is printed.
     */
    private void setVideo(String fileName) {
        guideVideo.setVisibility(View.VISIBLE);
        try {
            InputStream gifInputStream;
            guideVideo.pause();
            gifInputStream = getAssets().open(fileName);
            guideVideo.setGifInputStream(gifInputStream);
            guideVideo.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A remote-config value of 1 selects product 4 (yearly unit in the price text); any other
     * value, including 0 when unset, selects product 3 (monthly unit).
     */
    private int getBillId() {
        int abTestId = AndroidSdk.getRemoteConfigInt(KEY_GUIDE_BILL);
        return abTestId == 1 ? 4 : 3;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Two-tap state for Skip when the subscription page exists. The first tap jumps to the
        // notification page, and the second jumps to the purchase page and turns off the tip
        // notifications.
        boolean skip2 = false;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start:
                    nextOnClick();
                    break;
                case R.id.recovery_et:
                    MyTracker.sendEvent("引导界面", "恢复购买点击", "", 1);
                    // Restores a prior purchase by querying product 2; success is handed to
                    // MyNoAdActivity with the "query_guide" source, and failure is only logged, so
                    // the user stays on the page.
                    AndroidSdk.query(2, new PaymentSystemListener() {
                        @Override
                        public void onPaymentSuccess(int contractID) {
                            super.onPaymentSuccess(contractID);
                            Log.e("chfq", "query onPaymentSuccess: " + contractID);
                            MyNoAdActivity.onPaymentSuccess(WelcomeGuideActivity.this, contractID, "query_guide");
                        }

                        @Override
                        public void onPaymentFail(int contractID) {
                            super.onPaymentFail(contractID);
                            Log.e("chfq", "query onPaymentFail: " + contractID);
                        }
                    });
                    break;
                case R.id.welcome_skip:
                    guideLottie.cancelAnimation();
                    if (guide_iap) {
                        // Checked before skip2 flips below, so the tips are disabled on the tap
                        // where skip2 is already true, the second skip in a row.
                        if (skip2) {
                            AndroidSdk.track("guide_alarm_skip");
                            TipMaster.notiDiscount(false);
                            TipMaster.notiUnfinished(false);
                            TipMaster.notiNewPicture(false);
                            TipMaster.notiBooster(false);
                            TipMaster.guideComplete();
                        }

                        int curItem;
                        // Example, first-run with guide_iap (4 pages). Tap 1 targets index 2 and
                        // sets skip2. Tap 2 turns off the tips and targets index 3. Tap 3 on index
                        // 3 matches the last page and launches MainActivity.
                        if (!setting && !skip2) {
                            curItem = mViewList.size() - 2;
                            skip2 = true;
                        } else {
                            curItem = mViewList.size() - 1;
                            skip2 = false;
                        }

                        // Uses the page actually showing, not curItem, so a user who swiped to the
                        // purchase page leaves on the first skip tap.
                        if (viewpagerItem == mViewList.size() - 1) {
                            MyTracker.sendEvent("引导界面", "引导跳过事件", "", 1);
                            AndroidSdk.track("guide_vip_skip");
                            launchMainActivity();
                        } else {
                            mIn_vp.setCurrentItem(curItem);
                        }
                    } else {
                        // Without the subscription page there is nothing to jump to, so skip
                        // records the event and exits at once.
                        MyTracker.sendEvent("引导界面", "引导跳过事件", "", 1);
                        launchMainActivity();
                    }
                    break;
                case R.id.title_back:
                    guideLottie.cancelAnimation();
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Advances by viewpagerItem. In the first-run flow, page 2 is the notification page and page 3
     * the purchase page, so case 3 pays there. In the setting flow, pay starts from page 4. Case 5
     * is never reached, because neither flow has a sixth page. Without the purchase page, the
     * last page leaves the guide.
     */
    private void nextOnClick() {
        switch (viewpagerItem) {
            case 0:
                mIn_vp.setCurrentItem(1);
                break;
            case 1:
                mIn_vp.setCurrentItem(2);
                break;
            case 2:
                if (setting) {
                    mIn_vp.setCurrentItem(3);
                } else {
                    MyTracker.sendEvent("引导界面", "开始点击", "", 1);
                    TipMaster.guideComplete();
                    AndroidSdk.track("guide_alarm_open");
                    // The notification page is the last first-run page when guide_iap is false, so
                    // Start there leaves the guide.
                    if (guide_iap) mIn_vp.setCurrentItem(3);
                    else launchMainActivity();
                }
                break;
            case 3:
                if (setting) {
                    // In the replay flow index 3 is the last page unless the subscription page
                    // follows; without it Start returns to the previous screen.
                    if (guide_iap) mIn_vp.setCurrentItem(4);
                    else onBackPressed();
                } else {
                    MyTracker.sendEvent("引导界面", "开始点击", "", 1);
                    AndroidSdk.track("guide_vip");
                    pay();
                }
                break;
            case 4:
                MyTracker.sendEvent("引导界面", "开始点击", "", 1);
                pay();
                break;
            case 5:
                MyTracker.sendEvent("引导界面", "开始点击", "", 1);
                pay();
                break;
        }
    }


    /**
     * First queries the chosen product. If the query succeeds, the purchase is recorded and the
     * guide is left. If it fails, a real purchase is started with the contract id the failure
     * reported.
     */
    private void pay() {
        AndroidSdk.query(getBillId(), new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int contractID) {
                Log.e("chfq", "query success: " + contractID);
                super.onPaymentSuccess(contractID);
                MyTracker.sendEvent("引导界面", "引导付费成功事件", "", 1);
                MyNoAdActivity.onPaymentSuccess(WelcomeGuideActivity.this, contractID, "query_vip_guide");

                // The replay flow returns to its caller; the first-run flow moves on to
                // MainActivity and marks the guide as seen.
                if (setting) {
                    onBackPressed();
                } else {
                    launchMainActivity();
                }
            }

            @Override
            public void onPaymentFail(int contractID) {
                super.onPaymentFail(contractID);
                Log.e("chfq", "query fail: " + contractID);

                // Every outcome of the purchase (success, failure, system error, cancel) leaves
                // the guide the same way, so the user is never kept on the purchase page after
                // trying to pay.
                AndroidSdk.pay(contractID, new PaymentSystemListener() {
                    @Override
                    public void onPaymentSuccess(int contractID) {
                        super.onPaymentSuccess(contractID);
                        MyTracker.sendEvent("引导界面", "引导付费成功事件", "", 1);
                        // Only this branch, a newly completed purchase, sends the guide_vip_paid
                        // event; a success found by the earlier query does not.
                        AndroidSdk.track("guide_vip_paid", new HashMap<String, String>());
                        Log.e("chfq", "payment success: " + contractID);
                        MyNoAdActivity.onPaymentSuccess(WelcomeGuideActivity.this, contractID, "vip_guide");
                        if (setting) {
                            onBackPressed();
                        } else {
                            launchMainActivity();
                        }
                    }

                    @Override
                    public void onPaymentFail(int contractID) {
                        super.onPaymentFail(contractID);
                        Log.e("chfq", "payment fail: " + contractID);
                        MyTracker.sendEvent("引导界面", "引导付费失败事件", "", 1);
                        if (setting) {
                            onBackPressed();
                        } else {
                            launchMainActivity();
                        }
                    }

                    @Override
                    public void onPaymentSystemError(int error, String message) {
                        super.onPaymentSystemError(error, message);
                        Log.e("chfq", "payment error: ");

                        if (setting) {
                            onBackPressed();
                        } else {
                            launchMainActivity();
                        }
                    }

                    @Override
                    public void onPaymentCanceled(int contractID) {
                        Log.e("chfq", "query cancel: " + contractID);
                        super.onPaymentCanceled(contractID);

                        if (setting) {
                            onBackPressed();
                        } else {
                            launchMainActivity();
                        }
                    }
                });
            }
        });
    }


    private void launchMainActivity() {
        // Stores "guide" as true before leaving, then forwards paymentSuccess to MainActivity.
        // finish() removes this screen so Back does not return to the guide.
        PreData.putDB(this, "guide", true);
        Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
        intent.putExtra("paymentsuccess", paymentSuccess);
        startActivity(intent);
        finish();
    }

    private void dateHandle() {
        isFile();
    }

    //创建保存目录
    private void isFile() {
        // Builds each directory path by joining Tools.getSavePath() with a name from Tools, and
        // creates missing parent folders with mkdirs.
        File directory = new File(Tools.getSavePath() + Tools.getFileName());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File videosDirectory = new File(Tools.getSavePath() + Tools.getVideosFileName());
        if (!videosDirectory.exists()) {
            videosDirectory.mkdirs();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records that the screen is in the background; onResume clears the flag again.
        onPause = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
    }

}

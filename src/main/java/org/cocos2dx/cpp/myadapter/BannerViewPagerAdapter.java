/*
 * Supplies the pages of a banner ViewPager from a list of views built in the constructor. Each
 * banner group gets one center-cropped image. A fixed "banner_ad" promo image is appended when the
 * "paymentsuccess" flag is false and "PaymentSystemValid" is true. A native ad view is appended
 * later, if and when it loads. getCount follows the size of viewList, so the ad callback calls
 * notifyDataSetChanged after adding its view. instantiateItem reattaches the stored view and gives
 * it a click action by position: the promo page opens MyNoAdActivity, banner pages open
 * MoreActivity, and the native ad page gets no listener here.
 */
package org.cocos2dx.cpp.myadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.pixelArt.org.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.myactivity.MoreActivity;
import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.Tools;

public class BannerViewPagerAdapter extends PagerAdapter {

    /**
     * Each inner list is one banner, and only its first SQLiteData is read, for the background
     * image and the grade used on click; an empty inner list throws in the constructor.
     */
    ArrayList<ArrayList<SQLiteData>> arrayBannerList;
    private final Context context;
    /**
     * Index in viewList of the promo page, or -1 when it is absent; since it follows the banners
     * it equals the banner count, e.g. 3 banners give 3.
     */
    private int banner_ad_position;
    private List<View> viewList = new ArrayList<>();
    private boolean nativeLoadSuccess;
    /**
     * Index of the native ad view, -1 until the load succeeds.
     */
    private int native_position;

    public BannerViewPagerAdapter(ArrayList<ArrayList<SQLiteData>> arrayBannerList, Context context) {
        this.arrayBannerList = arrayBannerList;
        this.context = context;

        for (int i = 0; i < arrayBannerList.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String name = arrayBannerList.get(i).get(0).getTopBGImg();
            PicassoUtils.networkFile(context, name, R.mipmap.challenge_null, iv);
            viewList.add(iv);
        }
        // Both are reset to -1 because an int field starts at 0, which would make banner page 0
        // match the ad checks in instantiateItem.
        banner_ad_position = -1;
        native_position = -1;

        //NO AD true:付费开关有效
        if (!PreData.getDB(context,"paymentsuccess",false)&&PreData.getDB(context,"PaymentSystemValid",false)) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iv_name = Tools.getResource("banner_ad");
            PicassoUtils.loadResources(context, iv_name, R.mipmap.challenge_null, iv, false);
            viewList.add(iv);
            banner_ad_position = viewList.size() - 1;
        }

        // The callback can arrive after the pager is showing, so the view is appended last and the
        // adapter is notified to grow the page count.
        AndroidSdk.loadNativeAd("theme", R.layout.main_banner_native, new ClientNativeAd.NativeAdLoadListener() {
            @Override
            public void onNativeAdLoadSuccess(View view) {
                nativeLoadSuccess = true;
                viewList.add(view);
                native_position = viewList.size() - 1;
                notifyDataSetChanged();
            }

            @Override
            public void onNativeAdLoadFails() {
                Log.e("error", "onNativeAdLoadFails: fails");
                nativeLoadSuccess = false;
            }
        });
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Stored views are reused each time a page is instantiated, so one still attached to an
        // earlier container is detached first; adding a view that already has a parent throws.
        final View rootView = viewList.get(position);
        if (rootView.getParent() != null) {
            ViewGroup vg = (ViewGroup) viewList.get(position).getParent();
            vg.removeView(viewList.get(position));
        }

        if (banner_ad_position == position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyTracker.sendEvent("页面统计", "banner统计", "NO AD点击", 1l);
                    Intent intent = new Intent(context, MyNoAdActivity.class);
                    ((Activity) context).startActivityForResult(intent, 1100);
                }
            });
        } else if (native_position != position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*直接进入MoreActivity:*/
                    final SQLiteData sqLiteData = arrayBannerList.get(position).get(0);
                    String grade = sqLiteData.getGrade();
                    //判断该grade 的idx
                    int idx = Loader.loader().gradeIdx(grade);
                    MoreActivity.launch(context,idx);

                    MyTracker.sendEvent("页面统计", "banner统计",
                            sqLiteData.getGrade() + "banner点击", 1l);
                }
            });
        }
        container.addView(rootView);
        // The page view itself is the key object, matching the identity test in isViewFromObject.
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }
}

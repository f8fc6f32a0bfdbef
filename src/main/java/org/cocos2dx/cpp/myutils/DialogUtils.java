/*
 * Builds the app's modal pop-ups (update prompt, VIP purchase, rating, exit, continue or restart a
 * picture, and the prop or gift guides) and routes their buttons to the Play Store, the VIP
 * screen, the drawing screen, sharing or saving to the gallery. Each dialog inflates a layout into
 * an AlertDialog, logs button taps through MyTracker and, except the exit dialog, re-hides the
 * navigation bar on dismiss through checkDeviceHasNavigationBar and setHideVirtualKey. Opening a
 * picture goes through showRewardAd, which may first play a rewarded video, and interstitials are
 * paced by showFullStart against a stored timestamp. Callers must pass an Activity as the Context,
 * because several handlers cast it to start activities or reach its window.
 */
package org.cocos2dx.cpp.myutils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import java.io.File;
import java.lang.reflect.Method;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.myservice.NoticeService;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.json.JSONObject;

public class DialogUtils {
    /**
     * Records whether the current rewarded video granted its reward; showRewardAd clears it before
     * each ad and its onAdClosed callback reads it, so it is shared by all calls and only the
     * latest ad's outcome counts.
     */
    private static boolean showRewar;
    /**
     * Set false each time showPropDialog2 opens and true once the gift animation is tapped; the GO
     * button reads it to choose a prop count of 1 or -1.
     */
    private static boolean flag;

    /**
     * 新版本提示
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showNewVersion(final Context context) {
        // The layout is inflated without a parent; it is attached later by setContentView.
        View inflate = View.inflate(context, R.layout.update_remind_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because showing runs AlertDialog's own layout setup,
        // which would replace a view set before it.
        dialog.show();
        dialog.setContentView(inflate);
        inflate.findViewById(R.id.main_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes the dialog first, then opens this app's own store page using its package
                // name.
                Tools.openPlayStore(context, context.getPackageName());
            }
        });
        inflate.findViewById(R.id.main_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.good_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Attaches the shared dismiss handler, so the navigation bar is hidden again however the
        // dialog closes.
        dialogHideListener(context, dialog);
    }

    /**
     * 计费弹窗
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showPayDialog(final Context context) {
        View inflate = View.inflate(context, R.layout.pay_dialog_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(inflate);
        // The VIP-labelled button and the one below both open MyNoAdActivity with request code
        // 1100 and differ only in the event they log; the result comes back to the calling
        // Activity's onActivityResult.
        inflate.findViewById(R.id.main_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("计费弹窗", "VIP点击", "", 1);
                // The cast requires the Context to be an Activity; any other Context throws
                // ClassCastException here.
                Intent intent = new Intent(context, MyNoAdActivity.class);
                ((Activity) context).startActivityForResult(intent, 1100);
            }
        });
        inflate.findViewById(R.id.main_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("计费弹窗", "购买VIP点击", "", 1);
                Intent intent = new Intent(context, MyNoAdActivity.class);
                ((Activity) context).startActivityForResult(intent, 1100);
            }
        });
        inflate.findViewById(R.id.good_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("计费弹窗", "叉号点击", "", 1);
            }
        });
        dialogHideListener(context, dialog);
    }

    /**
     * 好评统计
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showGoodDialog(final Context context, final SharedPreferences.Editor editor) {
        View inflate = View.inflate(context, R.layout.dialog_good, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(inflate);
        // The impression is logged as soon as the dialog appears, before any choice.
        MyTracker.sendEvent("页面统计", "好评统计", "展现", 1);
        inflate.findViewById(R.id.main_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Tools.rate(context);
                // Any of the three buttons sets five_rate to true, so callers can tell the prompt
                // was answered; five_rate_close is true only when the close button was used.
                editor.putBoolean("five_rate", true).commit();
                editor.putBoolean("five_rate_close", false).commit();
                MyTracker.sendEvent("页面统计", "好评统计", "好评", 1);
            }
        });
        inflate.findViewById(R.id.main_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editor.putBoolean("five_rate", true).commit();
                // The complaint path opens an email composer through Tools.sendEmail instead of
                // the store rating flow.
                Tools.sendEmail("feedback@mail.example", context);
                editor.putBoolean("five_rate_close", false).commit();
                MyTracker.sendEvent("页面统计", "好评统计", "吐槽", 1);
            }
        });
        inflate.findViewById(R.id.good_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editor.putBoolean("five_rate", true).commit();
                editor.putBoolean("five_rate_close", true).commit();
                MyTracker.sendEvent("页面统计", "好评统计", "关闭", 1);
            }
        });
        dialogHideListener(context, dialog);
    }

    /**
     * 退出弹窗
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showExitDialog(final Context context) {
        View inflate = View.inflate(context, R.layout.dialog_exit, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        // Window animation and gravity are set before show() so they apply when the window first
        // appears.
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(inflate);
        LinearLayout ll_ad_exit = (LinearLayout) inflate.findViewById(R.id.ll_ad_exit);
        // Asks the ad SDK for a ready native ad under the exit_native slot; when none is returned
        // the ad container keeps its layout-defined visibility and the dialog shows without an ad.
        View exitView = AndroidSdk.peekNativeAdViewWithLayout("exit_native", R.layout.native_ad_2, null);
        if (null != exitView) {
            ll_ad_exit.addView(exitView);
            ll_ad_exit.setVisibility(View.VISIBLE);
        }
        inflate.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTracker.sendEvent("页面统计", "退出统计", "退出", 1);
                // Before leaving it stores an exit flag, clears isDataNew, and stops then starts
                // NoticeService, so the service begins a fresh run after the activity finishes.
                SpUtil.putBoolean(context, "pixelexit", true);
                PreData.putDB(context, "isDataNew", false);
                Intent intentService = new Intent(context, NoticeService.class);
                context.stopService(intentService);
                context.startService(intentService);
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        inflate.findViewById(R.id.exit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "退出统计", "叉号", 1);
                // This dialog has no dismiss listener, so both cancel paths re-hide the navigation
                // bar themselves.
                if (checkDeviceHasNavigationBar(context)) {
                    setHideVirtualKey(((Activity) context).getWindow());
                }
            }
        });
        inflate.findViewById(R.id.main_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTracker.sendEvent("页面统计", "退出统计", "取消", 1);
                dialog.dismiss();
                if (checkDeviceHasNavigationBar(context)) {
                    setHideVirtualKey(((Activity) context).getWindow());
                }
            }
        });
    }

    /**
     * 设置为新图片
     *
     * @param context
     * @param arrayListItem
     */
    public static void showNewDrawDialog(final Context context, final SQLiteData arrayListItem, final boolean camera) {
        View inflate = View.inflate(context, R.layout.dialog_continue_draw, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(inflate);
        // Reuses the continue-draw layout for a new picture: the action bar and divider are hidden
        // and the main button is relabelled to start.
        inflate.findViewById(R.id.action_bar).setVisibility(View.GONE);
        inflate.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        ((TextView) inflate.findViewById(R.id.draw_continue)).setText(R.string.start);
        ImageView draw_continue_iv = (ImageView) inflate.findViewById(R.id.draw_continue_iv);
        final View buyVip = inflate.findViewById(R.id.buy_vip);
        // The saved-progress image name comes from the last path segment of the preview with its
        // last four characters replaced by .png; for example a preview ending in /cat.jpg gives
        // cat.png under the save folder. A last segment shorter than four characters makes
        // substring throw.
        String[] temp = arrayListItem.getPreview().split("/");
        String prefix1 = temp[temp.length - 1];
        String prefix = prefix1.substring(0, prefix1.length() - 4);
        String filePath = Tools.getSavePath() + Tools.getFileName() + "/" + prefix + ".png";
        Log.e("chfq", "======filePath========" + filePath);
        PicassoUtils.localFile(context, filePath, R.mipmap.challenge_null, draw_continue_iv, true);
        // The buy-VIP button is hidden when the user already paid or when the payment system is
        // not marked valid.
        if (PreData.getDB(context, "paymentsuccess", false) || !PreData.getDB(context, "PaymentSystemValid", false)) {
            buyVip.setVisibility(View.GONE);
        }
        inflate.findViewById(R.id.draw_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AppActivity.class);
                intent.putExtra("arraylistitem", arrayListItem);
                intent.putExtra("restart", false);
                // A new picture opens directly, with no reward ad, restart false and both prop
                // counts set to 0.
                intent.putExtra("wandCount", 0);
                intent.putExtra("bombCount", 0);
                intent.putExtra("camera", camera);
                context.startActivity(intent);
                MyTracker.sendEvent("页面统计", "继续绘画统计", "继续", 1);
            }
        });
        inflate.findViewById(R.id.draw_continue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "继续绘画统计", "叉号", 1);
            }
        });
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "继续绘画统计", "购买VIP点击", 1);
                Intent intent = new Intent(context, MyNoAdActivity.class);
                // The source extra tells MyNoAdActivity this purchase came from the drawing
                // pop-up.
                intent.putExtra("source", "vip_pop_ups");
                ((Activity) context).startActivityForResult(intent, 1100);
            }
        });
        dialogHideListener(context, dialog);
    }

    /**
     * 继续图片弹窗
     *
     * @param context
     * @param arrayListItem
     */
    public static void showContinueDrawDialog(final Context context, final SQLiteData arrayListItem, final boolean camera) {
        View inflate = View.inflate(context, R.layout.dialog_continue_draw, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(inflate);
        final ImageView draw_continue_iv = (ImageView) inflate.findViewById(R.id.draw_continue_iv);
        final View buyVip = inflate.findViewById(R.id.buy_vip);
        String[] temp = arrayListItem.getPreview().split("/");
        String prefix1 = temp[temp.length - 1];
        String prefix = prefix1.substring(0, prefix1.length() - 4);
        // Points to the same progress image that showNewDrawDialog builds; restarting deletes it.
        final String filePath = Tools.getSavePath() + Tools.getFileName() + "/" + prefix + ".png";
        Log.e("chfq", "======filePath========" + filePath);
        PicassoUtils.localFile(context, filePath, R.mipmap.challenge_null, draw_continue_iv, true);
        if (PreData.getDB(context, "paymentsuccess", false) || !PreData.getDB(context, "PaymentSystemValid", false)) {
            buyVip.setVisibility(View.GONE);
        }
        // Holds the stripped name for the click handlers, where it keys the stored progress
        // values.
        final String finalPrefix = prefix;
        inflate.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SpUtil.getBoolean(context, "urljsondata", false);
                // Restart deletes the saved progress image and zeroes the stored progress, the
                // value under the bare name, and the wrong count, then opens the picture through
                // the reward-ad path with restart true.
                UtilsPicture.delectPicture(filePath);
                SpUtil.putInt(context, finalPrefix + "progress", 0);
                SpUtil.putLong(context, finalPrefix, 0);
                SpUtil.putInt(context, finalPrefix + "wrong", 0);
                // The -1 prop counts are the same values the prop guide passes when no gift was
                // taken.
                showRewardAd(context, arrayListItem, true, -1, -1, camera);
                MyTracker.sendEvent("页面统计", "继续绘画统计", "重新开始", 1);
            }
        });
        inflate.findViewById(R.id.draw_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRewardAd(context, arrayListItem, false, -1, -1, camera);
                MyTracker.sendEvent("页面统计", "继续绘画统计", "继续", 1);
            }
        });
        inflate.findViewById(R.id.draw_continue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "继续绘画统计", "叉号", 1);
            }
        });
        // Sharing hands the whole item to ShareActivity and skips the ad path.
        inflate.findViewById(R.id.continue_draw_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTracker.sendEvent("页面统计", "继续绘画统计", "分享", 1);
                dialog.dismiss();
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("arraylistitem", arrayListItem);
                context.startActivity(intent);
            }
        });

        inflate.findViewById(R.id.continue_draw_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTracker.sendEvent("页面统计", "继续绘画统计", "下载", 1);
                // Without storage permission a request is raised and the handler returns with the
                // dialog still open, so the user must tap download again after granting.
                if (!myPermission(context)) {
                    return;
                }
                dialog.dismiss();
                // The preview view is measured unconstrained and laid out at its measured size so
                // the drawing cache holds the full image, not a clipped one.
                draw_continue_iv.setDrawingCacheEnabled(true);
                draw_continue_iv.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                draw_continue_iv.layout(0, 0, draw_continue_iv.getMeasuredWidth(),
                        draw_continue_iv.getMeasuredHeight());
                draw_continue_iv.buildDrawingCache();
                // The bitmap is created from the cache before caching is turned off, because
                // disabling the cache releases it.
                Bitmap bitmap = Bitmap.createBitmap(draw_continue_iv.getDrawingCache());
                boolean b = UtilsPicture.saveImageToGallery(bitmap, context);
                draw_continue_iv.setDrawingCacheEnabled(false);
                // The toast reports the boolean returned by saveImageToGallery.
                if (b) {
                    Toast.makeText(context, context.getResources().getString(R
                            .string.save_picture_ok), Toast
                            .LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources()
                                    .getString(R.string
                                            .save__picture_fail), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "继续绘画统计", "购买VIP点击", 1);
                Intent intent = new Intent(context, MyNoAdActivity.class);
                intent.putExtra("source", "vip_pop_ups");
                ((Activity) context).startActivityForResult(intent, 1100);
            }
        });
        dialogHideListener(context, dialog);
    }

    /**
     * 道具前的弹窗
     *
     * @param context
     * @param arrayListItem
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showPropDialog(final Context context, final SQLiteData arrayListItem) {
        View inflate = View.inflate(context, R.layout.dialog_prop, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        MyTracker.sendEvent("页面统计", "道具引导统计", "展示", 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        // Unlike the continue dialogs, this uses the preview's file name unchanged and falls back
        // to loading the preview over the network when no local copy exists.
        ImageView draw_continue_iv = (ImageView) inflate.findViewById(R.id.draw_continue_iv);
        String[] temp = arrayListItem.getPreview().split("/");
        String prefix1 = temp[temp.length - 1];
        String filePath = Tools.getSavePath() + Tools.getFileName() + "/" + prefix1;
        File file = new File(filePath);
        if (file.exists()) {
            PicassoUtils.localFile(context, filePath, R.mipmap.challenge_null, draw_continue_iv, true);
        } else {
            PicassoUtils.networkFile(context, arrayListItem.getPreview(), R.mipmap.challenge_null, draw_continue_iv);
        }
        inflate.findViewById(R.id.draw_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // GO opens the picture through the reward-ad path with restart false, prop counts
                // -1 and camera false.
                showRewardAd(context, arrayListItem, false, -1, -1, false);
                MyTracker.sendEvent("页面统计", "道具引导统计", "GO", 1);
            }
        });
        inflate.findViewById(R.id.draw_continue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyTracker.sendEvent("页面统计", "道具引导统计", "叉号", 1);
            }
        });
        inflate.findViewById(R.id.buy_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, MyNoAdActivity.class);
                ((Activity) context).startActivityForResult(intent, 1100);
                MyTracker.sendEvent("页面统计", "道具引导统计", "购买VIP", 1);
            }
        });
        // Sets its own dismiss listener instead of calling dialogHideListener; it does the same
        // navigation-bar hide.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (checkDeviceHasNavigationBar(context)) {
                    setHideVirtualKey(((Activity) context).getWindow());
                }
            }
        });
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it asks for read
     * and write access with request code 1 and returns false at once, because the grant arrives
     * later in the Activity's onRequestPermissionsResult.
     */
    public static boolean myPermission(final Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    /**
     * 新道具动画
     *
     * @param context
     * @param arrayListItem
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showPropDialog2(final Context context, final SQLiteData arrayListItem) {
        View inflate = View.inflate(context, R.layout.dialog_prop2, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.add_dialog).create();
        final LottieAnimationView lottie_prop_gift = (LottieAnimationView) inflate.findViewById(R.id.lottie_prop_gift);
        final LottieAnimationView lottie_prop_finger = (LottieAnimationView) inflate.findViewById(R.id.lottie_prop_finger);
        final LottieAnimationView lottie_prop = (LottieAnimationView) inflate.findViewById(R.id.lottie_prop);
        View buyVip = inflate.findViewById(R.id.buy_vip);
        // Both looping animations are loaded and started before the dialog is shown; a repeat
        // count of -1 makes them loop until cancelled.
        lottie_prop_gift.setImageAssetsFolder("images_gift/");
        lottie_prop_gift.setAnimation("data_gift.json");
        lottie_prop_gift.setScale(0.5f);
        lottie_prop_gift.setRepeatCount(-1);
        lottie_prop_gift.playAnimation();

        lottie_prop_finger.setImageAssetsFolder("images_finger/");
        lottie_prop_finger.setAnimation("data_finger.json");
        lottie_prop_finger.setScale(0.5f);
        lottie_prop_finger.setRepeatCount(-1);
        lottie_prop_finger.playAnimation();
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        MyTracker.sendEvent("页面统计", "道具引导统计", "展示", 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        // Resets the shared gift flag so an earlier dialog's gift tap does not carry into this
        // one.
        flag = false;
        // Here the buy-VIP button hides only after a successful payment; the payment-system check
        // used by the draw dialogs is not applied.
        if (PreData.getDB(context, "paymentsuccess", false)) {
            buyVip.setVisibility(View.GONE);
        }
        inflate.findViewById(R.id.draw_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (lottie_prop_gift != null) {
                    lottie_prop_gift.cancelAnimation();
                }
                if (lottie_prop_finger != null) {
                    lottie_prop_finger.cancelAnimation();
                }
                if (lottie_prop != null) {
                    lottie_prop.cancelAnimation();
                }
                // With the gift tapped, the picture opens with one wand and one bomb; otherwise
                // both counts are -1. In both cases it opens directly, without the reward-ad path.
                if (flag) {
                    Intent intent = new Intent(context, AppActivity.class);
                    intent.putExtra("arraylistitem", arrayListItem);
                    intent.putExtra("restart", false);
                    intent.putExtra("wandCount", 1);
                    intent.putExtra("bombCount", 1);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, AppActivity.class);
                    intent.putExtra("arraylistitem", arrayListItem);
                    intent.putExtra("restart", false);
                    intent.putExtra("wandCount", -1);
                    intent.putExtra("bombCount", -1);
                    context.startActivity(intent);
                }
                MyTracker.sendEvent("页面统计", "道具引导统计", "GO", 1);
            }
        });
        inflate.findViewById(R.id.draw_continue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (lottie_prop_gift != null) {
                    lottie_prop_gift.cancelAnimation();
                }
                if (lottie_prop_finger != null) {
                    lottie_prop_finger.cancelAnimation();
                }
                if (lottie_prop != null) {
                    lottie_prop.cancelAnimation();
                }
                MyTracker.sendEvent("页面统计", "道具引导统计", "叉号", 1);
            }
        });
        // Tapping the gift marks it taken, may show a paced interstitial, hides the gift, slides
        // the finger animation down by the d100 dimension over 600 ms, and reveals the looping
        // prop animation.
        lottie_prop_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;
                // The treasure interstitial is paced by the interval stored under
                // full_treasure_interval; see showFullStart.
                showFullStart(context, "treasure", "full_treasure_interval");
                if (lottie_prop_gift != null) {
                    lottie_prop_gift.cancelAnimation();
                    lottie_prop_gift.setVisibility(View.INVISIBLE);
                }
                // The slide starts from the finger's current translation, so a second tap moves it
                // down another step.
                float translationY = lottie_prop_finger.getTranslationY();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lottie_prop_finger, "translationY", new float[]{translationY, translationY + context.getResources().getDimension(R.dimen.d100)});
                objectAnimator.setDuration(600);
                objectAnimator.start();

                lottie_prop.setVisibility(View.VISIBLE);
                lottie_prop.setImageAssetsFolder("images_prop/");
                lottie_prop.setAnimation("data_prop.json");
                lottie_prop.setScale(0.5f);
                lottie_prop.setRepeatCount(-1);
                lottie_prop.playAnimation();
                MyTracker.sendEvent("页面统计", "道具引导统计", "礼包点击", 1);
            }
        });
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, MyNoAdActivity.class);
                ((Activity) context).startActivityForResult(intent, 1100);
                MyTracker.sendEvent("页面统计", "道具引导统计", "购买VIP点击", 1);
            }
        });
        // Dismissing by any route stops all three animations so they do not keep running, then
        // re-hides the navigation bar.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (lottie_prop_gift != null) {
                    lottie_prop_gift.cancelAnimation();
                }
                if (lottie_prop_finger != null) {
                    lottie_prop_finger.cancelAnimation();
                }
                if (lottie_prop != null) {
                    lottie_prop.cancelAnimation();
                }
                if (checkDeviceHasNavigationBar(context)) {
                    setHideVirtualKey(((Activity) context).getWindow());
                }
            }
        });
    }

    /**
     * Installs the shared dismiss handler that re-hides the navigation bar when the device has
     * one; this replaces any dismiss listener set on the dialog before.
     */
    public static void dialogHideListener(final Context context, final AlertDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (checkDeviceHasNavigationBar(context)) {
                    setHideVirtualKey(((Activity) context).getWindow());
                }
            }
        });
    }

    /**
     * Starts from the framework's config_showNavigationBar resource when that id resolves, then
     * lets the qemu.hw.mainkeys system property override it: 1 means no bar and 0 means a bar. Any
     * other value, or a failed reflective call, keeps the resource value.
     */
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // "qemu.hw.mainkeys" overrides the resource setting when present
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // SystemProperties is not public API, so its get method is looked up and invoked by
            // reflection; invoke passes the class object as the receiver of the static method.
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    public static void setHideVirtualKey(Window window) {
        int flag;
        // Picks one combined visibility flag set for API 19 and above and another for older
        // releases, then applies it to the window's decor view.
        if (Build.VERSION.SDK_INT >= 19) {
            flag = 5890;
        } else {
            flag = 1795;
        }
        int uiOptions = flag;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Paid users never see the interstitial. The value stored under fullTime acts as a marker: -1
     * skips this call once and resets it to 0, 0 shows an ad at once, and any other value is the
     * time of the last ad in milliseconds.
     */
    public static void showFullStart(Context context, String type, String fullTime) {
        if (PreData.getDB(context, "paymentsuccess", false)) {
            return;
        }
        // The default of 0 makes the first call on a new install show an ad immediately.
        long time = PreData.getDB(context, fullTime, 0L);
        if (time == -1) {
            PreData.putDB(context, fullTime, 0L);
            return;
        }
        long timeCurrent = System.currentTimeMillis();
        // A 0 means no ad has been shown yet, so one is shown without waiting, and that is the
        // only ad of this call.
        if (time == 0) {
            AndroidSdk.showFullAd(type);
            PreData.putDB(context, fullTime, timeCurrent);
            return;
        }
        try {
            // The minimum interval comes in seconds from the SDK's extra-data JSON under the same
            // key. For example, a last ad at 10,000 ms, now at 70,000 ms and an interval of 30
            // give 60,000 >= 30,000, so an ad shows and the time is stored again. A missing key
            // reads as 0, so any later call shows an ad.
            JSONObject jsonObject = new JSONObject(AndroidSdk.getExtraData());
            long jsonTime = jsonObject.optLong(fullTime);
            long s = timeCurrent - time;
            Log.e("chfq", "minute=" + jsonTime + "=time=" + s);
            if (s >= jsonTime * 1000) {
                AndroidSdk.showFullAd(type);
                PreData.putDB(context, fullTime, timeCurrent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Opens the drawing screen for an item, putting a rewarded video first only when the item's
     * price is "ad". The prop counts, restart and camera flags are passed through to AppActivity
     * unchanged.
     */
    public static void showRewardAd(final Context context, final SQLiteData arrayListItem,
                                    final boolean restart, final int wandCount, final int bombCount,
                                    final boolean camera) {
        // Items whose price is anything else, including null, open at once with no ad.
        if (!"ad".equals(arrayListItem.getPrice())) {
            Intent intent = new Intent(context, AppActivity.class);
            intent.putExtra("arraylistitem", arrayListItem);
            intent.putExtra("restart", restart);
            intent.putExtra("wandCount", wandCount);
            intent.putExtra("bombCount", bombCount);
            intent.putExtra("camera", camera);
            context.startActivity(intent);
            return;
        }
        Log.e("chfq", "========hasRewardAd======");
        // Cleared before the ad starts so a reward from an earlier ad cannot unlock this item.
        showRewar = false;
        AndroidSdk.showRewardAd("rewards", new AdListener() {
            @Override
            public void onAdReward(boolean reward) {
                super.onAdReward(reward);
                Log.e("chfq", "shop reward video is played");
                // The reward callback only records the grant; the screen is opened when the ad
                // closes.
                showRewar = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("chfq", "onAdClosed");
                // Closing an ad without earning the reward opens nothing, so the user stays where
                // they were.
                if (showRewar) {
                    Intent intent = new Intent(context, AppActivity.class);
                    intent.putExtra("arraylistitem", arrayListItem);
                    intent.putExtra("restart", restart);
                    intent.putExtra("wandCount", wandCount);
                    intent.putExtra("bombCount", bombCount);
                    // Only this path adds the showReward extra, letting AppActivity tell an unlock
                    // by video from a direct open.
                    intent.putExtra("showReward", showRewar);
                    intent.putExtra("camera", camera);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onAdLoadFails() {
                super.onAdLoadFails();
                Log.e("chfq", "onAdLoadFails");
                // When the ad cannot load, the item opens anyway with the same extras, so a
                // missing ad never blocks the picture.
                Intent intent = new Intent(context, AppActivity.class);
                intent.putExtra("arraylistitem", arrayListItem);
                intent.putExtra("restart", restart);
                intent.putExtra("wandCount", wandCount);
                intent.putExtra("bombCount", bombCount);
                intent.putExtra("camera", camera);
                context.startActivity(intent);
            }

            @Override
            public void onAdShowFails() {
                super.onAdShowFails();
                Log.e("chfq", "onAdShowFails");
                // A failure to show behaves like a load failure and opens the item without a
                // reward.
                Intent intent = new Intent(context, AppActivity.class);
                intent.putExtra("arraylistitem", arrayListItem);
                intent.putExtra("restart", restart);
                intent.putExtra("wandCount", wandCount);
                intent.putExtra("bombCount", bombCount);
                intent.putExtra("camera", camera);
                context.startActivity(intent);
            }
        });
    }
}

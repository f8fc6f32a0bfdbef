/*
 * Runs the settings screen. onCreate reads saved toggles from the "pixel_coloring_setting"
 * preferences, findView binds the views and hides the purchase and consent rows based on stored
 * flags, and onClick routes every row to one shared listener. That listener flips and saves the
 * vibration and continuous-coloring toggles, opens other screens or external links, and passes
 * sign-in, leaderboard and achievement actions to AndroidSdk with toast feedback. onResume either
 * places a ready native ad or starts a banner loop on the Handler, and onPause and onDestroy
 * cancel that loop. Purchases go through MyNoAdActivity with request code 1100; onActivityResult
 * records the outcome in fields that onResume and onBackPressed read later.
 */
package org.cocos2dx.cpp.myactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.client.GoogleListener;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.AutoUtils;
import org.cocos2dx.cpp.DialogMaster;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyBaseActivity {
    private FrameLayout setting_follow, setting_privacy, setting_guide, title_back, setting_contact, setting_restore, setting_noad;
    private FrameLayout setting_notice, setting_shock, setting_continuity, setting_data;
    private TextView title_name;
    private ImageView setting_notice_iv, setting_shock_iv, setting_continuity_iv;
    /**
     * In-memory copies of the stored preference values; each click handler flips its flag and
     * writes it back, so the flag and the saved value stay equal.
     */
    private boolean noticeFlag, shockFlag, continuityFlag;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    /**
     * Set once a purchase result with request code 1100 arrives; onBackPressed then calls finish
     * directly.
     */
    private boolean setResult;
    private LinearLayout setting_native;
    private Handler handler;
    /**
     * Set in onActivityResult and consumed in onResume, which runs after it when this screen
     * returns to the front.
     */
    private boolean paymentSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        handler = new Handler();
        sharedPreferences = getSharedPreferences("pixel_coloring_setting", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
        // commit writes synchronously, so "five_rate_num2" is saved as true before the rest of
        // onCreate runs, every time this screen is created.
        edit.putBoolean("five_rate_num2",true).commit();
        AutoUtils.setSize(this, 1080, 1920);
        SpUtil.putBoolean(this,"sharetomainactivity",false);
        // findView must run before onClick, because onClick calls setOnClickListener on the fields
        // that findView assigns; swapping them would throw a NullPointerException.
        findView();
        onClick();
        setResult = false;
        title_name.setText(getString(R.string.setting_title_name));
        title_back.setVisibility(View.VISIBLE);
        noticeFlag = sharedPreferences.getBoolean("noticeOpen", true);
        // Vibration and continuous coloring both default to off when never saved; each icon is
        // then set from the stored value so the switch shows the saved state.
        shockFlag = sharedPreferences.getBoolean("shockOpen2", false);
        if (shockFlag) {
            setting_shock_iv.setImageResource(R.mipmap.on);
        } else {
            setting_shock_iv.setImageResource(R.mipmap.off);
        }
        continuityFlag = sharedPreferences.getBoolean("continuityOpen", false);
        if (continuityFlag) {
            setting_continuity_iv.setImageResource(R.mipmap.on);
        } else {
            setting_continuity_iv.setImageResource(R.mipmap.off);
        }
        MyTracker.sendEvent("\u9875\u9762\u7edf\u8ba1", "\u8bbe\u7f6e\u754c\u9762", "", 1);
    }

    private void findView() {
        title_name = findViewById(R.id.title_name);
        title_back = findViewById(R.id.title_back);
        setting_notice = findViewById(R.id.setting_notice);
        setting_notice_iv = findViewById(R.id.setting_notice_iv);
        setting_shock = findViewById(R.id.setting_shock);
        setting_shock_iv = findViewById(R.id.setting_shock_iv);
        setting_follow = findViewById(R.id.setting_follow);
        setting_guide = findViewById(R.id.setting_guide);
        setting_noad = findViewById(R.id.setting_noad);
        setting_restore = findViewById(R.id.setting_restore);
        setting_privacy = findViewById(R.id.setting_privacy);
        setting_contact = findViewById(R.id.setting_contact);
        findViewById(R.id.setting_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // events and options are index-aligned: picking row i tracks events[i] and stores
                // option i through TipMaster, so both arrays must keep the same order and length.
                final String[] events = {
                        "setting_mute",
                        "setting_shock",
                        "setting_bell",
                        "setting_bell shock"
                };
                final int[] options = {
                     R.string.tip_silent,
                        R.string.tip_vibrate,
                        R.string.tip_sound,
                        R.string.tip_sound_vibrate,
                };
                DialogMaster.showSelectableDialog(SettingActivity.this, R.string.setting_tip, R.layout.dialog_tip, R.layout.tip_it, false, new DialogMaster.SelectableDialogListener() {
                    @Override
                    public boolean onSelected(int position) {
                        // position ranges from 0 to 3 because getCount returns options.length, so
                        // events[position] stays in bounds as long as events is not shorter than
                        // options.
                        AndroidSdk.track(events[position]);
                        TipMaster.selectOptions(position);
                        return true;
                    }
                    @Override
                    public void bind(View itemView, int index) {
                        ((TextView)itemView.findViewById(R.id.title)).setText(options[index]);
                        // Only the row whose index equals the current TipMaster option gets a
                        // visible checkbox; for example, with option 2 saved, only the third row
                        // is checked. Both branches set visibility explicitly on every bind.
                        if(index==TipMaster.options()) {
                            itemView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                        }else {
                            itemView.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void save() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public int getCount() {
                        return options.length;
                    }

                    @Override
                    public int getItemHeight() {
                        return 156;
                    }
                });
            }
        });
        setting_continuity = findViewById(R.id.setting_continuity);
        setting_continuity_iv = findViewById(R.id.setting_continuity_iv);
        setting_data = findViewById(R.id.setting_data);
        setting_native = findViewById(R.id.setting_native);

        // The data-consent row appears only when AndroidSdk reports GDPR applies; its click
        // handler calls resetGDPR.
        if (AndroidSdk.hasGDPR())
            setting_data.setVisibility(View.VISIBLE);
        else
            setting_data.setVisibility(View.GONE);
        // The no-ads and restore rows stay visible only when the user has not paid and
        // "PaymentSystemValid" is stored as true; because the default is false, they are hidden
        // until that flag is saved.
        if (isPaymentSuccess() || !PreData.getDB(this, "PaymentSystemValid", false)) {
            setting_noad.setVisibility(View.GONE);
            setting_restore.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored purchase flag, defaulting to false, and logs it each time it is checked.
     */
    private boolean isPaymentSuccess() {
        boolean paymentsuccess = PreData.getDB(this, "paymentsuccess", false);
        Log.e("haha", "payment " + paymentsuccess);
        return paymentsuccess;
    }

    /**
     * Banner refresh period in seconds, read from the SDK extra data; runnableBanner multiplies it
     * by 1000 for the Handler delay.
     */
    private long banner_interval;

    private void load() {
        // Paying users get neither the native ad nor the banner.
        if (isPaymentSuccess()) return;
        final View view = AndroidSdk.peekNativeAdViewWithLayout("setting", R.layout.native_ad_setting, null);
        if (view != null) {
            // Clears any ad view added on an earlier resume, so the container holds one native ad
            // at a time.
            if(setting_native.getParent()!=null){
                setting_native.removeAllViews();
            }
            setting_native.addView(view);
        } else {
            //广告延时
            try{
                JSONObject jsonObject=new JSONObject(AndroidSdk.getExtraData());
                // optLong returns 0 when the key is absent. That leaves the refresh interval at 0,
                // and runnableBanner then shows the banner once without refreshing it.
                banner_interval = jsonObject.optLong("banner_interval");
            }catch (JSONException e){
                // If the extra data is not valid JSON, banner_interval keeps its previous value,
                // which is 0 on first use.
                e.printStackTrace();
            }
            // Removing any pending run first means repeated resumes never queue two banner loops;
            // the first banner shows after 500 ms.
            handler.removeCallbacks(runnableBanner);
            handler.postDelayed(runnableBanner,500);
        }
    }


    /**
     * Re-posts itself every banner_interval seconds until onPause or onDestroy removes it. If
     * banner_interval is 0 or missing, it does not re-post.
     */
    Runnable runnableBanner=new Runnable() {
        @Override
        public void run() {
            // Closing before showing replaces the banner at this placement on each tick instead of
            // stacking another request.
            AndroidSdk.closeBanner(locationstr);
            AndroidSdk.showBanner(locationstr,4);
                    Log.e("chfq", "===banner_interval===" +banner_interval);
            // With banner_interval 30, the next run is posted 30000 ms later; with 0 or a negative
            // value the loop stops after this run.
            if (banner_interval > 0) handler.postDelayed(this,banner_interval*1000);
        }
    };



    /**
     * All rows share onClickListener, which dispatches on view id; the six Google Play rows are
     * looked up here directly rather than kept as fields.
     */
    private void onClick() {
        title_back.setOnClickListener(onClickListener);
        setting_notice.setOnClickListener(onClickListener);
        setting_shock.setOnClickListener(onClickListener);
        setting_follow.setOnClickListener(onClickListener);
        setting_guide.setOnClickListener(onClickListener);
        setting_noad.setOnClickListener(onClickListener);
        setting_restore.setOnClickListener(onClickListener);
        setting_privacy.setOnClickListener(onClickListener);
        setting_contact.setOnClickListener(onClickListener);
        setting_continuity.setOnClickListener(onClickListener);
        setting_data.setOnClickListener(onClickListener);

        findViewById(R.id.setting_login).setOnClickListener(onClickListener);
        findViewById(R.id.setting_logout).setOnClickListener(onClickListener);
        findViewById(R.id.setting_update_lb).setOnClickListener(onClickListener);
        findViewById(R.id.setting_unlock_achievement).setOnClickListener(onClickListener);
        findViewById(R.id.setting_show_lb).setOnClickListener(onClickListener);
        findViewById(R.id.setting_show_achievement).setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids with no case here do nothing.
            switch (v.getId()) {
                case R.id.setting_notice:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u901a\u77e5\u6d88\u606f\uff08\u5f00\uff0c\u5173\uff09", "", 1);
                    NotificationActivity.launch(SettingActivity.this);
                    break;
                case R.id.setting_shock:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u9707\u52a8\u9519\u8bef\uff08\u5f00\uff0c\u5173\uff09", "", 1);
                    // The icon is set from the negated value before the flag flips, so the icon,
                    // the flag and the committed preference all end on the new state.
                    setting_shock_iv.setImageResource(!shockFlag ? R.mipmap.on : R.mipmap.off);
                    shockFlag = !shockFlag;
                    edit.putBoolean("shockOpen2", shockFlag).commit();
                    break;
                case R.id.setting_continuity:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u8fde\u7eed\u4e0a\u8272\uff08\u5f00\uff0c\u5173\uff09", "", 1);
                    setting_continuity_iv.setImageResource(!continuityFlag ? R.mipmap.on : R.mipmap.off);
                    continuityFlag = !continuityFlag;
                    edit.putBoolean("continuityOpen", continuityFlag).commit();
                    break;
                case R.id.setting_follow:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u5173\u6ce8\u6211\u4eec", "", 1);
                    // The intent targets the installed app when it is available and the web page
                    // otherwise; startActivity is wrapped because no activity may handle it, and
                    // the exception's message is then shown as a toast.
                    Intent facebookIntent = newFacebookIntent(getPackageManager(), "https://www.facebook.com/example-page/");
                    try {
                        startActivity(facebookIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkEnv.toast(e.getLocalizedMessage());
                    }

                    break;
                case R.id.setting_guide:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u5e2e\u52a9", "", 1);
                    Intent intent = new Intent(SettingActivity.this, WelcomeGuideActivity.class);
                    intent.putExtra("setting", true);
                    startActivity(intent);
                    break;
                case R.id.setting_privacy:
                    Uri uri = Uri.parse("https://sites.google.com/view/example-privacy");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u9690\u79c1\u653f\u7b56", "", 1);
                    break;
                case R.id.title_back:
                    finish();
                    break;
                case R.id.setting_noad:
                    // Both purchase rows use request code 1100, which is the code onActivityResult
                    // checks, and differ only in the "source" extra.
                    startActivityForResult(new Intent(SettingActivity.this, MyNoAdActivity.class).putExtra("source", "setting_noad"), 1100);
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u53bb\u5e7f\u544a", "", 1);
                    break;
                case R.id.setting_restore:
                    startActivityForResult(new Intent(SettingActivity.this, MyNoAdActivity.class).putExtra("source", "setting_restore"), 1100);
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u6062\u590d\u8d2d\u4e70", "", 1);
                    break;
                case R.id.setting_contact:
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "\u8054\u7cfb\u6211\u4eec", "", 1);
                    Tools.sendEmail("contact@mail.example", SettingActivity.this);
                    break;
                case R.id.setting_data:
                    AndroidSdk.resetGDPR();
                    MyTracker.sendEvent("\u8bbe\u7f6e\u754c\u9762", "data usage consent", "", 1);
                    break;
                case R.id.setting_login:
                    // The Google action callbacks below only report the outcome with a short toast
                    // and change no state on this screen.
                    AndroidSdk.loginGoogle(new GoogleListener() {
                        @Override
                        public void onSuccess() {
                            toast("login success");
                        }

                        @Override
                        public void onFails() {
                            toast("login falis");
                        }
                    });
                    break;
                case R.id.setting_logout:
                    AndroidSdk.logoutGoogle(new GoogleListener() {
                        @Override
                        public void onSuccess() {
                            toast("logout success");
                        }

                        @Override
                        public void onFails() {
                            toast("logout fails");
                        }
                    });
                    break;
                case R.id.setting_update_lb:
                    AndroidSdk.updateGoogleLeaderBoard("\u5168\u7403\u6392\u884c",1234,new GoogleListener(){
                        @Override
                        public void onSuccess() {
                            toast("set lb success");
                        }

                        @Override
                        public void onFails() {
                            toast("set lb fails");
                        }
                    });
                    break;
                case R.id.setting_unlock_achievement:
                    SystemClock.elapsedRealtime();
                    AndroidSdk.updateGoogleAchievement("Coloring Newbie",1,new GoogleListener(){

                        @Override
                        public void onSuccess() {
                            toast("achievement unlocked");
                        }

                        @Override
                        public void onFails() {
                                toast("achievement not unlock");
                        }
                    });
                    break;
                case R.id.setting_show_lb:
                    AndroidSdk.showGoogleLeaderBoards();
                    break;
                case R.id.setting_show_achievement:
                    AndroidSdk.showGoogleAchievements();
                    break;
            }
        }
    };

    private void toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    public Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // open the page in the installed Facebook app
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Placement key shared by runnableBanner, onPause and onDestroy; closeBanner acts on the
     * banner shown here only if the keys match.
     */
    private String locationstr="setting_banner";
    @Override
    protected void onPause() {
        super.onPause();
        // Stop the banner loop and close the banner while the screen is hidden; onResume loads it
        // again.
        handler.removeCallbacks(runnableBanner);
        AndroidSdk.closeBanner(locationstr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads a fresh ad on every resume, which restarts the banner loop that onPause stopped.
        load();
        if (paymentSuccess) {
            // Cleared before showing the dialog so the success message appears once per purchase
            // result, not on every later resume.
            paymentSuccess = false;
            MyNoAdActivity.success(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("chfq", "=====onActivityResult=======" + requestCode);

        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so both fail this test; only a
        // positive result code from MyNoAdActivity counts as a purchase result.
        if (requestCode == 1100 && resultCode > 0) {
            setResult = true;
            paymentSuccess = isPaymentSuccess();
            // Applies the same visibility rule as findView, so the no-ads and restore rows hide as
            // soon as the purchase is recorded.
            if (paymentSuccess || !PreData.getDB(this, "PaymentSystemValid", false)) {
                setting_noad.setVisibility(View.GONE);
                setting_restore.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // After a purchase result, back calls finish directly instead of the default back
        // handling.
        if (setResult) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup so no banner run stays posted on the Handler after the
        // activity is gone.
        handler.removeCallbacks(runnableBanner);
        AndroidSdk.closeBanner(locationstr);
    }
}

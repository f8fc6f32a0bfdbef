package org.cocos2dx.cpp.myactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.myfragment.CameraFragment;
import org.cocos2dx.cpp.myfragment.ChallengeFragment;
import org.cocos2dx.cpp.myfragment.PersonalFragment;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.PreData;

/**
 * Main screen: the catalog, my works and camera tabs, with the way to Settings.
 */
public class MainActivity extends MyBaseActivity {
    private ViewPager main_viewpager;
    private View[] tabs;
    private ChallengeFragment challengeFragment;
    private PersonalFragment personalFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        challengeFragment = new ChallengeFragment();
        personalFragment = new PersonalFragment();
        final Fragment[] fragments = {challengeFragment, personalFragment, new CameraFragment()};
        main_viewpager = findViewById(R.id.main_viewpager);
        main_viewpager.setOffscreenPageLimit(fragments.length - 1);
        main_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        tabs = new View[]{findViewById(R.id.main_tab_challenge), findViewById(R.id.main_tab_personal), findViewById(R.id.main_tab_camera)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(v -> main_viewpager.setCurrentItem(position));
        }
        main_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
        findViewById(R.id.main_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        // The guide picture is handed over as it is bound; once bound, a tap on it opens the guide.
        challengeFragment.setUserGuideOnLister(v -> v.post(() -> v.setOnClickListener(view -> challengeFragment.userGuideOnClick())));
        handleIntent(getIntent());

        // The update flag is set by MyApplication at every start; the rate question waits for a
        // picture opened for colouring and stays answered once answered.
        SharedPreferences setting = getSharedPreferences("pixel_coloring_setting", Context.MODE_PRIVATE);
        if (getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE).getBoolean("isAppUpdate", false)) {
            DialogUtils.showNewVersion(this);
        } else if (setting.getBoolean("five_rate_num", false) && !setting.getBoolean("five_rate", false)) {
            DialogUtils.showGoodDialog(this, setting.edit());
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String source = intent.getStringExtra("source");
        if (source != null) {
            AndroidSdk.track(source);
        }
        String unfinished = intent.getStringExtra("unfinished_picture");
        if (unfinished != null) {
            main_viewpager.setCurrentItem(0);
            challengeFragment.setTipIpi(unfinished);
        }
        if (intent.getBooleanExtra("receivegift", false)) {
            main_viewpager.setCurrentItem(0);
        }
        if (intent.getBooleanExtra("paymentsuccess", false)) {
            showPaymentSuccess();
        }
    }

    private void showPaymentSuccess() {
        MyNoAdActivity.success(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3000:
            case 3002:
                challengeFragment.upDataRanking();
                personalFragment.upDataRanking();
                break;
            case 1100:
                if (resultCode > 0 && PreData.getDB(this, "paymentsuccess", false)) {
                    showPaymentSuccess();
                }
                break;
            case 2200:
                PreData.putDB(this, "userGuide", false);
            case 1000:
                challengeFragment.userSkipNotifyDataSetChanged();
                challengeFragment.setGridView();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showExitDialog(this);
    }
}

/*
 * Settings screen for four notification switches: booster, new picture, unfinished and discount.
 * Their values are stored through TipMaster. A tap on a row flips its setting, sets the row's
 * indicator from the value read back, and tracks an open or close event named after that new
 * value. onResume sets all four indicators again from TipMaster, so changes made elsewhere show
 * when the screen returns.
 */
package org.cocos2dx.cpp.myactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.TipMaster;

public class NotificationActivity extends MyBaseActivity {
    public static void launch(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // NEW_TASK is needed so that launch also works when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        TextView textView = (TextView) findViewById(R.id.title_name);
        textView.setText(R.string.setting_notice);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_booster_it: {
                        TipMaster.notiBooster(!TipMaster.isNotiBooster());
                        View view = findViewById(R.id.setting_booster_iv);
                        // The value is read back after the toggle, so the indicator and the event
                        // show the stored state, not the tapped state.
                        view.setSelected(TipMaster.isNotiBooster());
                        AndroidSdk.track(TipMaster.isNotiBooster() ? "setting_gift_open" : "setting_gift_close");
                        break;
                    }
                    case R.id.setting_new_picture_it: {
                        TipMaster.notiNewPicture(!TipMaster.isNotiNewPicture());
                        View view = findViewById(R.id.setting_new_picture_iv);
                        view.setSelected(TipMaster.isNotiNewPicture());
                        AndroidSdk.track(TipMaster.isNotiNewPicture() ? "setting_new_open" : "setting_new_close");
                        break;
                    }
                    case R.id.setting_unfinished_it: {
                        TipMaster.notiUnfinished(!TipMaster.isNotiUnfinished());
                        View view = findViewById(R.id.setting_unfinished_iv);
                        view.setSelected(TipMaster.isNotiUnfinished());
                        AndroidSdk.track(TipMaster.isNotiUnfinished() ? "setting_undone_open" : "setting_undone_close");
                        break;
                    }
                    case R.id.setting_discount_it:{
                        TipMaster.notiDiscount(!TipMaster.isNotiDiscount());
                        View view = findViewById(R.id.setting_discount_iv);
                        view.setSelected(TipMaster.isNotiDiscount());
                        AndroidSdk.track(TipMaster.isNotiDiscount() ? "setting_sale_open" : "setting_sale_close");
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.setting_booster_it).setOnClickListener(onClick);
        findViewById(R.id.setting_new_picture_it).setOnClickListener(onClick);
        findViewById(R.id.setting_unfinished_it).setOnClickListener(onClick);
        findViewById(R.id.setting_discount_it).setOnClickListener(onClick);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume rather than once in onCreate, so the indicators match TipMaster
        // each time the screen is shown.
        updateSettings();
    }


    private void updateSettings() {
        View view = findViewById(R.id.setting_booster_iv);
        view.setSelected(TipMaster.isNotiBooster());
        view = findViewById(R.id.setting_new_picture_iv);
        view.setSelected(TipMaster.isNotiNewPicture());
        view = findViewById(R.id.setting_unfinished_iv);
        view.setSelected(TipMaster.isNotiUnfinished());
        view = findViewById(R.id.setting_discount_iv);
        view.setSelected(TipMaster.isNotiDiscount());
    }
}

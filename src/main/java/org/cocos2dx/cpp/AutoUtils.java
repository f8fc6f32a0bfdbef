package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales views laid out for a design size to the screen: sizes, margins, paddings and text sizes
 * in px are multiplied by screen / design, widths by the width ratio and heights by the height
 * ratio.
 */
public class AutoUtils {
    private static float scaleX = 1, scaleY = 1;

    public static void setSize(Activity activity, int designWidth, int designHeight) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        scaleX = (float) Math.min(metrics.widthPixels, metrics.heightPixels) / designWidth;
        scaleY = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / designHeight;
    }

    public static void auto(Activity activity) {
        auto(activity.findViewById(android.R.id.content));
    }

    public static void auto(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // MATCH_PARENT and WRAP_CONTENT are negative and stay as they are
            if (params.width > 0) {
                params.width = x(params.width);
            }
            if (params.height > 0) {
                params.height = y(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(x(margins.leftMargin), y(margins.topMargin), x(margins.rightMargin), y(margins.bottomMargin));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(x(view.getPaddingLeft()), y(view.getPaddingTop()), x(view.getPaddingRight()), y(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scaleX);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                auto(group.getChildAt(i));
            }
        }
    }

    private static int x(int px) {
        return Math.round(px * scaleX);
    }

    private static int y(int px) {
        return Math.round(px * scaleY);
    }
}

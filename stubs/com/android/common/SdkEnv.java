package com.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the app SDK's environment helpers (the SDK is not served): the application
 * context, the current activity, the main thread, toasts and full-screen dialogs.
 */
public class SdkEnv {
    private static Context context;
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static class Env {
        public int versionCode;
        public String versionName;
    }

    public static class DialogResult {
        public AlertDialog dialog;
        public View view;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setActivity(Activity act) {
        activity = new WeakReference<>(act);
    }

    public static Env env() {
        Env env = new Env();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            env.versionCode = info.versionCode;
            env.versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return env;
    }

    public static Context context() {
        return context;
    }

    public static Activity getActivity() {
        return activity.get();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void toast(final String message) {
        post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static DialogResult showFullDialog(Activity activity, int layout, boolean cancelable) {
        DialogResult result = new DialogResult();
        result.view = activity.getLayoutInflater().inflate(layout, null, false);
        result.dialog = showFullDialog(activity, result.view, cancelable);
        return result;
    }

    public static AlertDialog showFullDialog(Activity activity, View view, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setView(view).setCancelable(cancelable).create();
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}

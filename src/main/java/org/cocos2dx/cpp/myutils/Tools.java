/*
 * Static helpers for the save folders built from MyApplication.SAVEPATH, resource lookup by name,
 * background caching of picture maps through SdkCache, play-time formatting, and starting outside
 * screens such as the store page or a mail app. Callers build save paths as getSavePath() +
 * getFileName() or getVideosFileName() followed by "/" and the file name, for example SAVEPATH +
 * "pictures/pic1_0.png".
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.common.SdkCache;

import org.cocos2dx.cpp.myactivity.MyApplication;

public class Tools {

    /**
     * The root of the saved pictures and videos, ending in "/".
     */
    public static String getSavePath() {
        return MyApplication.SAVEPATH;
    }

    public static String getFileName() {
        return "pictures";
    }

    public static String getVideosFileName() {
        return "videos";
    }

    /**
     * The mipmap, else the drawable, of that name; 0 when there is none.
     */
    public static int getResource(String name) {
        Context context = MyApplication.getContext();
        // getIdentifier returns 0 for a miss, and that 0 triggers the drawable lookup; a 0 from
        // the drawable lookup is returned as is.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Caches a picture's map through SdkCache, unless it is cached or loading already.
     */
    public static void downloadFile3(final String url) {
        // This check only skips a URL whose load is still in flight. Both callbacks only log, so
        // callers get no result back and must read the cached file through SdkCache later.
        if (!SdkCache.cache().isLoading(url)) {
            SdkCache.cache().cacheUrl(0, url, false, new SdkCache.CacheCallback() {
                @Override
                public void onSuccess(int id, String file) {
                    Log.e("chfq", "==downloadFile3==" + file);
                }

                @Override
                public void onFailure(int id) {
                    Log.e("chfq", "==downloadFile3 fails==" + url);
                }
            });
        }
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String stringForTime(long seconds) {
        // Negative input is clamped to 0, which gives "00:00".
        seconds = Math.max(0, seconds);
        // For example, 3725 s gives h=1, m=62%60=2 and s=5, so "1:02:05", while 185 s gives
        // "03:05". Minutes wrap at 60 only because hours are shown as a separate field.
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK lets a non-Activity Context, such as the application, start a screen. Any
            // failure, such as no app handling the URI, is printed and swallowed, so callers get
            // no signal.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void rate(Context context) {
        // Opens the store page for this app's own package.
        openPlayStore(context, context.getPackageName());
    }

    public static void sendEmail(String address, Context context) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}

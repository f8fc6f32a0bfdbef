package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.widget.ImageView;

import com.android.common.SdkEnv;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.pixelArt.org.R;

import java.io.File;

import org.cocos2dx.cpp.myview.RoundedCornersTransformation;

public class PicassoUtils {
    public static void loadResources(Context context, int paths, ImageView imageView, boolean isSmall) {
        // Resource id 0 means no image, so the view is left unchanged.
        if (paths == 0)
            return;
        // Small images skip the disk cache; the boolean option is applied only on this branch.
        if (isSmall)
            e_2.b(context).a(Integer.valueOf(paths)).a(paths).a(true).b(paths).a(DiskCacheStrategy.NONE).a(imageView);
        else
            e_2.b(context).a(Integer.valueOf(paths)).a(paths).b(paths).a(DiskCacheStrategy.SOURCE).a(imageView);
    }

    public static void loadResources(Context context, int paths, int failed, ImageView iv, boolean isSmall) {
        // With no resource id, the fallback resource is shown in its place.
        if (paths == 0) {
            e_2.b(context).a(Integer.valueOf(failed)).a(DiskCacheStrategy.SOURCE).a(iv);
            return;
        }
        if (isSmall)
            e_2.b(context).a(Integer.valueOf(paths)).a(paths).a(true).b(failed).a(DiskCacheStrategy.NONE).a(iv);
        else
            e_2.b(context).a(Integer.valueOf(paths)).a(paths).b(failed).a(DiskCacheStrategy.SOURCE).a(iv);
    }

    public static void loadResources(Context context, int paths, ImageView imageView) {
        // Corners are rounded with radius d9 and a border of width d2 in the given color.
        e_2.b(context).a(Integer.valueOf(paths)).a(paths).a(new f[]{new RoundedCornersTransformation(context,
                context.getResources().getDimensionPixelSize(R.dimen.d9),
                0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                .b(paths).a(DiskCacheStrategy.SOURCE).a(imageView);
    }

    public static void localFile(Context context, String path,
                                 int errorId, ImageView imageView, boolean isSmall) {
        if (isSmall)
            e_2.b(context).a(new File(path)).a(errorId).a(true).b(errorId).a(DiskCacheStrategy.NONE).a(imageView);
        else
            e_2.b(context).a(new File(path)).a(errorId).b(errorId).a(DiskCacheStrategy.SOURCE).a(imageView);
    }

    public static void localMoreFile(Context context, String path,
                                     int errorId, ImageView imageView, boolean isSmall) {
        if (isSmall)
            e_2.b(context).a(new File(path)).a(true).a(errorId).b(errorId).a(new f[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                            0xFFE5E5E5, 1.0f)})
                    .a(DiskCacheStrategy.NONE).a(imageView);
        else
            e_2.b(context).a(new File(path)).a(errorId).b(errorId).a(new f[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                            0xFFE5E5E5, 1.0f)})
                    .a(DiskCacheStrategy.SOURCE).a(imageView);
    }

    public static void networkFile(Context context, String string, int width, final ImageView imageView) {
        // The passed context is ignored; the load is bound to the SDK's application context.
        e_2.b(SdkEnv.context()).a(string).b(width).a(imageView);
    }

    public static void networkFile3(Context context, String string, int width, final ImageView imageView, boolean isSmall) {
        if (isSmall)
            e_2.b(context).a(string).a(true).a(width).b(width).a(DiskCacheStrategy.NONE).a(imageView);
        else
            e_2.b(context).a(string).a(width).b(width).a(imageView);
    }

    public static void networkFile4(Context context, String string, int width, final ImageView imageView, boolean isSmall) {
        if (isSmall)
            e_2.b(context).a(string).a(true).a(width).a(new f[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d9),
                            0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                    .b(width).a(DiskCacheStrategy.NONE).a(imageView);
        else
            e_2.b(context).a(string).a(width).a(new f[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d9),
                            0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                    .b(width).a(imageView);
    }

    public static void networkMoreFile(Context context, String string, int width, ImageView imageView) {
        e_2.b(context).a(string).a(width).b(width).a(new f[]{
                new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                        0xFFE5E5E5, 1.0f)})
                .a(DiskCacheStrategy.SOURCE).a(imageView);
    }
}

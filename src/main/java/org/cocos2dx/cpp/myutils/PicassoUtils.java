/*
 * Static helpers that load drawable resources, local files or url strings into an ImageView
 * through Glide. Most share one pattern: isSmall skips the memory cache and turns off disk
 * caching, while the other branch keeps Glide's source disk cache. The int argument, whatever its
 * name, serves as the placeholder and/or error resource. Some variants add a
 * RoundedCornersTransformation built from dimension resources and a fixed color.
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.widget.ImageView;

import com.android.common.SdkEnv;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.pixelArt.org.R;

import java.io.File;

import org.cocos2dx.cpp.myview.RoundedCornersTransformation;

public class PicassoUtils {
    /**
     * A zero resource id returns without touching the view, so whatever it showed stays; the same
     * id serves as placeholder and error image.
     */
    public static void loadResources(Context context, int paths, ImageView imageView, boolean isSmall) {
        if (paths == 0)
            return;
        if (isSmall)
            Glide.with(context).load(Integer.valueOf(paths)).placeholder(paths).skipMemoryCache(true).error(paths).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        else
            Glide.with(context).load(Integer.valueOf(paths)).placeholder(paths).error(paths).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadResources(Context context, int paths, int failed, ImageView iv, boolean isSmall) {
        if (paths == 0) {
            // With no resource id the failed resource is loaded directly, with no placeholder.
            Glide.with(context).load(Integer.valueOf(failed)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
            return;
        }
        if (isSmall)
            Glide.with(context).load(Integer.valueOf(paths)).placeholder(paths).skipMemoryCache(true).error(failed).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
        else
            Glide.with(context).load(Integer.valueOf(paths)).placeholder(paths).error(failed).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
    }

    /**
     * Has no isSmall flag: it always caches the source on disk and applies the rounded
     * transformation with the d9 pixel size, the color 0xFF0E0F3B and the d2 dimension.
     */
    public static void loadResources(Context context, int paths, ImageView imageView) {
        Glide.with(context).load(Integer.valueOf(paths)).placeholder(paths).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context,
                context.getResources().getDimensionPixelSize(R.dimen.d9),
                0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                .error(paths).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * errorId is both placeholder and error, so a missing file leaves that image in the view.
     */
    public static void localFile(Context context, String path,
                                 int errorId, ImageView imageView, boolean isSmall) {
        if (isSmall)
            Glide.with(context).load(new File(path)).placeholder(errorId).skipMemoryCache(true).error(errorId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        else
            Glide.with(context).load(new File(path)).placeholder(errorId).error(errorId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * Same as localFile plus the rounded transformation with the d8 pixel size, color 0xFFE5E5E5
     * and 1.0f.
     */
    public static void localMoreFile(Context context, String path,
                                     int errorId, ImageView imageView, boolean isSmall) {
        if (isSmall)
            Glide.with(context).load(new File(path)).skipMemoryCache(true).placeholder(errorId).error(errorId).bitmapTransform(new Transformation[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                            0xFFE5E5E5, 1.0f)})
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        else
            Glide.with(context).load(new File(path)).placeholder(errorId).error(errorId).bitmapTransform(new Transformation[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                            0xFFE5E5E5, 1.0f)})
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * Ignores the context argument and uses SdkEnv.context(); width is only the error resource,
     * with no placeholder and Glide's default caching.
     */
    public static void networkFile(Context context, String string, int width, final ImageView imageView) {
        Glide.with(SdkEnv.context()).load(string).error(width).into(imageView);
    }

    /**
     * The non-small branch sets no disk cache strategy, so Glide's default applies rather than the
     * source cache used elsewhere.
     */
    public static void networkFile3(Context context, String string, int width, final ImageView imageView, boolean isSmall) {
        if (isSmall)
            Glide.with(context).load(string).skipMemoryCache(true).placeholder(width).error(width).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        else
            Glide.with(context).load(string).placeholder(width).error(width).into(imageView);
    }

    /**
     * Url form of the rounded resource loader; like networkFile3, only the small branch sets a
     * cache strategy.
     */
    public static void networkFile4(Context context, String string, int width, final ImageView imageView, boolean isSmall) {
        if (isSmall)
            Glide.with(context).load(string).skipMemoryCache(true).placeholder(width).bitmapTransform(new Transformation[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d9),
                            0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                    .error(width).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        else
            Glide.with(context).load(string).placeholder(width).bitmapTransform(new Transformation[]{
                    new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d9),
                            0xFF0E0F3B, context.getResources().getDimension(R.dimen.d2))})
                    .error(width).into(imageView);
    }

    /**
     * Url counterpart of localMoreFile without an isSmall branch, always caching the source on
     * disk.
     */
    public static void networkMoreFile(Context context, String string, int width, ImageView imageView) {
        Glide.with(context).load(string).placeholder(width).error(width).bitmapTransform(new Transformation[]{
                new RoundedCornersTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.d8),
                        0xFFE5E5E5, 1.0f)})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
}

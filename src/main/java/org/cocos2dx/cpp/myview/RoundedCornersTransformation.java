/*
 * A Glide transformation that paints the source bitmap through a BitmapShader into a rounded
 * rectangle, then strokes a border of the given colour and width along the same rectangle. The
 * output keeps the source's size and ignores outWidth and outHeight. getId includes all three
 * style parameters so that Glide's cache keeps differently styled results apart.
 */
package org.cocos2dx.cpp.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners of a Glide bitmap and draws a border around it.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius;
    private final int borderColor;
    private final float borderWidth;

    public RoundedCornersTransformation(Context context, int radius, int borderColor, float borderWidth) {
        super(Glide.get(context).getBitmapPool());
        this.radius = radius;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth(), height = toTransform.getHeight();
        // Reuses a pooled bitmap of this size and config when one exists; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle is inset by half the border width so that the stroke, which is centred on
        // the edge, stays inside the bitmap. For example, width 100 with border 4 gives left 2 and
        // right 98.
        RectF rect = new RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2);
        // The CLAMP shader maps bitmap pixels to canvas coordinates one to one, so this fill crops
        // the source's corners without scaling it. The border is drawn afterwards so that it
        // covers the fill's edge.
        canvas.drawRoundRect(rect, radius, radius, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rect, radius, radius, border);
        return result;
    }

    @Override
    public String getId() {
        // Any parameter left out of this key would let Glide return a cached bitmap drawn with a
        // different style.
        return "RoundedCornersTransformation(" + radius + "," + borderColor + "," + borderWidth + ")";
    }
}

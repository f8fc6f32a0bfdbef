/*
 * A View that draws a grey full ring and, on top of it, a coloured arc whose sweep is the percent
 * set through setProGess, starting at the top and running clockwise.
 */
package org.cocos2dx.cpp.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the colouring progress.
 */
public class TimerView2 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public TimerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProGess(int percent) {
        // Unlike DynamicWave.upDate, the value is not clamped.
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is an eighth of the smaller side, and the oval is inset by a full stroke. For
        // example, a 160 px square gets a 20 px stroke and an oval from 20 to 140.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF4CAF50);
        // -90 degrees is twelve o'clock, and 50 percent sweeps 180 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
    }
}

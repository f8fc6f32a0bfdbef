/*
 * A custom View that fills the area under a sine wave whose mean height is set by upDate's
 * percent. start makes onDraw reschedule itself every frame and shift the wave's phase. stop only
 * clears the flag, so the loop ends after the frame that is already posted.
 */
package org.cocos2dx.cpp.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave that rolls while started, filled up to the level upDate gives.
 */
public class DynamicWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int percent;
    private float offset;
    private boolean running;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x8855B4FF);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public void upDate(int percent) {
        // Clamped to 0..100 so the water level stays inside the view.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // For example, h=200 with percent 25 gives level 150, so the bottom quarter is filled.
        float level = h - h * percent / 100f;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // One sine period spans the view's width, and the amplitude is h/20. Math.max avoids
            // dividing by zero before layout, when w is 0. The offset moves the phase by one full
            // period every w pixels.
            path.lineTo(x, level + (float) Math.sin((x + offset) * 2 * Math.PI / Math.max(w, 1)) * h / 20f);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        // The self-posted invalidate is what makes the wave move; without it, the wave redraws
        // only on upDate or start.
        if (running) {
            offset += 6;
            postInvalidateOnAnimation();
        }
    }
}

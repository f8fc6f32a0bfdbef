package com.ivy.pixelview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the pixel camera's preview view under its shrunk names (the library is not
 * served): an ImageView that shows what the helper h hands it. b_2 = the preview Size.
 */
public class GPUImageView extends ImageView {
    public GPUImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public static class b_2 {
        public final int width;
        public final int height;

        public b_2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

package org.cocos2dx.cpp.myutils;

import android.content.Context;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a_2 {

    public GlideConfiguration() {
    }

    @Override
    public void applyOptions(Context context, f_2 builder) {
        // Every image decoded through this configuration keeps full 32-bit color with alpha
        // instead of a smaller per-pixel format.
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, e_2 glide) {
    }
}

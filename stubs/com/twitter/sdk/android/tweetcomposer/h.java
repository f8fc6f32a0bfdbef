package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Twitter Kit's TweetComposer under its shrunk names (Twitter Kit is not served):
 * h.a_2 = TweetComposer.Builder, a(Uri) = image, d() = show, which hands the image to Android's
 * share chooser.
 */
public class h {
    public static class a_2 {
        private final Context context;
        private Uri image;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Uri image) {
            this.image = image;
            return this;
        }

        public void d() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
            context.startActivity(Intent.createChooser(intent, "Tweet").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

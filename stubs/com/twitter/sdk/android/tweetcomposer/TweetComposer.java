package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Twitter Kit's TweetComposer (Twitter Kit is not served): show() hands the image to
 * Android's share chooser.
 */
public class TweetComposer {
    public static class Builder {
        private final Context context;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
            context.startActivity(Intent.createChooser(intent, "Tweet").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

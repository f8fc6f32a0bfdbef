/*
 * Process-wide loader that shows url images in views: each url is fetched through SdkCache, and
 * the cached file goes to Glide inside a task handed to SdkEnv.post. Each request gets a fresh
 * number from index, which tags stores against its view. Callbacks compare their number with the
 * view's current entry, so a view reused for a newer url ignores older results. Every read and
 * write of tags and index happens under LOCK because the callbacks may arrive on other threads.
 */
package org.cocos2dx.cpp.myutils;

import android.widget.ImageView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;

public class ImageLoader {
    private static final ImageLoader LOADER = new ImageLoader();
    private int index = 0;
    /**
     * Maps each view to the number of its latest pending request; an entry is removed once
     * applied, so a view stays in the map only while a load is outstanding.
     */
    private HashMap<ImageView, Integer> tags = new HashMap<>();
    private final Object LOCK = new Object();

    public static ImageLoader loader() {
        return LOADER;
    }

    /**
     * Loads the cached file for the url into the view; only the latest request per view is applied.
     */
    public void load(String url, final ImageView imageView, final int errorImage) {
        // A url already being fetched is skipped, so this view gets no image; its tag is dropped
        // so that an earlier request for the view no longer applies.
        if (SdkCache.cache().isLoading(url)) {
            synchronized (LOCK) {
                tags.remove(imageView);
            }
            return;
        }

        synchronized (LOCK) {
            // Pre-increment makes the first number 1; the same number is passed to cacheUrl and
            // comes back as i in the callbacks.
            final int id = ++index;
            tags.put(imageView, id);

            SdkCache.cache().cacheUrl(id, url, false, new SdkCache.CacheCallback() {
                @Override
                public void onSuccess(final int i, final String url) {
                    synchronized (LOCK) {
                        Integer tag = tags.get(imageView);
                        if (tag == null || tag != i)
                            return;
                        // The check is repeated inside the posted task because a newer load for
                        // the same view may replace the tag between posting and running.
                        SdkEnv.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    Integer tag = tags.get(imageView);
                                    if (tag == null || tag != i)
                                        return;
                                    tags.remove(imageView);
                                    Glide.with(SdkEnv.context()).load(new File(url)).into(imageView);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final int i) {
                    synchronized (LOCK) {
                        Integer tag = tags.get(imageView);
                        if (tag == null || tag != i)
                            return;
                        SdkEnv.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    Integer tag = tags.get(imageView);
                                    if (tag == null || tag != i)
                                        return;
                                    tags.remove(imageView);
                                    // On failure the errorImage resource is shown, under the same
                                    // latest-request rule.
                                    Glide.with(SdkEnv.context()).load(Integer.valueOf(errorImage)).into(imageView);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}

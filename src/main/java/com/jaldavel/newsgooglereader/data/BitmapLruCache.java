/*
 * A process-wide LruCache keyed by image URL, which Volley's ImageLoader uses as its ImageCache.
 * The limit and sizeOf both count in kilobytes, so the two compare in one unit.
 */
package com.jaldavel.newsgooglereader.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the article images, shared by every list: an eighth of the heap, counted in KB.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static BitmapLruCache sInstance;

    public static BitmapLruCache sharedInstance() {
        if (sInstance == null) {
            // maxMemory is in bytes; dividing by 1024 gives KB, then by 8 gives the limit. For
            // example, a 256 MB heap yields 32768 KB.
            sInstance = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return sInstance;
    }

    public BitmapLruCache(int maxSizeInKb) {
        super(maxSizeInKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division, so a bitmap under 1024 bytes counts as 0 KB.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public void clearCache() {
        evictAll();
    }
}

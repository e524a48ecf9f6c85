/*
 * In-memory image cache for Volley's ImageLoader, keyed by the URL string it passes. Once the
 * total size exceeds the limit, the least recently used bitmaps are evicted.
 */
package com.unionpay.mysends.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * ImageLoader的内存图片缓存，按图片字节数限制在10M以内
 */
public class BitmapCache implements ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is counted in bytes. A 100 px wide ARGB_8888 image has 400 row bytes, so
                // 100 rows count as 40 000 bytes against the 10 485 760 byte limit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}

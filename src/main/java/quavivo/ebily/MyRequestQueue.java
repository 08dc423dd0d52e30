/*
 * Process-wide holder of one Volley request queue and one ImageLoader built on top of it. Callers
 * reach it lazily through getInstance, then add requests or load images; the loader's cache keeps
 * bitmaps in memory keyed by URL.
 */
package quavivo.ebily;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the app, with an image loader that keeps recent bitmaps in memory.
 */
public class MyRequestQueue {

    private static MyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private MyRequestQueue(Context context) {
        // The application context is used so the singleton does not keep the first caller's
        // activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, since sizeOf is not overridden: the 20 most recently
            // used bitmaps stay and older ones are evicted.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so two threads calling at the same time cannot build two queues. The context
     * matters only on the first call.
     */
    public static synchronized MyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyRequestQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}

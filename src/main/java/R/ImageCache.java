/*
 * Shared, process-wide resources for item images: an in-memory bitmap cache, a three-thread
 * download pool, a main-thread handler and the on-disk location of cached PNGs.
 */
package R;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageCache {
    /**
     * LruCache counts entries by default, so this holds up to 160 bitmaps whatever their byte
     * size.
     */
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<>(160);
    public static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static File getImageFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "itemart");
        dir.mkdirs();
        // The returned file may not exist yet, so callers test isFile before decoding it.
        return new File(dir, name + ".png");
    }

}

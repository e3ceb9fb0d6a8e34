/*
 * Loads bitmaps from the assets folder img/ and keeps each decoded one in a shared static map
 * keyed by file name; the method is synchronized so callers on different threads use the map one
 * at a time.
 */
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class ImageLoader {

    public static final HashMap<String, Bitmap> BITMAPS = new HashMap<>();

    public static synchronized Bitmap loadBitmap(Context context, String fileName) {
        Bitmap cached = BITMAPS.get(fileName);
        // A cached bitmap that has been recycled is decoded again and replaces the old entry.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = context.getAssets().open("img/" + fileName)) {
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            // A failed decode is not cached, so a later call tries again; a missing file is logged
            // and null is returned.
            if (bmp != null) {
                BITMAPS.put(fileName, bmp);
            }
            return bmp;
        } catch (IOException e) {
            Log.w("Images", "missing image " + fileName);
            return null;
        }
    }
}

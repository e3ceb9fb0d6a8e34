/*
 * Main-thread work item with two modes picked by mode: 0 puts a downloaded bitmap into an
 * ImageView, and any other value starts loading emoji font metadata. The fields are reinterpreted
 * per mode. For images they are the expected tag, the view and the bitmap; for emoji they are the
 * loader, the load callback and the executor the loading runs on.
 */
package R;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.FontRequestMetadataLoader;
import androidx.emoji2.text.MetadataRepoLoaderCallback;

import emoji.EmojiLoader;
import support.CompatHelper;

import java.util.concurrent.ThreadPoolExecutor;

public final class UiTask implements Runnable {
    public final Object expectedTag;
    public final Object view;
    public final Object bitmap;
    public final int mode;

    public UiTask(Object expectedTag, Object view, Object bitmap, int mode) {
        this.mode = mode;
        this.expectedTag = expectedTag;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ImageView image = (ImageView) view;
                Object tag = image.getTag();
                // The view's tag must still equal the item id. A view reused for another item
                // since the download began is left alone, and a null tag never matches.
                if (((String) expectedTag).equals(tag)) {
                    image.setImageBitmap((Bitmap) bitmap);
                }
                return;
            }
            default: {
                EmojiLoader emojiLoader = (EmojiLoader) expectedTag;
                CompatHelper callback = (CompatHelper) view;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) bitmap;
                try {
                    FontRequestEmojiCompatConfig emojiCompat = CompatHelper.createFontConfig(emojiLoader.context);
                    if (emojiCompat == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontRequestMetadataLoader loader = emojiCompat.metadataLoader;
                    // The executor is set under the loader's own lock before load is called.
                    synchronized (loader.lock) {
                        loader.executor = executor;
                    }
                    emojiCompat.metadataLoader.load(new MetadataRepoLoaderCallback(callback, executor));
                } catch (Throwable thrown) {
                    // Any failure, including a missing font provider, is reported to the callback,
                    // and then the executor is shut down.
                    callback.onLoadFailed(thrown);
                    executor.shutdown();
                }
                return;
            }
        }
    }
}

package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

/**
 * Stand-in for the emoji library's font loader: load runs the load on executor, under lock, and
 * reports to the callback.
 */
public class FontRequestMetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    public final Context context;
    public final ProviderInfo provider;

    public FontRequestMetadataLoader(Context context, ProviderInfo provider) {
        this.context = context;
        this.provider = provider;
    }

    public void load(MetadataRepoLoaderCallback callback) {
        synchronized (lock) {
            executor.execute(callback);
        }
    }
}

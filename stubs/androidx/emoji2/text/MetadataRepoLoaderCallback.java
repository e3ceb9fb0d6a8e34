package androidx.emoji2.text;

import support.CompatHelper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the emoji library's load callback: run is the end of the load, which frees the
 * loader's executor; a failed load reaches the helper's onLoadFailed first.
 */
public class MetadataRepoLoaderCallback implements Runnable {
    public final CompatHelper helper;
    public final ThreadPoolExecutor executor;

    public MetadataRepoLoaderCallback(CompatHelper helper, ThreadPoolExecutor executor) {
        this.helper = helper;
        this.executor = executor;
    }

    @Override
    public void run() {
        executor.shutdown();
    }
}

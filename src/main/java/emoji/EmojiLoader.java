package emoji;

import android.content.Context;

import R.UiTask;

import support.CompatHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Loads the emoji font on a one-thread executor of its own, which the load shuts down. */
public final class EmojiLoader {
    public final Context context;

    public EmojiLoader(Context context) {
        // The application context, so a running load keeps no screen alive.
        this.context = context.getApplicationContext();
    }

    public void load() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.execute(new UiTask(this, new CompatHelper(), executor, 1));
    }
}

package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

/**
 * Stand-in for the emoji library's font loader: q runs the load on the executor set in f, under
 * the lock d, and reports to the callback.
 */
public class q_2 {
    public final Object d = new Object();
    public Executor f;
    public final Context context;
    public final ProviderInfo provider;

    public q_2(Context context, ProviderInfo provider) {
        this.context = context;
        this.provider = provider;
    }

    public void q(l_2 callback) {
        synchronized (d) {
            f.execute(callback);
        }
    }
}

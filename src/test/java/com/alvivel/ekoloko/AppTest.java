package com.alvivel.ekoloko;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import R.ApiClient;
import R.ImageCache;
import engine.ImageLoader;
import engine.SoundManager;
import engine.TextureAtlas;
import server.GameServer;

/**
 * Base of the tests that run the app: a fresh stand-in server per test, the app pointed at it
 * through its base_url preference, and the app's process-wide singletons cleared (Robolectric keeps
 * static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start(0);
        ApiClient.instance = null;
        SoundManager.instance = null;
        ImageCache.memoryCache.evictAll();
        TextureAtlas.CACHE.clear();
        ImageLoader.BITMAPS.clear();
        prefs().edit().clear().putString("base_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static android.content.SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("ekoloko", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds: workers post their results to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the screen's visible text views (buttons and fields among them), in order. */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A password field shows its transformation (dots); an empty field its hint.
            CharSequence shown = text.getText();
            if (shown.length() > 0 && text.getTransformationMethod() != null) shown = text.getTransformationMethod().getTransformation(shown, text);
            if (shown.length() == 0) shown = text.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

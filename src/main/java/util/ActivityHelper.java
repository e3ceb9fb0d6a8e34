package util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.ui.listeners.WindowInsetsHelper;

import emoji.EmojiLoader;

public abstract class ActivityHelper {
    /**
     * Runs the screen full screen: content behind the system bars, the bars hidden until a swipe
     * shows them for a moment.
     */
    public static void applyTheme(Activity activity) {
        Window window = activity.getWindow();
        WindowInsetsHelper.disableDecorFit(window);
        WindowInsetsController controller = window.getInsetsController();
        controller.hide(WindowInsets.Type.systemBars());
        WindowInsetsHelper.setSwipeBehavior(controller);
    }

    /** Starts loading the emoji font in the background; a failure is only logged. */
    public static void prepare(Activity activity) {
        new EmojiLoader(activity).load();
    }
}

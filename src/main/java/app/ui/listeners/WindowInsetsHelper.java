/*
 * Static wrappers over two window-inset calls. One stops the window's decor from fitting system
 * windows, so content can draw behind the system bars. The other lets hidden system bars reappear
 * for a while on a swipe.
 */
package app.ui.listeners;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
    public static void disableDecorFit(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void setSwipeBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}

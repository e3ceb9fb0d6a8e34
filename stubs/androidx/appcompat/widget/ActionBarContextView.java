package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * Stand-in for the action-mode bar view (appcompat's own has none of these members): f is its
 * running visibility animation, a shows it as an animation starts, b gives it its final
 * visibility.
 */
public class ActionBarContextView extends FrameLayout {
    public ViewPropertyAnimator f;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public static void a(ActionBarContextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void b(ActionBarContextView view, int visibility) {
        view.setVisibility(visibility);
    }
}

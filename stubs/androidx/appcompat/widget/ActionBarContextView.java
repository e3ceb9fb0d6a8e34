package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * Stand-in for the action-mode bar view (appcompat's own has none of these members):
 * visibilityAnim is its running visibility animation, makeVisible shows it as an animation
 * starts, setFinalVisibility gives it its final visibility.
 */
public class ActionBarContextView extends FrameLayout {
    public ViewPropertyAnimator visibilityAnim;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public static void makeVisible(ActionBarContextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void setFinalVisibility(ActionBarContextView view, int visibility) {
        view.setVisibility(visibility);
    }
}

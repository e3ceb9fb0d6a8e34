/*
 * Animation listener that drives the visibility of an ActionBarContextView. onStart makes the bar
 * visible and clears the canceled flag. onEnd clears the bar's animation reference and applies the
 * stored final visibility. onCancel sets the flag, so the onEnd that follows does nothing.
 */
package app.ui.listeners;

import androidx.appcompat.widget.ActionBarContextView;

import anim.AnimationCallbacks;

public final class ActionModeCallback implements AnimationCallbacks {
    public final Object view;
    public boolean canceled;
    public int visibility;

    @Override
    public void onEnd() {
        // After onCancel, onEnd returns at once and leaves visibilityAnim and the bar's visibility
        // as they are.
        if (canceled) {return;}
        ActionBarContextView actionBar = (ActionBarContextView) view;
        actionBar.visibilityAnim = null;
        ActionBarContextView.setFinalVisibility(actionBar, visibility);
    }

    @Override
    public void onCancel() {
        canceled = true;
    }

    @Override
    public void onStart() {
        ActionBarContextView.makeVisible((ActionBarContextView) view);
        canceled = false;
    }

    public ActionModeCallback(int visibility, boolean canceled, int... values) {
        this.visibility = visibility;
        this.canceled = canceled;
        view = values;
    }

    public ActionModeCallback(ActionBarContextView actionBar) {
        view = actionBar;
        canceled = false;
    }
}

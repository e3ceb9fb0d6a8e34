package compat;

import android.view.View;
import android.widget.AdapterView;

/** Hands a tapped list row's position to the builder's listener. */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final DialogController controller;

    public DialogItemClickListener(DialogParams params, DialogController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.onClickListener.onClick(controller.dialog, position);
        // A single-choice list stays open so the choice can still change.
        if (!params.isSingleChoice) controller.dialog.dismiss();
    }
}

/*
 * Serves two roles, chosen by the constructor. As a dialog builder, it wraps a DialogParams in a
 * themed context and turns it into a ThemedDialog. As a ResultCallback, it reports a score
 * submission on a GameActivity. With the Context constructor, callers fill the fields of the
 * DialogParams held in owner, then call buildDialog and show the result. onSuccess and onError
 * cast owner to GameActivity, and buildDialog casts it to DialogParams, so each works only on an
 * instance built for that role.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.GameActivity;

import compat.ChoiceItemAdapter;
import compat.DialogController;
import compat.DialogItemClickListener;
import compat.DialogParams;
import compat.ThemedDialog;

import input.DialogKeyListener;

import R.ResultCallback;
import R.ScoreResult;

import support.Element;

public final class DialogCallback implements ResultCallback {
    /**
     * Depending on the constructor, owner holds a GameActivity, a DialogParams or an Element
     * array, and each method casts it to the type it needs.
     */
    public final Object owner;
    /**
     * count is the theme resource id for built dialogs, and the number formatted into the
     * score-not-saved text when the GameActivity constructor is used.
     */
    public final int count;

    public DialogCallback(GameActivity owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    public final ThemedDialog buildDialog() {
        DialogParams builder = (DialogParams) owner;
        ThemedDialog dialog = new ThemedDialog(builder.context, count);
        View customView = builder.customTitleView;
        DialogController controller = dialog.controller;
        // A custom title view replaces both the title text and the icon; those two are applied
        // only when no custom view is set.
        if (customView != null) {
            controller.customTitleView = customView;
        } else {
            CharSequence title = builder.title;
            if (title != null) {
                controller.title = title;
                TextView titleView = controller.titleView;
                // The title is kept on the controller and, when the TextView already exists,
                // copied into it as well; the icon and message below follow the same pattern.
                if (titleView != null) {titleView.setText(title);}
            }
            Drawable icon = builder.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView iconView = controller.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = builder.message;
        if (message != null) {
            controller.message = message;
            TextView messageView = controller.messageView;
            if (messageView != null) {messageView.setText(message);}
        }
        CharSequence positive = builder.positiveButtonText;
        if (positive != null) {
            // The negative button gets no listener.
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positive, builder.positiveButtonListener);
        }
        CharSequence negative = builder.negativeButtonText;
        if (negative != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negative, null);
        }
        if (builder.adapter != null) {
            // For a list dialog, the controller's list layout is inflated, and rows use the
            // single-choice layout when isSingleChoice is set, otherwise the plain item layout.
            RecycleListView listView = (RecycleListView) builder.inflater.inflate(controller.listLayout, null);
            int itemLayout = builder.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
            ListAdapter adapter = builder.adapter;
            controller.adapter = adapter == null ? new ChoiceItemAdapter(builder.context, itemLayout, android.R.id.text1, null) : adapter;
            controller.checkedItem = builder.checkedItem;
            if (builder.onClickListener != null) {
                // Item clicks are forwarded through DialogItemClickListener only when the builder
                // has an onClickListener.
                listView.setOnItemClickListener(new DialogItemClickListener(builder, controller));
            }
            if (builder.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = listView;
        }
        View contentView = builder.view;
        if (contentView != null) {
            controller.view = contentView;
            controller.viewSpacingSpecified = false;
        }
        // Every built dialog can be canceled with Back or a touch outside, and its cancel and
        // dismiss listeners are cleared; only a key listener from the builder is attached.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogKeyListener keyListener = builder.onKeyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public DialogCallback(Context context) {
        // The theme is resolved twice. First, from 0 to get resId, which becomes count and so the
        // theme passed to ThemedDialog in buildDialog. Second, from resId, for the wrapper context
        // that the builder reads its strings from.
        int resId = ThemedDialog.resolveDialogTheme(context, 0);
        owner = new DialogParams(new ContextThemeWrapper(context, ThemedDialog.resolveDialogTheme(context, resId)));
        count = resId;
    }

    @Override
    public void onError(String message) {
        GameActivity activity = (GameActivity) owner;
        // Both outcomes clear loading and re-enable the replay button before setting the text, so
        // replay is available whether or not the score was saved.
        activity.loading = false;
        activity.replayButton.setEnabled(true);
        activity.descText.setText(activity.getString(R.string.score_not_saved, count));
    }

    @Override
    public void onSuccess(Object result) {
        ScoreResult scoreResult = (ScoreResult) result;
        GameActivity activity = (GameActivity) owner;
        activity.loading = false;
        activity.replayButton.setEnabled(true);
        // The text is formatted from the ScoreResult's score, coins earned and best score, in that
        // order.
        activity.descText.setText(activity.getString(R.string.score_result,
                scoreResult.score, scoreResult.coinsEarned, scoreResult.bestScore));
    }

    public DialogCallback(int count, Element[] owner) {
        this.count = count;
        this.owner = owner;
    }
}

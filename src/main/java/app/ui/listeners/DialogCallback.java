package app.ui.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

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

/**
 * Owner is a GameActivity, a DialogParams or an Element array depending on the constructor, and
 * count is a display number or a theme id. Each method casts owner, so call it only on a matching
 * instance.
 */
public final class DialogCallback implements ResultCallback {
    public final Object owner;
    public final int count;

    public DialogCallback(GameActivity owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    /**
     * Copies the builder's settings onto a new dialog, using count as its theme. A custom title
     * view replaces both title and icon.
     */
    public final ThemedDialog buildDialog() {
        DialogParams builder;
        ThemedDialog dialog = new ThemedDialog((builder = (DialogParams) owner).context, count);
        View customView = builder.customTitleView;
        DialogController params = dialog.controller;
        if (customView != null) {
            params.customTitleView = customView;
        } else {
            CharSequence title = builder.title;
            if (title != null) {
                // The value is stored even when the view is absent. Only an existing view gets its
                // text updated.
                params.title = title;
                TextView titleView = params.titleView;
                if (titleView != null) {titleView.setText(title);}
            }
            Drawable icon = builder.icon;
            if (icon != null) {
                params.icon = icon;
                ImageView iconView = params.iconView;
                if (iconView != null) {
                    // 0 is View.VISIBLE.
                    iconView.setVisibility(0);
                    params.iconView.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = builder.message;
        if (message != null) {
            params.message = message;
            TextView messageView = params.messageView;
            if (messageView != null) {messageView.setText(message);}
        }
        CharSequence positive = builder.positiveButtonText;
        if (positive != null) {
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The negative
            // button gets no listener.
            params.setButton(-1, positive, builder.positiveButtonListener);
        }
        CharSequence negative = builder.negativeButtonText;
        if (negative != null) {
            params.setButton(-2, negative, null);
        }
        if (builder.adapter != null) {
            int layoutId = params.listLayout;
            RecycleListView listView = (RecycleListView) builder.inflater.inflate(layoutId, null);
            int itemLayout = builder.isSingleChoice ? params.singleChoiceItemLayout : params.listItemLayout;
            Object adapter = builder.adapter;
            params.adapter = adapter == null ? new ChoiceItemAdapter(builder.context, itemLayout, android.R.id.text1, null) : (ListAdapter) adapter;
            params.checkedItem = builder.checkedItem;
            if (builder.onClickListener != null) {
                listView.setOnItemClickListener(new DialogItemClickListener(builder, params));
            }
            if (builder.isSingleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE.
                listView.setChoiceMode(1);
            }
            params.listView = listView;
        }
        View contentView = builder.view;
        if (contentView != null) {
            params.view = contentView;
            params.viewSpacingSpecified = false;
        }
        // Every built dialog can be cancelled, including by touching outside it. Cancel and
        // dismiss listeners are cleared.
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

    /**
     * The theme is resolved from 0 and then again from that result. The first id is kept in count
     * and used as the theme when the dialog is built.
     */
    public DialogCallback(Context context) {
        int resId = ThemedDialog.resolveDialogTheme(context, 0);
        owner = new DialogParams(new ContextThemeWrapper(context, ThemedDialog.resolveDialogTheme(context, resId)));
        count = resId;
    }

    @Override
    public void onError(String message) {
        GameActivity activity = (GameActivity) owner;
        activity.loading = false;
        activity.backButton.setEnabled(true);
        activity.descText.setText(activity.getString(2131558458, Integer.valueOf(count)));
    }

    @Override
    public void onSuccess(Object result) {
        Object[] values = new Object[3];
        ScoreResult scoreResult = (ScoreResult) result;
        GameActivity activity = (GameActivity) owner;
        activity.loading = false;
        activity.backButton.setEnabled(true);
        TextView view = activity.descText;
        // Format argument order is subtype, type, count.
        values[0] = scoreResult.subtype;
        values[1] = scoreResult.type;
        values[2] = scoreResult.count;
        view.setText(activity.getString(2131558459, values));
    }

    public DialogCallback(int count, Element[] owner) {
        this.count = count;
        this.owner = owner;
    }
}

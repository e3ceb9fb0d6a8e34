package compat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import input.DialogKeyListener;

/** What a dialog is built from; DialogCallback.buildDialog copies it onto a ThemedDialog. */
public final class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    /** A list dialog when set; onClickListener then hears the tapped position. */
    public ListAdapter adapter;
    public boolean isSingleChoice;
    public int checkedItem = -1;
    public DialogInterface.OnClickListener onClickListener;
    public View view;
    public DialogKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
}

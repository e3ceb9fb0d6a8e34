package compat;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.ekoloko.R;

/**
 * Holds a ThemedDialog's parts until the dialog is created, then puts them into it. The view
 * fields stay null until then, so a part set earlier is only stored.
 */
public final class DialogController {
    public final ThemedDialog dialog;
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public int listLayout = R.layout.dialog_list;
    public int singleChoiceItemLayout = android.R.layout.simple_list_item_single_choice;
    public int listItemLayout = android.R.layout.simple_list_item_1;
    public ListAdapter adapter;
    public int checkedItem = -1;
    public ListView listView;
    public View view;
    public boolean viewSpacingSpecified;

    public DialogController(ThemedDialog dialog) {
        this.dialog = dialog;
    }

    /** which is DialogInterface.BUTTON_POSITIVE, NEGATIVE or NEUTRAL; a null listener only closes. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(which, text, listener);
    }

    /** Called as the dialog is created. A list takes the place of a custom view. */
    public void install() {
        if (customTitleView != null) {
            dialog.setCustomTitle(customTitleView);
        } else {
            dialog.setTitle(title);
            if (icon != null) dialog.setIcon(icon);
        }
        if (message != null) dialog.setMessage(message);
        if (listView != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) listView.setItemChecked(checkedItem, true);
            dialog.setView(listView);
        } else if (view != null) {
            dialog.setView(view);
        }
    }
}

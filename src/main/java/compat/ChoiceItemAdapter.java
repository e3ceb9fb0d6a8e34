package compat;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A list dialog's rows: each item's text in textViewId of the row layout. */
public final class ChoiceItemAdapter extends ArrayAdapter<CharSequence> {
    public ChoiceItemAdapter(Context context, int layout, int textViewId, CharSequence[] items) {
        super(context, layout, textViewId, items);
    }
}

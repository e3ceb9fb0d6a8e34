package app.ui.listeners;

import R.StoreItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvivel.ekoloko.ui.StoreActivity;

import java.util.ArrayList;

/**
 * Raw list holding StoreItem objects. Any other element type fails the casts below.
 */
public final class StoreItemAdapter extends BaseAdapter {
    public final ArrayList items = new ArrayList<>();
    public final LayoutInflater inflater;
    public final StoreActivity activity;

    /**
     * Binding goes through activity. Context is used only for the inflater.
     */
    public StoreItemAdapter(StoreActivity activity, StoreActivity context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (StoreItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the store item's id.
        return ((StoreItem) items.get(position)).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are reused when supplied. New ones get parent layout params but are not
            // attached.
            convertView = inflater.inflate(2131427364, parent, false);
        }
        StoreItem item = (StoreItem) items.get(position);
        ActionModeCallback[] tabs = StoreActivity.TABS;
        activity.bindItemView(convertView, item);
        return convertView;
    }
}

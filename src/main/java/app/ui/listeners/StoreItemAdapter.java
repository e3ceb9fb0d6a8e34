/*
 * List adapter backed by the public, mutable items list, which it reads on each call. Row binding
 * is delegated to StoreActivity.bindItemView, the same method the purchase dialog uses, so list
 * rows and the dialog show an item the same way.
 */
package app.ui.listeners;

import R.StoreItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.StoreActivity;

import java.util.ArrayList;

public final class StoreItemAdapter extends BaseAdapter {
    public final ArrayList<StoreItem> items = new ArrayList<>();
    public final LayoutInflater inflater;
    public final StoreActivity activity;

    public StoreItemAdapter(StoreActivity activity, StoreActivity context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The store item's id serves as the row id, widened to long.
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are only rebound. New rows are inflated with attachToRoot false, since the
        // list attaches them itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store, parent, false);
        }
        activity.bindItemView(convertView, items.get(position));
        return convertView;
    }
}

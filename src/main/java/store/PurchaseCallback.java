package store;

import android.widget.Toast;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.StoreActivity;

import R.ResultCallback;
import R.StoreItem;

/**
 * Ends a purchase started from the item dialog: either way purchasing is cleared, so items can be
 * tapped again.
 */
public final class PurchaseCallback implements ResultCallback {
    public final StoreActivity activity;
    public final StoreItem item;

    public PurchaseCallback(StoreActivity activity, StoreItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onSuccess(Object result) {
        activity.purchasing = false;
        Toast.makeText(activity, activity.getString(R.string.purchased, item.name), Toast.LENGTH_SHORT).show();
        activity.refreshItems();
    }

    @Override
    public void onError(String message) {
        activity.purchasing = false;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Opens a dialog when a store row is tapped, showing the item's row view and either a Buy button
 * or the reason it cannot be bought. Taps are ignored while a purchase is running, or when the
 * selected tab's entry in StoreActivity.TABS has canceled set. The Buy button hands the item to
 * DialogClickListener in mode 1, which starts the purchase.
 */
package app.ui.listeners;

import R.PlayerProfile;
import R.StoreItem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.StoreActivity;

import compat.DialogParams;

public final class StoreItemClickListener implements AdapterView.OnItemClickListener {
    public final StoreActivity activity;

    public StoreItemClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The item is fetched before the guards run, so position must be valid in the adapter's
        // list even when the tap is then ignored.
        StoreItem item = activity.adapter.items.get(position);
        if (activity.purchasing) {return;}
        PlayerProfile profile = (PlayerProfile) activity.api.user;
        if (StoreActivity.TABS[activity.selectedTab].canceled) {return;}
        LayoutInflater inflater = LayoutInflater.from(activity);
        boolean canAfford = false;
        // A separate row view is inflated for the dialog, with its background cleared, and bound
        // through the same bindItemView as the list.
        View itemView = inflater.inflate(R.layout.item_store, null, false);
        itemView.setBackground(null);
        activity.bindItemView(itemView, item);
        DialogCallback dialog = new DialogCallback(activity);
        String title = activity.getString(R.string.item_title, item.name);
        DialogParams builder = (DialogParams) dialog.owner;
        builder.title = title;
        builder.view = itemView;
        builder.negativeButtonText = builder.context.getText(android.R.string.cancel);
        int price = item.price;
        // With no profile, canAfford stays false.
        if (profile != null && profile.coins >= price) {
            canAfford = true;
        }
        // The checks run in priority order, so only one message shows: level first, then premium,
        // then coins. For example, a level-3 player with enough coins who taps a level-5 item sees
        // the level message and no Buy button.
        levelCheck:
        {
            // The level check needs a profile; without one it is skipped, and the premium and coin
            // checks follow.
            if (profile != null) {
                int level = profile.level;
                int requiredLevel = item.requiredLevel;
                if (level < requiredLevel) {
                    builder.message = activity.getString(R.string.needs_level, requiredLevel);
                    break levelCheck;
                }
            }
            // A premium-only item is blocked for any profile without premium, and also when no
            // profile is loaded.
            if (!item.availableToAll && (profile == null || !profile.premium)) {
                builder.message = builder.context.getText(R.string.premium_only);
            } else if (!canAfford) {
                builder.message = builder.context.getText(R.string.not_enough_coins);
            } else {
                // Only when every check passes does the dialog get a positive button; otherwise it
                // offers Cancel alone.
                String buyText = activity.getString(R.string.buy_for_coins, price);
                DialogClickListener listener = new DialogClickListener(activity, item, 1);
                builder.positiveButtonText = buyText;
                builder.positiveButtonListener = listener;
            }
        }
        dialog.buildDialog().show();
    }
}

/*
 * Switches the store to the tab fixed at construction. The index is stored as selectedTab before
 * refreshTabs and then refreshItems run, so both see the new tab.
 */
package app.ui.listeners;

import android.view.View;

import com.alvivel.ekoloko.ui.StoreActivity;

public final class StoreTabClickListener implements View.OnClickListener {
    public final int tabIndex;
    public final StoreActivity activity;

    public StoreTabClickListener(StoreActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public final void onClick(View view) {
        activity.selectedTab = tabIndex;
        activity.refreshTabs();
        activity.refreshItems();
    }
}

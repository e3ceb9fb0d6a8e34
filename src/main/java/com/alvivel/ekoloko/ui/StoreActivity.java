package com.alvivel.ekoloko.ui;

import callbacks.ApiCallback;

import util.ActivityHelper;

import tasks.ApiTask;

import R.ApiClient;
import R.ImageCache;
import R.RequestTask;
import R.StoreItem;

import app.ui.listeners.ActionModeCallback;
import app.ui.listeners.ActivityClickListener;
import app.ui.listeners.StoreItemAdapter;
import app.ui.listeners.StoreItemClickListener;
import app.ui.listeners.StoreTabClickListener;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.ekoloko.R;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/** Store – category tabs over the item list; tapping an item opens its dialog. */
public final class StoreActivity extends BaseActivity {

    /**
     * One entry per tab: its title string as visibility, browse-only as canceled (its items open
     * no dialog), and the item categories it lists as values.
     */
    public static final ActionModeCallback[] TABS = {
            new ActionModeCallback(R.string.tab_clothes, false, 1, 2),
            new ActionModeCallback(R.string.tab_home, false, 3),
            new ActionModeCallback(R.string.tab_collectibles, true, 4),
    };

    public ApiClient api;
    public StoreItemAdapter adapter;
    public LinearLayout tabRow;
    public int selectedTab;
    public boolean purchasing;
    /** Every item the server listed; the adapter holds the selected tab's share. */
    public final ArrayList<StoreItem> items = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        ActivityHelper.applyTheme(this);
        api = ApiClient.getInstance(this);

        adapter = new StoreItemAdapter(this, this);
        ListView list = findViewById(R.id.storeList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new StoreItemClickListener(this));
        findViewById(R.id.storeBack).setOnClickListener(new ActivityClickListener(this, 2));

        tabRow = findViewById(R.id.storeTabs);
        for (int i = 0; i < TABS.length; i++) {
            Button tab = new Button(this);
            tab.setText(TABS[i].visibility);
            tab.setBackgroundResource(R.drawable.tab_bg);
            tab.setOnClickListener(new StoreTabClickListener(this, i));
            tabRow.addView(tab);
        }
        refreshTabs();
        ((ExecutorService) api.executor).execute(new ApiTask(api, 3, new ApiCallback(7, this)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityHelper.applyTheme(this);
    }

    public final void refreshTabs() {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setSelected(i == selectedTab);
        }
    }

    public final void refreshItems() {
        int[] categories = (int[]) TABS[selectedTab].view;
        adapter.items.clear();
        for (StoreItem item : items) {
            if (ApiClient.contains(categories, item.category)) adapter.items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the item's name, price and image. The image comes from the memory cache, else it is
     * loaded in the background; the item id as the view's tag keeps a late image off a view that
     * was rebound to another item meanwhile.
     */
    public final void bindItemView(View view, StoreItem item) {
        ((TextView) view.findViewById(R.id.storeItemName)).setText(item.name);
        ((TextView) view.findViewById(R.id.storeItemPrice)).setText(getString(R.string.price_fmt, item.price));
        ImageView image = view.findViewById(R.id.storeItemImage);
        String key = String.valueOf(item.id);
        image.setTag(key);
        Bitmap cached = ImageCache.memoryCache.get(key);
        image.setImageBitmap(cached);
        if (cached == null) {
            ImageCache.downloadExecutor.execute(new RequestTask(this, key, (String) api.baseUrl, image, 1));
        }
    }
}

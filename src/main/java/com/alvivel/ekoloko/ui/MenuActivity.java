/*
 * Builds the lobby: the profile header, the coin and gem icons, the logout and options buttons,
 * and one card per Games.ALL entry, each tagged with its entry. Each onResume queues an ApiTask
 * whose result goes to ApiCallback(6) for this activity. bindProfile then fills the header and
 * each card's best score from a PlayerProfile.
 */
package com.alvivel.ekoloko.ui;

import callbacks.ApiCallback;

import util.ActivityHelper;

import tasks.ApiTask;

import R.ApiClient;
import R.PlayerProfile;

import engine.ImageLoader;

import app.ui.listeners.MenuClickListener;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.game.Games;

import base.BaseActivity;

import java.util.concurrent.ExecutorService;

/** Main lobby – profile header and card-based game list. */
public final class MenuActivity extends BaseActivity {

    public TextView nameText;
    public TextView coinsText;
    public TextView gemsText;
    public TextView levelText;
    public LinearLayout gameList;
    public ApiClient api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ActivityHelper.applyTheme(this);
        api = ApiClient.getInstance(this);

        gameList = findViewById(R.id.gameList);
        nameText = findViewById(R.id.playerName);
        coinsText = findViewById(R.id.coinsText);
        gemsText = findViewById(R.id.gemsText);
        levelText = findViewById(R.id.levelText);

        ActivityHelper.prepare(this);

        // If an icon fails to load, its ImageView keeps whatever image the layout gives it.
        Bitmap coinIcon = ImageLoader.loadBitmap(this, "icon_coin.png");
        if (coinIcon != null) {
            ((ImageView) findViewById(R.id.coinIcon)).setImageBitmap(coinIcon);
        }
        Bitmap gemIcon = ImageLoader.loadBitmap(this, "icon_rubby.png");
        if (gemIcon != null) {
            ((ImageView) findViewById(R.id.gemIcon)).setImageBitmap(gemIcon);
        }

        findViewById(R.id.logoutButton).setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.optionsButton).setOnClickListener(new MenuClickListener(this, 0));

        // Removes any children the layout declares, so the list holds only the generated cards.
        gameList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Games.Entry entry : Games.ALL) {
            // Inflating against gameList without attaching gives the card its layout params;
            // addView below attaches it.
            View card = inflater.inflate(R.layout.item_game_card, gameList, false);
            ((TextView) card.findViewById(R.id.gameCardTitle)).setText(entry.titleRes);
            ((TextView) card.findViewById(R.id.gameCardDesc)).setText(entry.descRes);
            ImageView thumb = card.findViewById(R.id.gameCardThumb);
            Bitmap thumbBitmap = ImageLoader.loadBitmap(this, entry.thumbAsset);
            if (thumbBitmap != null) {
                thumb.setImageBitmap(thumbBitmap);
            }
            // The entry tag is how bindProfile later finds which game a card shows.
            card.setTag(entry);
            card.setOnClickListener(new MenuClickListener(this, 2));
            gameList.addView(card);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The profile is fetched again on every resume, not only once in onCreate.
        ActivityHelper.applyTheme(this);
        ((ExecutorService) api.executor).execute(new ApiTask(api, 1, new ApiCallback(6, this)));
    }

    /**
     * Writes to views, so it must be called on the main thread, and only after onCreate has set
     * the fields.
     */
    public static void bindProfile(MenuActivity activity, PlayerProfile profile) {
        activity.nameText.setText(activity.getString(R.string.welcome_player, profile.name));
        activity.coinsText.setText(String.valueOf(profile.coins));
        activity.gemsText.setText(String.valueOf(profile.gems));
        activity.levelText.setText(activity.getString(R.string.level_fmt, profile.level));
        for (int i = 0; i < activity.gameList.getChildCount(); i++) {
            View card = activity.gameList.getChildAt(i);
            Object tag = card.getTag();
            // Children with no Games.Entry tag are skipped, leaving their text untouched.
            if (tag instanceof Games.Entry) {
                Games.Entry entry = (Games.Entry) tag;
                ((TextView) card.findViewById(R.id.gameCardBest))
                        .setText(activity.getString(R.string.best_score_fmt, profile.bestScore(entry.id)));
            }
        }
    }
}

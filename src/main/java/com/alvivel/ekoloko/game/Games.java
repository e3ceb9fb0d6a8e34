/*
 * Maps numeric game ids to display metadata and to new scene instances. Both lookups treat any
 * unknown id as the coin race, id 1.
 */
package com.alvivel.ekoloko.game;

import com.alvivel.ekoloko.R;

import engine.Scene;

/** Central registry of playable games. */
public final class Games {

    public static final class Entry {

        public final int id;
        public final int titleRes;
        public final int descRes;
        /** Thumbnail asset under assets/ (e.g. "games_coin_rush.png"). */
        public final String thumbAsset;

        public Entry(int id, int titleRes, int descRes, String thumbAsset) {
            this.id = id;
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.thumbAsset = thumbAsset;
        }
    }

    /**
     * Entries are looked up by id, not by array position. The first entry also serves as the
     * fallback in byId.
     */
    public static final Entry[] ALL = {
            new Entry(1, R.string.game_coin_rush, R.string.game_coin_rush_desc,
                    "games_coin_rush.png"),
            new Entry(2, R.string.game_recycle_arrow, R.string.game_recycle_arrow_desc,
                    "archery.png"),
            new Entry(3, R.string.game_whack_attack, R.string.game_whack_attack_desc,
                    "robotsmack.png"),
            new Entry(4, R.string.game_gift_stack, R.string.game_gift_stack_desc,
                    "giftstack.png"),
    };

    private Games() {
    }

    /**
     * A linear scan over the four entries. Any id not listed returns the first entry instead of
     * null.
     */
    public static Entry byId(int id) {
        for (Entry e : ALL) {
            if (e.id == id) {
                return e;
            }
        }
        return ALL[0];
    }

    /** Creates the scene for the given game id. */
    public static Scene createScene(int gameId) {
        // Each call builds a fresh scene that has not been loaded. Ids 1 and any unlisted value
        // give the coin race.
        switch (gameId) {
            case 2:
                return new RecyclingArrowsScene();
            case 3:
                return new WhackAttackScene();
            case 4:
                return new GiftStackScene();
            case 1:
            default:
                return new CoinsRaceScene();
        }
    }
}

/*
 * Builds a player record from a JSON object whose fields sit under numbered string keys, and
 * answers lookups against the lists it fills. The static factory reads values with the org.json
 * opt getters, so a missing or unconvertible key leaves a default instead of throwing: 1 for
 * gender and level, empty text for token and name, and 0 for the other numbers. Nested objects and
 * arrays are wrapped in PlayerStats, ShopInfo and Inventory. bestScore and ownedCount then scan
 * the games and inventory lists from the start.
 */
package R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerProfile {

    public String token = "";
    public String name = "";
    public int gender = 1;
    public int level = 1;
    public int coins;
    public int gems;
    public int rangerLevel;
    public int pioneerPoints;
    public int seniorityLevel;
    public boolean premium;

    public PlayerStats skintone;
    public PlayerStats hair;

    /**
     * The three lists are final and created empty, so a profile whose JSON has no array keys still
     * answers 0 from the lookups rather than failing on null.
     */
    public final List<PlayerStats> worn = new ArrayList<>();
    public final List<ShopInfo> games = new ArrayList<>();
    public final List<Inventory> inventory = new ArrayList<>();

    public static PlayerProfile from(JSONObject o) {
        PlayerProfile p = new PlayerProfile();
        p.token = o.optString("17", "");
        p.name = o.optString("1", "");
        p.gender = o.optInt("2", 1);
        p.level = o.optInt("9", 1);

        p.coins = o.optInt("12");
        p.gems = o.optInt("15");
        p.rangerLevel = o.optInt("6");
        p.pioneerPoints = o.optInt("7");
        p.seniorityLevel = o.optInt("8");
        // Any non-zero number counts as premium, and a missing key reads as 0, so it counts as not
        // premium.
        p.premium = o.optInt("13") != 0;

        JSONObject hairObj = o.optJSONObject("5");
        // hair and skintone stay null when the key is absent or holds something other than an
        // object, so readers must check for null.
        if (hairObj != null) p.hair = new PlayerStats(hairObj);

        JSONObject skinObj = o.optJSONObject("3");
        if (skinObj != null) p.skintone = new PlayerStats(skinObj);

        JSONArray wornArr = o.optJSONArray("11");
        if (wornArr != null) {
            for (int i = 0; i < wornArr.length(); i++) {
                JSONObject wo = wornArr.optJSONObject(i);
                // Array slots that are not JSON objects are skipped, so a list can be shorter than
                // its source array; for example [ {..}, 5, {..} ] yields two entries.
                if (wo != null) p.worn.add(new PlayerStats(wo));
            }
        }

        JSONArray gamesArr = o.optJSONArray("10");
        if (gamesArr != null) {
            for (int i = 0; i < gamesArr.length(); i++) {
                JSONObject game = gamesArr.optJSONObject(i);
                if (game != null) p.games.add(new ShopInfo(game));
            }
        }

        JSONArray wearArr = o.optJSONArray("14");
        if (wearArr != null) {
            for (int i = 0; i < wearArr.length(); i++) {
                JSONObject wa = wearArr.optJSONObject(i);
                if (wa != null) p.inventory.add(new Inventory(wa));
            }
        }

        return p;
    }

    /** Best score stored for the given game, or 0 if there is none. */
    public int bestScore(int gameId) {
        // Returns the first matching game's best score. Later entries with the same game id are ignored.
        for (ShopInfo game : games) if (game.id == gameId) return game.bestScore;
        return 0;
    }

    /** Quantity held in the given inventory category, or 0 if there is none. */
    public int ownedCount(int category) {
        // As in bestScore, the first entry whose category matches wins, and a category with no
        // entry gives 0.
        for (Inventory inv : inventory) if (inv.category == category) return inv.quantity;
        return 0;
    }
}

package R;

import org.json.JSONObject;

public final class ShopInfo {
    public final int id;
    public final int bestScore;

    /**
     * Absent id or best score keys read as 0 through optInt.
     */
    public ShopInfo(JSONObject o) {
        this.id = o.optInt("0");
        o.optString("1", "");
        o.optBoolean("2", false);
        this.bestScore = o.optInt("3");
        o.optBoolean("4", false);
        o.optBoolean("5", true);
        o.optInt("6");
    }
}

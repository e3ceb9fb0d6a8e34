package R;

import org.json.JSONObject;

public final class ShopInfo {
    public final int id;
    public final int type;

    /**
     * Absent id or type keys read as 0 through optInt.
     */
    public ShopInfo(JSONObject o) {
        this.id = o.optInt("0");
        o.optString("1", "");
        o.optBoolean("2", false);
        this.type = o.optInt("3");
        o.optBoolean("4", false);
        o.optBoolean("5", true);
        o.optInt("6");
    }
}

package R;

import org.json.JSONObject;

public final class Reward {
    public final int rarity;
    public final int level;

    /**
     * Absent or non-numeric keys leave level and rarity at 0.
     */
    public Reward(JSONObject o) {
        o.optInt("1");
        o.optInt("2");
        this.level = o.optInt("12");
        this.rarity = o.optInt("15");
    }
}

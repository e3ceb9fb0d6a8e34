package R;

import org.json.JSONObject;

public final class Reward {
    public final int gems;
    public final int coins;

    /**
     * Absent or non-numeric keys leave coins and gems at 0.
     */
    public Reward(JSONObject o) {
        o.optInt("1");
        o.optInt("2");
        this.coins = o.optInt("12");
        this.gems = o.optInt("15");
    }
}

package R;

import org.json.JSONObject;

public final class ScoreResult {
    public final int type;
    public final int subtype;
    public final int count;
    public final int level;
    public final int rarity;

    /**
     * Each field mirrors a numbered JSON key; an absent key reads as 0.
     */
    public ScoreResult(JSONObject o) {
        this.type = o.optInt("1");
        this.subtype = o.optInt("2");
        this.count = o.optInt("3");
        this.level = o.optInt("12");
        this.rarity = o.optInt("15");
    }
}

/*
 * Reads a score response: coins earned from key "1", score from "2", best score from "3", and the
 * new coin and gem totals from "12" and "15". Each is 0 when absent.
 */
package R;

import org.json.JSONObject;

public final class ScoreResult {
    public final int coinsEarned;
    public final int score;
    public final int bestScore;
    public final int coins;
    public final int gems;

    public ScoreResult(JSONObject o) {
        this.coinsEarned = o.optInt("1");
        this.score = o.optInt("2");
        this.bestScore = o.optInt("3");
        this.coins = o.optInt("12");
        this.gems = o.optInt("15");
    }
}

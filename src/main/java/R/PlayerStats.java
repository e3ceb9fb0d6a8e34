/*
 * Reads integer keys from a JSON object through optInt and stores none of them.
 */
package R;

import org.json.JSONObject;

public final class PlayerStats {
    public PlayerStats(JSONObject o) {
        o.optInt("0");
        o.optInt("2");
        o.optInt("5");
        o.optInt("6");
    }
}

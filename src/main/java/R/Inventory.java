/*
 * Reads an inventory entry from a JSON object: id from key "0", category from "2" defaulting to 1,
 * and quantity from "3". optInt gives 0 for absent keys.
 */
package R;

import org.json.JSONObject;

public final class Inventory {
    public final int id;
    public final int category;
    public final int quantity;

    public Inventory(JSONObject o) {
        this.id = o.optInt("0");
        JSONObject meta = o.optJSONObject("1");
        if (meta != null) {
            meta.optInt("0");
            meta.optInt("2");
            meta.optInt("5");
            meta.optInt("6");
        }
        this.category = o.optInt("2", 1);
        this.quantity = o.optInt("3");
        o.optInt("5");
    }
}

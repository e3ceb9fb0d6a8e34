/*
 * Reads one store entry from a JSON object into immutable fields. Category and subcategory come
 * from the nested object under key "1" when it is present. Without that object, category falls
 * back to the top-level key "5" and subcategory to 0.
 */
package R;

import org.json.JSONObject;

public final class StoreItem {

    public final int id;
    public final int category;
    public final int subcategory;
    public final int price;
    public final boolean availableToAll;
    public final String name;
    public final String description;
    public final int requiredLevel;

    public StoreItem(JSONObject json) {
        this.id = json.optInt("0");
        final JSONObject shopInfo = json.optJSONObject("1");
        this.category = shopInfo != null ? shopInfo.optInt("2") : json.optInt("5");
        this.subcategory = shopInfo != null ? shopInfo.optInt("5") : 0;
        // Key "6" of the nested object is read but not kept.
        if (shopInfo != null) {shopInfo.optInt("6");}
        this.price = json.optInt("3");
        // A missing key defaults to true, so an item is open to everyone unless the JSON says
        // otherwise; requiredLevel likewise defaults to 1.
        this.availableToAll = json.optBoolean("4", true);
        this.name = json.optString("6", "");
        this.description = json.optString("7", "");
        this.requiredLevel = json.optInt("9", 1);
    }
}

package tasks;

import android.util.Log;

import R.ApiClient;
import R.PlayerProfile;
import R.ResultCallback;
import R.Reward;

import org.json.JSONObject;

/**
 * Sends one id to the server. Kind 1 starts a session of game id and posts the session id; kind 2
 * buys item id, copies the new coin and gem totals into the cached profile and posts the Reward.
 */
public final class IdRequestTask implements Runnable {
    public final ApiClient api;
    public final int id;
    public final ResultCallback callback;
    public final int kind;

    public IdRequestTask(ApiClient api, int id, ResultCallback callback, int kind) {
        this.api = api;
        this.id = id;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            JSONObject response = kind == 1
                    ? api.request("POST", "/mobile/game/start", new JSONObject().put("gameId", id), (String) api.token)
                    : api.request("POST", "/mobile/store/buy", new JSONObject().put("itemId", id), (String) api.token);
            int status = response.optInt("0", -1);
            if (status != 0) {
                api.postError(callback, ApiClient.errorMessage(status));
            } else if (kind == 1) {
                api.postResult(callback, response.getLong("1"));
            } else {
                // Coins come from key "12" and gems from key "15", as in a score reply.
                Reward reward = new Reward(response);
                PlayerProfile user = (PlayerProfile) api.user;
                if (user != null) {
                    user.coins = reward.coins;
                    user.gems = reward.gems;
                }
                api.postResult(callback, reward);
            }
        } catch (Exception ex) {
            Log.w("Api", "request failed", ex);
            api.postError(callback, "לא ניתן להתחבר לשרת");
        }
    }
}

/*
 * Submits a game score for a session using the client's token. On success it copies the returned
 * coin and gem totals into the cached user and posts the parsed result; failures go to postError.
 */
package R;

import app.ui.listeners.DialogCallback;

import org.json.JSONObject;

public final class ScoreTask implements Runnable {
    public final ApiClient api;
    public final long sessionId;
    public final int score;
    public final DialogCallback callback;

    public ScoreTask(ApiClient api, long sessionId, int score, DialogCallback callback) {
        this.api = api;
        this.sessionId = sessionId;
        this.score = score;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            JSONObject response = api.request("POST", "/mobile/game/score",
                    new JSONObject().put("sessionId", this.sessionId).put("score", this.score), (String) api.token);
            // A status other than 0, including a missing one read as -1, becomes the matching
            // errorMessage text.
            if (response.optInt("0", -1) != 0) {
                api.postError(this.callback, ApiClient.errorMessage(response.optInt("0", -1)));
            } else {
                ScoreResult result = new ScoreResult(response);
                PlayerProfile user = (PlayerProfile) api.user;
                if (user != null) {
                    // The new coin and gem totals replace the cached ones. After logout user is
                    // null and only the result is posted.
                    user.coins = result.coins;
                    user.gems = result.gems;
                }
                api.postResult(this.callback, result);
            }
        } catch (Exception e) {
            // Network and JSON failures get one fixed message instead of a status-based one.
            api.postError(this.callback, "לא ניתן לשמור את התוצאה");
        }
    }
}

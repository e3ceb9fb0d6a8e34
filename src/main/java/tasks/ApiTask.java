package tasks;

import android.util.Log;

import R.ApiClient;
import R.PlayerProfile;
import R.ResultCallback;
import R.StoreItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable whose fields change meaning with kind. Kind 1 fetches the profile and kind 3 the store
 * list: target is the ApiClient, arg the ResultCallback. Kind 2 tells the server of a logout:
 * target is the ApiClient, arg the token held before it was dropped. Kinds 4 and 5 run on the
 * main thread: target is the ResultCallback, arg the result or the error message.
 */
public final class ApiTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public ApiTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            case 3: {
                ApiClient client = (ApiClient) target;
                ResultCallback callback = (ResultCallback) arg;
                try {
                    JSONObject response = client.request("GET", kind == 1 ? "/mobile/profile" : "/mobile/store",
                            null, (String) client.token);
                    int status = response.optInt("0", -1);
                    if (status != 0) {
                        client.postError(callback, ApiClient.errorMessage(status));
                    } else if (kind == 1) {
                        // The user is replaced before the result is posted, as login does.
                        PlayerProfile user = PlayerProfile.from(response);
                        client.user = user;
                        client.postResult(callback, user);
                    } else {
                        // Entries that are not objects are skipped.
                        JSONArray list = response.optJSONArray("1");
                        ArrayList<StoreItem> items = new ArrayList<>();
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) items.add(new StoreItem(item));
                        }
                        client.postResult(callback, items);
                    }
                } catch (Exception ex) {
                    Log.w("Api", "request failed", ex);
                    client.postError(callback, "לא ניתן להתחבר לשרת");
                }
                return;
            }
            case 2: {
                // Local state is already cleared; a failed call only leaves the token alive on
                // the server.
                try {
                    ((ApiClient) target).request("POST", "/mobile/logout", null, (String) arg);
                } catch (Exception ex) {
                    Log.w("Api", "logout failed", ex);
                }
                return;
            }
            case 4:
                ((ResultCallback) target).onSuccess(arg);
                return;
            default:
                ((ResultCallback) target).onError((String) arg);
        }
    }
}

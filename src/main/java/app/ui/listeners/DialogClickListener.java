/*
 * Handles the positive button of two dialogs, chosen by mode. Mode 0 saves a server address typed
 * into an EditText on a LoginActivity. Any other value starts a purchase of a StoreItem from a
 * StoreActivity. data must be the EditText for mode 0 and the StoreItem otherwise, since each
 * branch casts it.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.alvivel.ekoloko.ui.LoginActivity;
import com.alvivel.ekoloko.ui.StoreActivity;

import base.BaseActivity;

import R.ApiClient;
import R.StoreItem;

import store.PurchaseCallback;

import tasks.IdRequestTask;

import java.util.concurrent.ExecutorService;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity target;
    public final Object data;

    public DialogClickListener(BaseActivity target, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                LoginActivity activity = (LoginActivity) target;
                String url = ((EditText) data).getText().toString().trim();
                if (!url.isEmpty()) {
                    ApiClient apiClient = activity.api;
                    String trimmed = url;
                    while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
                    apiClient.baseUrl = trimmed;
                    ((SharedPreferences) apiClient.prefs).edit().putString("base_url", trimmed).apply();
                    // Shows the text as entered, before slashes are stripped.
                    Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                StoreActivity activity = (StoreActivity) target;
                // purchasing is set before the request is queued, and StoreItemClickListener
                // ignores item taps while it is true, so no second purchase dialog opens
                // meanwhile.
                activity.purchasing = true;
                ApiClient api = activity.api;
                StoreItem item = (StoreItem) data;
                ((ExecutorService) api.executor).execute(new IdRequestTask(api, item.id, new PurchaseCallback(activity, item), 2));
            }
        }
    }
}

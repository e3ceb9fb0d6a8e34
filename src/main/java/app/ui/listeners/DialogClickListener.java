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

/**
 * Mode 0 expects a LoginActivity with an EditText as data. Any other mode expects a StoreActivity
 * with a StoreItem.
 */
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
        Object data = this.data;
        BaseActivity target = this.target;
        switch (mode) {
            case 0: {
                int defaultValue = LoginActivity.DEFAULT_VALUE;
                LoginActivity activity = (LoginActivity) target;
                activity.getClass();
                String url = ((EditText) data).getText().toString().trim();
                // Blank input leaves the current base URL unchanged.
                if (!url.isEmpty()) {
                    ApiClient apiClient = activity.session;
                    apiClient.getClass();
                    String trimmed;
                    for (trimmed = url.trim(); trimmed.endsWith("/"); trimmed = trimmed.substring(0, trimmed.length() - 1)) {}
                    apiClient.baseUrl = trimmed;
                    ((SharedPreferences) apiClient.prefs).edit().putString("base_url", trimmed).apply();
                    // Shows the text as entered, before slashes are stripped. 0 is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(activity, url, 0).show();
                }
                break;
            }
            default: {
                StoreActivity activity = (StoreActivity) target;
                // Set before the request so StoreItemClickListener ignores item clicks while a
                // purchase is running.
                activity.purchasing = true;
                ApiClient session = activity.session;
                StoreItem item = (StoreItem) data;
                PurchaseCallback callback = new PurchaseCallback(activity, item);
                session.getClass();
                IdRequestTask task = new IdRequestTask(session, item.id, callback, 2);
                ((ExecutorService) session.executor).execute(task);
            }
        }
    }
}

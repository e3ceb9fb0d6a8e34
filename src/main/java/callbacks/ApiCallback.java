package callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.GameActivity;
import com.alvivel.ekoloko.ui.MenuActivity;
import com.alvivel.ekoloko.ui.StoreActivity;

import R.PlayerProfile;
import R.ResultCallback;
import R.StoreItem;

import java.util.List;

/**
 * Mode 5 keeps a started game session's id in its GameActivity, mode 6 shows a fetched profile on
 * its MenuActivity, and any other mode hands the loaded store items to its StoreActivity. Errors
 * are shown as a toast on the target.
 */
public final class ApiCallback implements ResultCallback {
    public final int mode;
    public final Object target;

    public ApiCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
        switch (mode) {
            case 5:
                ((GameActivity) target).sessionId = (Long) result;
                break;
            case 6:
                MenuActivity.bindProfile((MenuActivity) target, (PlayerProfile) result);
                break;
            default:
                StoreActivity activity = (StoreActivity) target;
                activity.items.clear();
                activity.items.addAll((List<StoreItem>) result);
                activity.refreshItems();
        }
    }

    @Override
    public void onError(String message) {
        Activity activity = (Activity) target;
        String text = mode == 5 ? activity.getString(R.string.session_failed, message) : message;
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}

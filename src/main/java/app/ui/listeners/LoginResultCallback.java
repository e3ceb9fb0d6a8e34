/*
 * Receives the outcome of a login request. In both modes, success opens MenuActivity and finishes
 * the login activity. On error, mode 0 hides loading and logs the client out without a message.
 * Other modes hide loading and show the given message in the status text.
 */
package app.ui.listeners;

import R.ResultCallback;

import android.content.Intent;
import android.view.View;

import com.alvivel.ekoloko.ui.LoginActivity;
import com.alvivel.ekoloko.ui.MenuActivity;

public final class LoginResultCallback implements ResultCallback {
    public final LoginActivity activity;
    public final int mode;

    public LoginResultCallback(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                activity.setLoading(false);
                activity.api.logout();
                break;
            default:
                activity.setLoading(false);
                activity.statusText.setText(message);
                activity.statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0:
                // Finishing the login activity takes it off the back stack, so Back from the menu
                // does not return to it.
                activity.startActivity(new Intent(activity, MenuActivity.class));
                activity.finish();
                break;
            default:
                activity.startActivity(new Intent(activity, MenuActivity.class));
                activity.finish();
        }
    }
}

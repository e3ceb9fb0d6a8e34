package app.ui.listeners;

import R.ResultCallback;

import android.content.Intent;

import com.alvivel.ekoloko.ui.LoginActivity;
import com.alvivel.ekoloko.ui.MenuActivity;

/**
 * On error, mode 0 logs the session out without showing a message, and any other mode shows the
 * message. Success always opens the menu.
 */
public final class LoginResultCallback implements ResultCallback {
    public final LoginActivity activity;
    public final int mode;

    public LoginResultCallback(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onError(String message) {
        LoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                int defaultValue = LoginActivity.DEFAULT_VALUE;
                activity.setLoading(false);
                activity.session.logout();
                break;
            default:
                int defaultValue2 = LoginActivity.DEFAULT_VALUE;
                activity.setLoading(false);
                // The message is shown as received.
                activity.statusText.setText(message);
                activity.statusText.setVisibility(0);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        LoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                int defaultValue = LoginActivity.DEFAULT_VALUE;
                activity.getClass();
                activity.startActivity(new Intent(activity, MenuActivity.class));
                // Finishing removes the login screen, so back does not return to it.
                activity.finish();
                break;
            default:
                int defaultValue2 = LoginActivity.DEFAULT_VALUE;
                activity.getClass();
                activity.startActivity(new Intent(activity, MenuActivity.class));
                activity.finish();
        }
    }
}

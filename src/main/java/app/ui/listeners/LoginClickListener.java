/*
 * Click listener for the login screen, whose mode picks the action: 0 checks the typed credentials
 * and queues a login request, and any other value opens a dialog for editing the server address.
 * The login result goes to a LoginResultCallback in mode 1. The address dialog's OK button goes to
 * a DialogClickListener in mode 0, which saves the address.
 */
package app.ui.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.ui.LoginActivity;

import compat.DialogParams;

import R.ApiClient;
import R.RequestTask;

import java.util.concurrent.ExecutorService;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The username is trimmed but the password is taken as typed, so spaces in a
                // password are kept and a username made only of spaces counts as empty.
                String username = activity.usernameInput.getText().toString().trim();
                String password = activity.passwordInput.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    String message = activity.getString(R.string.login_empty_fields);
                    activity.statusText.setText(message);
                    activity.statusText.setVisibility(View.VISIBLE);
                } else {
                    // Loading is shown and the status hidden before the request starts.
                    activity.setLoading(true);
                    activity.statusText.setVisibility(View.GONE);
                    ApiClient apiClient = activity.api;
                    LoginResultCallback callback = new LoginResultCallback(activity, 1);
                    ((ExecutorService) apiClient.executor).execute(new RequestTask(apiClient, username, password, callback, 0));
                }
                break;
            default:
                // The field is prefilled with the current base URL, and all of it is selected on
                // focus, so typing replaces it.
                TextView input = new EditText(activity);
                input.setText((String) activity.api.baseUrl);
                input.setSelectAllOnFocus(true);
                // The Context constructor creates the DialogParams in owner; its title, view and
                // buttons are set here before buildDialog reads them.
                DialogCallback dialog = new DialogCallback(activity);
                DialogParams builder = (DialogParams) dialog.owner;
                builder.title = builder.context.getText(R.string.server_address);
                builder.view = input;
                DialogClickListener listener = new DialogClickListener(activity, input, 0);
                builder.positiveButtonText = builder.context.getText(android.R.string.ok);
                builder.positiveButtonListener = listener;
                builder.negativeButtonText = builder.context.getText(android.R.string.cancel);
                dialog.buildDialog().show();
        }
    }
}

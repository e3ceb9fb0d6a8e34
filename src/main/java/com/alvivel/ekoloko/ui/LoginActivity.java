/*
 * Shows the sign-in form, filling the username field from the API client's preferences, and wires
 * the login and register buttons to LoginClickListener actions 0 and 1. When the client already
 * holds a non-empty token, it shows the spinner and queues an ApiTask on the API executor, whose
 * result goes to LoginResultCallback.
 */
package com.alvivel.ekoloko.ui;

import util.ActivityHelper;

import tasks.ApiTask;

import R.ApiClient;

import app.ui.listeners.LoginClickListener;
import app.ui.listeners.LoginResultCallback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvivel.ekoloko.R;

import base.BaseActivity;

import java.util.concurrent.ExecutorService;

/** Sign-in screen. */
public final class LoginActivity extends BaseActivity {

    public ProgressBar progressBar;
    public TextView statusText;
    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public ApiClient api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityHelper.applyTheme(this);
        // The window pans so the focused field stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        api = ApiClient.getInstance(this);
        ActivityHelper.prepare(this);

        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginButton = findViewById(R.id.loginButton);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        // The field is empty when no username has been stored.
        usernameInput.setText(((SharedPreferences) api.prefs).getString("username", ""));

        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.registerButton).setOnClickListener(new LoginClickListener(this, 1));

        // A stored token resumes the previous session without asking for credentials.
        String token = (String) api.token;
        if (token != null && !token.isEmpty()) {
            setLoading(true);
            ((ExecutorService) api.executor).execute(new ApiTask(api, 1, new LoginResultCallback(this, 0)));
        }
    }

    /**
     * Showing progress also disables the login button, so no second request can start from it
     * until setLoading(false) is called.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!loading);
    }
}

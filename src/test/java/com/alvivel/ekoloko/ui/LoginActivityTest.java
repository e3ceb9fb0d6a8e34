/*
 * Tests LoginActivity against the test server. It covers logging in, field and server errors, the
 * server address dialog, and resuming or dropping a token kept in preferences. The static logIn
 * and open helpers are shared with MenuActivityTest to reach the lobby. State passes between steps
 * through ApiClient.instance and the shared preferences, which AppTest clears before each test.
 * Several tests therefore null the instance to act out a fresh app start.
 */
package com.alvivel.ekoloko.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvivel.ekoloko.AppTest;
import com.alvivel.ekoloko.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import R.ApiClient;
import server.GameServer;

public class LoginActivityTest extends AppTest {

    /** Types the name and password, taps the login button and returns the screen it opens. */
    static Intent logIn(LoginActivity a, String name, String password) {
        a.usernameInput.setText(name);
        a.passwordInput.setText(password);
        a.loginButton.performClick();
        // peek leaves the started intent in place, so the following getNextStartedActivity can
        // consume and return it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInOpensLobbyAndKeepsToken() {
        LoginActivity a = open();
        // Spaces around the name are trimmed, so the kept username has none.
        Intent next = logIn(a, " noa ", "noa123");
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The token from the reply is both on the shared client and written to preferences under
        // "token".
        String token = (String) ApiClient.instance.token;
        assertFalse(token.isEmpty());
        assertEquals(token, prefs().getString("token", null));
        assertEquals("noa", prefs().getString("username", null));
        // The name is prefilled next time.
        assertEquals("noa", open().usernameInput.getText().toString());
    }

    @Test
    public void loginErrorsShowAndSendNothing() {
        LoginActivity a = open();
        a.usernameInput.setText("noa");
        a.loginButton.performClick();
        // An empty password shows the empty-fields message at once and sends nothing, so the
        // button stays enabled.
        assertEquals(a.getString(R.string.login_empty_fields), a.statusText.getText().toString());
        assertEquals(View.VISIBLE, a.statusText.getVisibility());
        assertTrue(a.loginButton.isEnabled());

        // A name made only of spaces counts as empty too.
        a.usernameInput.setText("  ");
        a.passwordInput.setText("noa123");
        a.loginButton.performClick();
        assertEquals(a.getString(R.string.login_empty_fields), a.statusText.getText().toString());
        assertTrue(a.loginButton.isEnabled());

        a.usernameInput.setText("noa");
        a.passwordInput.setText("wrong");
        a.loginButton.performClick();
        // The button is disabled while the request is in flight and enabled again when the refusal
        // arrives, with errorMessage(1) as the status.
        assertFalse(a.loginButton.isEnabled());
        waitFor(() -> a.loginButton.isEnabled());
        assertEquals(ApiClient.errorMessage(1), a.statusText.getText().toString());

        // With the server stopped the connection fails. The status shows the connection message,
        // the progress bar hides and no screen starts. The token stays empty, with none kept.
        server.stop();
        a.passwordInput.setText("noa123");
        a.loginButton.performClick();
        waitFor(() -> a.loginButton.isEnabled());
        assertEquals("לא ניתן להתחבר לשרת", a.statusText.getText().toString());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", ApiClient.instance.token);
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void serverAddressDialog() {
        GameServer other = GameServer.start(0);
        try {
            LoginActivity a = open();
            EditText field = openAddressDialog(a);
            assertEquals(server.url(), field.getText().toString());
            // Surrounding spaces and the trailing slashes are stripped, so the stored address
            // equals other.url().
            field.setText("  " + other.url() + "// ");
            pressOk();
            assertEquals(other.url(), ApiClient.instance.baseUrl);
            assertEquals(other.url(), prefs().getString("base_url", null));
            assertTrue(ShadowToast.getTextOfLatestToast().contains(other.url()));

            field = openAddressDialog(a);
            assertEquals(other.url(), field.getText().toString());
            // A blank address is ignored: the previous address stays, and no second toast is
            // shown.
            field.setText("   ");
            pressOk();
            assertEquals(other.url(), ApiClient.instance.baseUrl);
            assertEquals(other.url(), prefs().getString("base_url", null));
            assertEquals(1, ShadowToast.shownToastCount());

            // The next request goes to the new address.
            server.stop();
            // logIn waits for a started activity, so it returns only once the other server has
            // answered.
            assertNotNull(logIn(a, "avi", "avi123"));
        } finally {
            other.stop();
        }
    }

    private static void pressOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal triggered by the click run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static EditText openAddressDialog(LoginActivity a) {
        // The button with id registerButton opens the server address dialog, whose view is the
        // text field.
        a.findViewById(R.id.registerButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.server_address), shadowOf(dialog).getTitle().toString());
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void keptTokenResumesOrLogsOut() {
        logIn(open(), "noa", "noa123");
        // Clearing the client makes the next screen build a new one from preferences, as on a
        // fresh start.
        ApiClient.instance = null; // the app starts again with the kept token
        LoginActivity a = open();
        // With a kept token, the screen disables login while it checks the token, then opens the
        // lobby.
        assertFalse(a.loginButton.isEnabled());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ApiClient.instance = null;
        // A token the server rejects is cleared from both the client and preferences, and the
        // screen stays for a new login.
        prefs().edit().putString("token", "nope").commit();
        LoginActivity b = open();
        waitFor(() -> b.loginButton.isEnabled());
        assertEquals("", ApiClient.instance.token);
        assertFalse(prefs().contains("token"));
        assertEquals(View.GONE, b.progressBar.getVisibility());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}

/*
 * Resolves the launcher class by name from the launch intent, builds it with Robolectric, asserts
 * only that the login label is on screen, and prints the screen text. When a login property is
 * given, it fills the fields and taps login. It then relies on AppTest's waitFor to pump the main
 * looper while the request runs on a worker. If an activity was started, it follows into the lobby
 * and prints that too.
 */
package com.alvivel.ekoloko;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alvivel.ekoloko.ui.MenuActivity;

/**
 * The app's start (README): the manifest's launcher activity against the stand-in server, with
 * what its screen shows printed. With -Dlogin=name:password it then logs in through the login
 * screen and prints the lobby too.
 */
public class StartTest extends AppTest {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the intent's component, so the test follows whichever activity the
        // manifest marks as launcher instead of naming one.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        print(screen);
        assertTrue(screenText(screen).contains(context.getString(R.string.login)));

        // The value is split at the first colon: "x:y:z" gives name "x" and password "y:z". A
        // value without a colon makes indexOf return -1, and substring then throws.
        String login = System.getProperty("login");
        if (login == null) return;
        ((EditText) screen.findViewById(R.id.usernameInput)).setText(login.substring(0, login.indexOf(':')));
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(login.substring(login.indexOf(':') + 1));
        screen.findViewById(R.id.loginButton).performClick();
        // Waits until the login screen either finishes, as it does after a successful login, or
        // shows its status text, as it does on an error.
        waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.statusText).isShown());
        print(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A failed login starts no activity, so the run ends after printing the login screen.
        if (next == null) return;
        MenuActivity lobby = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        // The coin text is filled asynchronously, so a non-empty value marks that the profile has
        // arrived.
        waitFor(() -> lobby.coinsText.length() > 0);
        print(lobby);
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (server " + server.url() + ") ==\n" + screenText(screen));
    }
}

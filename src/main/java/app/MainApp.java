package app;

import android.app.Activity;

/**
 * Root of the app's screens. ApiClient.getInstance takes any screen as a MainApp and reads only
 * its application context, so the client outlives the screen that created it.
 */
public abstract class MainApp extends Activity {
}

package base;

import app.MainApp;

/** Base of every screen; the click listeners take their target screen as this type. */
public abstract class BaseActivity extends MainApp {
}

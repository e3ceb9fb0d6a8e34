package compat;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

/** A platform alert dialog whose parts are set through its controller before it is created. */
public final class ThemedDialog extends AlertDialog {
    public final DialogController controller;

    public ThemedDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
        controller = new DialogController(this);
    }

    /**
     * A theme resource id is kept as it is; anything else, 0 among them, gives the context
     * theme's alertDialogTheme.
     */
    public static int resolveDialogTheme(Context context, int theme) {
        if ((theme >>> 24) >= 1) return theme;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        controller.install();
        super.onCreate(savedInstanceState);
    }
}

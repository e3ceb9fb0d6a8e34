package widget;

import android.graphics.PorterDuff;

public final class DrawableTint {
    /** Tints replace a drawable's colours and keep its alpha. */
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
}

package input;

import android.content.DialogInterface;

/** Key listener that the dialog builder hands to a built dialog. */
public interface DialogKeyListener extends DialogInterface.OnKeyListener {
}

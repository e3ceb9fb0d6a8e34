/*
 * Exercises three internals directly on a context that wraps the application in the app theme, so
 * the appcompat view and themed dialog built from it resolve the app's attributes. The first test
 * runs a UiTask over an EmojiLoader and expects the load to fail. The second drives an
 * ActionModeCallback through start, cancel and end calls on an ActionBarContextView. The third
 * builds a list dialog through DialogCallback and taps an item. Each test checks state right after
 * synchronous calls, with no looper pumping.
 */
package app.ui.listeners;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.ActionBarContextView;

import com.alvivel.ekoloko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import R.UiTask;
import compat.DialogParams;
import compat.ThemedDialog;
import emoji.EmojiLoader;
import support.CompatHelper;

@RunWith(RobolectricTestRunner.class)
public class InternalsTest {
    final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void emojiLoadWithoutProviderFailsAndShutsDown() {
        // A one-slot array lets the anonymous helper record the failure, since an inner class can
        // only capture effectively final locals.
        Throwable[] failed = new Throwable[1];
        CompatHelper helper = new CompatHelper() {
            @Override
            public void onLoadFailed(Throwable thrown) {
                failed[0] = thrown;
            }
        };
        // Zero core threads, one maximum and a 15-second keep-alive; the test later asserts that
        // the task shut this executor down after the failure.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // run() is called on the test thread, so the failure callback and the shutdown have
        // happened before the asserts.
        new UiTask(new EmojiLoader(ctx), helper, executor, 1).run();
        assertNotNull(failed[0]);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void actionModeStartCancelEnd() {
        ActionBarContextView view = new ActionBarContextView(ctx);
        view.setVisibility(View.INVISIBLE);
        ActionModeCallback cb = new ActionModeCallback(view);
        // The visibility to apply at the end is set to GONE so the final check can tell it apart
        // from the VISIBLE that onStart sets.
        cb.visibility = View.GONE;
        cb.onStart();
        assertEquals(View.VISIBLE, view.getVisibility());
        // An animator is placed in visibilityAnim as if one were running; after onCancel, the
        // following onEnd must leave both the visibility and the animator untouched.
        view.visibilityAnim = view.animate();
        cb.onCancel();
        cb.onEnd();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.visibilityAnim);
        // A start followed by an end with no cancel applies the stored GONE and clears the
        // animator field.
        cb.onStart();
        cb.onEnd();
        assertNull(view.visibilityAnim);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void listDialogTapReachesListenerAndCloses() {
        DialogCallback dc = new DialogCallback(ctx);
        // The dialog parameters are reached through the callback's owner field, which holds a
        // DialogParams.
        DialogParams p = (DialogParams) dc.owner;
        p.adapter = new ArrayAdapter<>(p.context, android.R.layout.simple_list_item_1, new String[]{"a", "b"});
        int[] tapped = {-1};
        // which is the tapped position; recording it proves the click reached this listener.
        p.onClickListener = (d, which) -> tapped[0] = which;
        ThemedDialog dialog = dc.buildDialog();
        dialog.show();
        ListView list = dialog.controller.listView;
        assertSame(p.adapter, list.getAdapter());
        // Clicking position 1 (item "b", id 1) must call the listener with which 1 and dismiss the
        // dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, tapped[0]);
        assertFalse(dialog.isShowing());
    }
}

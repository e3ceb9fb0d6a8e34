package app.ui.listeners;

import android.view.View;

import callbacks.ApiCallback;

import com.alvivel.ekoloko.ui.GameActivity;
import com.alvivel.ekoloko.ui.StoreActivity;

import base.BaseActivity;

import engine.Scene;

import R.ApiClient;

import tasks.IdRequestTask;

import java.util.concurrent.ExecutorService;

/**
 * Mode picks the action. Modes 0 and 1 cast the target to GameActivity and any other mode to
 * StoreActivity, so a mismatched pairing throws ClassCastException.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final BaseActivity target;
    public final int mode;

    public ActivityClickListener(BaseActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity target = this.target;
        switch (mode) {
            case 0:
                int defaultValue = GameActivity.DEFAULT_VALUE;
                ((GameActivity) target).finish();
                break;
            case 1:
                GameActivity activity = (GameActivity) target;
                // 8 is View.GONE.
                activity.loadingView.setVisibility(8);
                activity.finished = false;
                Scene scene = activity.scene;
                if (scene != null) {scene.restart();}
                activity.startTime = -1L;
                ApiClient session = activity.session;
                int gameId = activity.gameId;
                ApiCallback callback = new ApiCallback(5, activity);
                // Throws NullPointerException here if the session is null, before any task is
                // built.
                session.getClass();
                IdRequestTask task = new IdRequestTask(session, gameId, callback, 1);
                ((ExecutorService) session.executor).execute(task);
                break;
            default:
                ActionModeCallback[] storeTabs = StoreActivity.TABS;
                ((StoreActivity) target).finish();
        }
    }
}

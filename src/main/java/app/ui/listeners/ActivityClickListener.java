/*
 * Click listener whose mode picks the action: 0 finishes a GameActivity, 1 restarts the current
 * game, and any other value finishes a StoreActivity. target is cast to the activity type that
 * each mode expects, so the mode must match the activity passed in.
 */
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

public final class ActivityClickListener implements View.OnClickListener {
    public final BaseActivity target;
    public final int mode;

    public ActivityClickListener(BaseActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((GameActivity) target).finish();
                break;
            case 1:
                GameActivity activity = (GameActivity) target;
                // The restart runs in order: hide the loading view, clear finished, restart the
                // scene if one exists, and reset sessionId to -1. Last, an IdRequestTask for the
                // same gameId goes to the client's executor, with an ApiCallback in mode 5 bound
                // to the activity.
                activity.loadingView.setVisibility(View.GONE);
                activity.finished = false;
                Scene scene = activity.scene;
                if (scene != null) {scene.restart();}
                activity.sessionId = -1L;
                ApiClient api = activity.api;
                ((ExecutorService) api.executor).execute(new IdRequestTask(api, activity.gameId, new ApiCallback(5, activity), 1));
                break;
            default:
                ((StoreActivity) target).finish();
        }
    }
}

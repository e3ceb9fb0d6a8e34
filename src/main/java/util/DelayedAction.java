package util;

import android.view.View;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.game.Games;
import com.alvivel.ekoloko.ui.GameActivity;

import app.ui.listeners.DialogCallback;

import engine.Scene;

import R.ScoreTask;

import java.util.concurrent.ExecutorService;

/**
 * Mode 1 watches a GameActivity's round: it checks the scene every 400 ms on the main handler,
 * and the first check that finds the round over sends the score. GameActivity.onDestroy removes
 * the pending check, which ends the loop.
 */
public final class DelayedAction implements Runnable {
    public final int mode;
    public final Object target;

    public DelayedAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        GameActivity activity = (GameActivity) target;
        Scene scene = activity.scene;
        // finished is cleared by replay, so each round is sent once.
        if (scene != null && scene.gameOver() && !activity.finished) {
            activity.finished = true;
            int score = scene.score();
            activity.titleText.setText(Games.byId(activity.gameId).titleRes);
            activity.descText.setText(R.string.saving_score);
            activity.loadingView.setVisibility(View.VISIBLE);
            // Replay stays disabled until DialogCallback reports the server's answer.
            activity.loading = true;
            activity.replayButton.setEnabled(false);
            ((ExecutorService) activity.api.executor).execute(
                    new ScoreTask(activity.api, activity.sessionId, score, new DialogCallback(activity, score)));
        }
        activity.handler.postDelayed(this, 400L);
    }
}

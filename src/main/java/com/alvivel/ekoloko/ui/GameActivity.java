/*
 * Hosts one game. onCreate picks a scene from the game_id extra (default 1) and wraps it in a
 * GameView. It then starts an id request on the API executor and schedules a delayed action 400 ms
 * later on a main-thread handler. onResume and onPause pause and resume the shared music and the
 * render loop together. onDestroy tears down in order: pending handler work, rendering, the scene,
 * and finally the process-wide atlas cache.
 */
package com.alvivel.ekoloko.ui;

import callbacks.ApiCallback;

import util.ActivityHelper;
import util.DelayedAction;

import engine.GameView;
import engine.Scene;
import engine.SoundManager;
import engine.TextureAtlas;

import R.ApiClient;

import tasks.IdRequestTask;

import app.ui.listeners.ActivityClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.game.Games;

import base.BaseActivity;

import java.util.concurrent.ExecutorService;

public final class GameActivity extends BaseActivity {

    public ApiClient api;
    public Scene scene;
    public GameView sceneView;
    public TextView titleText;
    public TextView descText;
    public View loadingView;
    public Button replayButton;
    /**
     * Bound to the main looper so posted actions run on the UI thread; onDestroy clears everything
     * it still holds.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int gameId;
    public boolean loading;
    public boolean finished;
    public long sessionId = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        ActivityHelper.applyTheme(this);
        api = ApiClient.getInstance(this);
        gameId = getIntent().getIntExtra("game_id", 1);

        loadingView = findViewById(R.id.loadingOverlay);
        titleText = findViewById(R.id.gameTitle);
        descText = findViewById(R.id.gameDesc);
        replayButton = findViewById(R.id.backButton);
        findViewById(R.id.pauseButton).setOnClickListener(new ActivityClickListener(this, 0));
        replayButton.setOnClickListener(new ActivityClickListener(this, 1));

        scene = Games.createScene(gameId);
        // The view is added at child index 0 of the container, so it draws beneath any other
        // children there.
        sceneView = new GameView(this);
        sceneView.setScene(scene);
        ((FrameLayout) findViewById(R.id.gameContainer)).addView(sceneView, 0);

        // -1 marks that no game session has been started yet.
        sessionId = -1;
        ((ExecutorService) api.executor).execute(new IdRequestTask(api, gameId, new ApiCallback(5, this), 1));
        handler.postDelayed(new DelayedAction(1, this), 400L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityHelper.applyTheme(this);
        SoundManager soundManager = SoundManager.getInstance(this);
        // Music is started only when it exists and is paused, so a track that is already playing
        // is not restarted.
        if (soundManager.music != null && !soundManager.music.isPlaying()) {
            soundManager.music.start();
        }
        if (sceneView != null) {
            sceneView.startRendering();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        SoundManager soundManager = SoundManager.getInstance(this);
        if (soundManager.music != null && soundManager.music.isPlaying()) {
            soundManager.music.pause();
        }
        if (sceneView != null) {
            sceneView.stopRendering();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping every pending callback keeps the 400 ms delayed action from running after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (sceneView != null) {
            sceneView.stopRendering();
        }
        if (scene != null) {
            scene.dispose();
        }
        // Free every cached atlas bitmap and empty the cache.
        synchronized (TextureAtlas.class) {
            for (TextureAtlas atlas : TextureAtlas.CACHE.values()) {
                // Bitmaps that are already recycled are skipped.
                if (!atlas.texture.isRecycled()) {
                    atlas.texture.recycle();
                }
            }
            // Clearing the map after recycling means a later load cannot be handed an atlas whose
            // bitmap has been freed.
            TextureAtlas.CACHE.clear();
        }
    }
}

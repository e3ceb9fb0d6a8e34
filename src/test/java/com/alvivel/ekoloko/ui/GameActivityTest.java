/*
 * Drives GameActivity against the test server. Each scenario opens the screen with a game id, logs
 * in by calling the client directly, and waits for the session id that the start request sets.
 * Play happens by calling update on the scene and sending MotionEvents through sceneView. Results
 * are then read from the overlay views once the main looper has delivered the server's reply. The
 * helpers assume an order: open runs before drop or touch, and finish expects a gift-stack round
 * to have just ended.
 */
package com.alvivel.ekoloko.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alvivel.ekoloko.AppTest;
import com.alvivel.ekoloko.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import R.ApiClient;
import R.PlayerProfile;
import engine.SoundManager;
import engine.TextureAtlas;

/** The game screen: session, play through GameView, score, result, replay, exit. */
public class GameActivityTest extends AppTest {

    /** Opens the game screen for noa, logged in through the app's client, with the scene loaded. */
    private ActivityController<GameActivity> open(int gameId) throws Exception {
        // The controller is built but not yet set up, so the token is on the shared client before
        // onCreate asks the server for a session.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game_id", gameId));
        ApiClient api = ApiClient.getInstance(c.get());
        // Logs a test account in with a direct request on the test thread and keeps only the token
        // from the parsed profile.
        api.token = PlayerProfile.from(api.request("POST", "/mobile/login",
                new JSONObject().put("name", "noa").put("password", "noa123"), null)).token;
        GameActivity a = c.setup().get();
        // sessionId stays -1 until the start request's reply has been posted to the main looper.
        waitFor(() -> a.sessionId != -1);
        // a 2272x1880 surface: the world is drawn at scale 2, 300 px down
        a.sceneView.surfaceChanged(a.sceneView.getHolder(), 0, 2272, 1880);
        // The scene is loaded on the test thread so update can be called at once, without a render
        // thread.
        a.scene.load(a);
        return c;
    }

    private static void touch(GameActivity a, int action, float x, float y) {
        // Events go through the view's onTouchEvent so that the screen-to-world mapping is
        // exercised; down time, event time and meta state are all 0.
        a.sceneView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Gift stack: swings for the given time, drops (through GameView), lands. */
    private static void drop(GameActivity a, float swing) {
        a.scene.update(swing);
        // The drop is made as a real press and release through the view, not as a direct scene
        // call.
        touch(a, MotionEvent.ACTION_DOWN, 300, 300);
        touch(a, MotionEvent.ACTION_UP, 300, 300);
        // The 0.3 s and 0.2 s updates let the present fall and land, and let the next one appear,
        // as ScenesTest's drop does.
        a.scene.update(0.3f);
        a.scene.update(0.2f);
    }

    private static void tick() {
        // Advances the main looper clock by 400 ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Ends the round and waits for the server's answer; returns the overlay's text. */
    private static String finish(GameActivity a) {
        // A single task is run instead of idling, since idling could also handle the reply and
        // skip past the saving state asserted next.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the next check, alone: the reply waits
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        // finish is only used after open(4), so the title is always the gift-stack one.
        assertEquals(a.getString(R.string.game_gift_stack), a.titleText.getText().toString());
        assertEquals(a.getString(R.string.saving_score), a.descText.getText().toString());
        assertFalse(a.replayButton.isEnabled());
        // The replay button is enabled again only once the score reply has been shown.
        waitFor(() -> a.replayButton.isEnabled());
        tick(); // the round is sent once
        return a.descText.getText().toString();
    }

    private static void replay(GameActivity a, long previous) {
        a.replayButton.performClick();
        // Replay hides the overlay and resets the scene at once, while the new session id arrives
        // later and must differ from the previous one.
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertEquals(0, a.scene.score());
        assertFalse(a.scene.gameOver());
        waitFor(() -> a.sessionId != -1);
        assertNotEquals(previous, a.sessionId);
    }

    @Test
    public void playScoreReplayAndExit() throws Exception {
        ActivityController<GameActivity> c = open(4);
        GameActivity a = c.get();
        // The first session id is kept so the replay can be checked to start a new session.
        long first = a.sessionId;
        drop(a, 0.2f); // perfect: 100
        drop(a, 0f);   // plain: 25
        tick();
        // After time passes with the game still running, the overlay stays hidden, so no result is
        // shown early.
        assertEquals(View.GONE, a.loadingView.getVisibility()); // still playing
        drop(a, 0f);   // too little overlap
        assertTrue(a.scene.gameOver());
        // The round scores 100 + 25 = 125. The reply gives 12 coins earned and a best of 125,
        // filled into score_result in that order.
        assertEquals(a.getString(R.string.score_result, 125, 12, 125), finish(a));

        replay(a, first);
        drop(a, 0f);
        drop(a, 0f);
        // the reply: score 25, coins earned 2, best 125
        assertEquals(a.getString(R.string.score_result, 25, 2, 125), finish(a));

        replay(a, a.sessionId);
        a.sessionId = 1 << 20; // a session the server never started
        drop(a, 0f);
        drop(a, 0f);
        // When the server refuses the score, the overlay shows score_not_saved with the local
        // score of 25 instead of the reply's figures.
        assertEquals(a.getString(R.string.score_not_saved, 25), finish(a));

        // music pauses and resumes with the screen
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("m"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A shadow player with a registered 1000 ms source is prepared and started, then set as
        // the sound manager's music, so isPlaying shows whether the activity's pause and resume
        // reach it.
        MediaPlayer music = new MediaPlayer();
        music.setDataSource("m");
        music.prepare();
        music.start();
        SoundManager.getInstance(a).music = music;
        c.pause();
        assertFalse(music.isPlaying());
        c.resume();
        assertTrue(music.isPlaying());

        // The pause button leaves the screen; the empty atlas cache after destroy shows that the
        // loaded art is released on the way out.
        a.findViewById(R.id.pauseButton).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        assertTrue(TextureAtlas.CACHE.isEmpty());
    }

    @Test
    public void touchesReachTheWorldThroughTheScaledView() throws Exception {
        GameActivity a = open(3).get();
        // 3.4 s runs past the countdown; ScenesTest shows the countdown still on after 3 s.
        a.scene.update(3.4f); // countdown
        // The moles array and its active flag are private, so reflection reads them.
        Field f = a.scene.getClass().getDeclaredField("moles");
        f.setAccessible(true);
        Object[] moles = (Object[]) f.get(a.scene);
        Field active = moles[0].getClass().getDeclaredField("active");
        active.setAccessible(true);
        int hole = -1;
        while (hole < 0) {
            a.scene.update(0.02f);
            for (int i = 0; i < 6; i++) if (active.getBoolean(moles[i])) hole = i;
        }
        // Hole centres in world units lie in three columns 330 apart from x 240 and two rows 210
        // apart from y 200; hole 4 gives (570, 410).
        float x = 240 + hole % 3 * 330;
        float y = 200 + hole / 3 * 210;
        touch(a, MotionEvent.ACTION_DOWN, x, y); // world coordinates given as screen ones miss
        assertEquals(0, a.scene.score());
        // A screen point is the world point times 2, shifted 300 px down, so hole 4 is tapped at
        // (1140, 1120); a hit there scores 50.
        touch(a, MotionEvent.ACTION_DOWN, x * 2, y * 2 + 300);
        assertEquals(50, a.scene.score());
    }

    @Test
    public void refusedStartIsShownAndTheSceneRunsWithTheScreen() {
        // No token is set, so the start request is refused and the toast carries errorMessage(5).
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity a = c.get(); // not logged in: the server refuses the session
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.session_failed, ApiClient.errorMessage(5)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(-1, a.sessionId);
        // The surface callback is invoked by hand to start rendering, since open is not used here.
        a.sceneView.surfaceCreated(a.sceneView.getHolder());
        waitFor(() -> a.scene.score() > 0); // the render thread loads and runs the coin race
        c.pause();
        // Pausing drops the render thread, and resuming starts a live one again.
        assertNull(a.sceneView.renderThread);
        c.resume();
        assertTrue(a.sceneView.renderThread.isAlive());
        c.pause().stop().destroy();
    }
}

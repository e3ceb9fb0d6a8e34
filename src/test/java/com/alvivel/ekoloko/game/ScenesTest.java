package com.alvivel.ekoloko.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import engine.Renderer;
import engine.Scene;
import engine.SoundManager;
import engine.TextureAtlas;

/** Each game's rules, loaded with the shipped atlases and driven by update and onTouch. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    @Before
    public void reset() {
        SoundManager.instance = null;
        TextureAtlas.CACHE.clear();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static <T extends Scene> T load(T scene) {
        scene.load(RuntimeEnvironment.getApplication());
        return scene;
    }

    static void run(Scene scene, float seconds) {
        for (int i = 0; i < Math.round(seconds * 100); i++) scene.update(0.01f);
    }

    /** Drawing runs over the loaded art. */
    static void draw(Scene scene) {
        Renderer r = new Renderer();
        r.canvas = new Canvas(Bitmap.createBitmap(1136, 640, Bitmap.Config.ARGB_8888));
        scene.draw(r);
    }

    @Test
    public void coinRaceJumpsHitsAndThreeLives() throws Exception {
        CoinsRaceScene s = load(new CoinsRaceScene());
        set(s, "spawnCoinTimer", 1e9f); // no coins: the score is the distance alone
        // The first obstacle comes at 2.2 s from x 1256 and reaches the runner at about 4.2 s.
        run(s, 3.98f);
        s.onTouch(0, 0, 0, 0);
        run(s, 1f);
        assertEquals(3, (int) get(s, "lives"));
        draw(s);
        int hits = 0;
        while (!s.gameOver()) {
            int before = s.score();
            if (hits == 1) set(s, "score", before = 10); // so the second hit floors at 0
            s.update(0.01f);
            if ((int) get(s, "lives") == 2 - hits) {
                // a hit costs 40 points (give or take the frame's distance point), floored at 0
                assertEquals(Math.max(0, before - 40), s.score(), 1);
                hits++;
            }
            assertTrue(hits < 3 || s.gameOver());
        }
        assertEquals(3, hits);
        int score = s.score();
        run(s, 1f);
        s.onTouch(0, 0, 0, 0);
        assertEquals(score, s.score()); // the world stays frozen

        // A hit just after take-off: the runner still falls back to the ground.
        s.restart();
        set(s, "spawnObstacleTimer", 1e9f);
        List<CoinsRaceScene.Obstacle> obstacles = get(s, "obstacles");
        CoinsRaceScene.Obstacle o = new CoinsRaceScene.Obstacle();
        o.x = 260;
        obstacles.add(o);
        s.onTouch(0, 0, 0, 0);
        s.update(0.01f);
        assertEquals(2, (int) get(s, "lives"));
        run(s, 2f);
        assertEquals(500f, (float) get(s, "runnerY"), 0f);
        assertEquals(CoinsRaceScene.State.RUNNING, get(s, "state"));
    }

    @Test
    public void arrowsScoreObjectsAndBirdsUntilSpent() throws Exception {
        RecyclingArrowsScene s = load(new RecyclingArrowsScene());
        List<RecyclingArrowsScene.Target> targets = get(s, "targets");
        for (boolean bird : new boolean[] {false, true}) {
            s.onTouch(0, 600, 420, 0); // aim level
            run(s, 0.9f);              // full draw
            targets.clear();
            RecyclingArrowsScene.Target t = new RecyclingArrowsScene.Target();
            t.x = 600;
            t.y = 420;
            t.bird = bird;
            targets.add(t);
            s.onTouch(1, 600, 420, 0);
            run(s, 0.5f);
            assertTrue(t.hit);
        }
        assertEquals(350, s.score());
        draw(s);
        for (int i = 0; i < 24; i++) {
            s.onTouch(0, 600, 420, 0);
            s.onTouch(1, 600, 420, 0);
        }
        assertEquals(0, (int) get(s, "arrowsLeft"));
        s.update(0.01f);
        assertFalse(s.gameOver()); // the last arrows are still in flight
        run(s, 2f);
        assertTrue(s.gameOver());
        s.restart();
        run(s, 59.5f);
        assertFalse(s.gameOver());
        run(s, 1f);
        assertTrue(s.gameOver());
    }

    @Test
    public void whackCountdownHitsMissesAndClock() throws Exception {
        WhackAttackScene s = load(new WhackAttackScene());
        set(s, "score", 100);
        s.onTouch(0, 240, 200, 0); // during the countdown nothing scores or costs
        run(s, 3f);
        assertEquals(WhackAttackScene.Phase.COUNTDOWN, get(s, "phase"));
        assertEquals(100, s.score());
        WhackAttackScene.Mole[] moles = get(s, "moles");
        int hole = -1;
        float played = 0;
        while (hole < 0) {
            s.update(0.01f);
            played += 0.01f;
            for (int i = 0; i < 6; i++) if (moles[i].active) hole = i;
        }
        float x = 240 + hole % 3 * 330;
        float y = 200 + hole / 3 * 210;
        run(s, 0.7f); // a robot stays up long enough to be hit
        assertTrue(moles[hole].active);
        s.onTouch(0, x + 100, y - 120, 0);
        assertEquals(150, s.score());
        draw(s);
        s.onTouch(0, x, y, 0); // the same robot again: a miss
        assertEquals(130, s.score());
        set(s, "score", 10);
        s.onTouch(0, x, y, 0);
        assertEquals(0, s.score());
        run(s, 59.3f - played);
        assertFalse(s.gameOver());
        run(s, 1.5f);
        assertTrue(s.gameOver());
    }

    /** Swings for the given time, drops, and lets the present land and the next one appear. */
    static float drop(GiftStackScene s, float swing) throws Exception {
        s.update(swing);
        s.onTouch(0, 0, 0, 0);
        s.update(0.3f);
        s.update(0.2f);
        return s.score();
    }

    @Test
    public void giftStackLandings() throws Exception {
        GiftStackScene s = load(new GiftStackScene());
        List<GiftStackScene.Present> tower = get(s, "tower");
        // A present starts 75.75 left of the one below and swings right at 330 + 9 per present.
        assertEquals(100, drop(s, 0.2f), 0);  // perfect, distance 7.95
        assertEquals(568, tower.get(1).x, 0); // snapped onto the one below
        assertEquals(300, drop(s, 0.2f), 0);  // perfect again: 100 * combo 2
        assertEquals(480, drop(s, 0.14f), 0); // great at distance 25.77: 60 * combo 3
        assertEquals(94.23f, tower.get(3).width, 0.01f); // overlap 75.23 + 19
        assertEquals(505, drop(s, 0.07f), 0); // plain at distance 50.13: 25
        assertEquals(44.1f, tower.get(4).width, 0.01f);  // keeps the overlap
        assertEquals(605, drop(s, 0.2f), 0);  // perfect after plain: combo 1 again
        assertEquals(44.1f, tower.get(5).width, 0.01f);
        draw(s);
        assertEquals(725, drop(s, 0.131f), 0); // distance 25.45 leaves 18.65 of overlap: great
        assertFalse(s.gameOver());
        drop(s, 0.142f); // distance 19.9 on width 37.65 leaves 17.75: the run ends
        assertTrue(s.gameOver());
        assertEquals(725, s.score());
        assertEquals(7, tower.size());
    }
}

/*
 * Runs a sixty-second tap game on a fixed grid of six holes. load brings in the sounds, the robot
 * atlases and the shared sprite atlas, then restart puts the scene into its countdown. update
 * drives the phases COUNTDOWN, PLAYING and OVER: it spawns robots on a timer that shortens as the
 * round goes on, and retires each robot when its pop-up animation ends. onTouch moves and swings
 * the hammer on every press and, while playing, either scores the first robot whose box holds the
 * point or takes a miss penalty. draw reads the same mole array and hole geometry.
 */
package com.alvivel.ekoloko.game;

import engine.Animation;
import engine.ImageLoader;
import engine.Renderer;
import engine.Scene;
import engine.SoundManager;
import engine.TextureAtlas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Whack attack: tap the robots popping out of six holes before the round clock runs out.
 */
public final class WhackAttackScene implements Scene {

    /**
     * HOLE_COLUMNS times HOLE_ROWS must equal HOLE_COUNT, because holeCenterX and holeCenterY
     * split a hole index by HOLE_COLUMNS; a mismatch would place holes off the grid.
     */
    private static final int HOLE_COUNT = 6;
    private static final int HOLE_COLUMNS = 3;
    private static final int HOLE_ROWS = 2;
    private static final float ROUND_SECONDS = 60f;
    /**
     * A hole centre is GRID_LEFT plus column times COL_STEP, and GRID_TOP plus row times ROW_STEP.
     * For example, hole 4 (column 1, row 1) sits at (570, 410).
     */
    private static final float GRID_LEFT = 240f;
    private static final float GRID_TOP = 200f;
    private static final float COL_STEP = 330f;
    private static final float ROW_STEP = 210f;

    private static final int POINTS_PER_HIT = 50;
    private static final int PENALTY_PER_MISS = 20;

    private final Random random = new Random();
    /**
     * Holds one Mole per hole, indexed by hole number; the constructor creates each entry once and
     * the code reuses it from then on.
     */
    private final Mole[] moles = new Mole[HOLE_COUNT];
    /**
     * Holds only the robot atlases that loaded, so its size is 0 to 3, and a missing atlas shifts
     * the positions of the ones after it.
     */
    private final List<TextureAtlas> robotAtlases = new ArrayList<>();
    /**
     * Sprite atlas for the hammer, countdown and busted frames; when it fails to load, those
     * animations stay null and their drawing is skipped.
     */
    private TextureAtlas other;
    private Bitmap background;

    private SoundManager sound;
    private Phase phase = Phase.COUNTDOWN;
    private int score;
    /**
     * Seconds of play elapsed. It only advances in PLAYING, and it sets both the spawn pace and
     * the time shown in the HUD.
     */
    private float clock;
    private float countdownClock;
    /**
     * Seconds left until the next spawn attempt; it counts down in update and is refilled with the
     * current spawn interval.
     */
    private float spawnTimer;
    private float hammerX, hammerY;
    private boolean hammerSwinging;
    private Animation hammer;
    private Animation countdown;
    private Animation capBusted;
    private boolean capBustedActive;
    private float capBustedX, capBustedY;

    private final Paint hud = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hudShadow = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WhackAttackScene() {
        for (int i = 0; i < HOLE_COUNT; i++) {
            moles[i] = new Mole();
        }
    }

    @Override
    public void load(Context context) {
        // Every effect played later must be loaded here first; restart must run after the
        // animations below exist so the countdown is reset.
        sound = SoundManager.getInstance(context);
        String[] sfx = {"wamhit.wav", "wammallet.wav", "wamsmack.wav", "wamthud.wav",
                "wamwhack.wav", "wam321.wav", "wamgo.wav"};
        for (String s : sfx) {
            sound.loadSound(s);
        }

        robotAtlases.clear();
        String[] robots = {"robot1", "robot2", "robot3"};
        for (String name : robots) {
            TextureAtlas atlas = TextureAtlas.loadAtlas(context.getAssets(), name);
            if (atlas != null) {
                robotAtlases.add(atlas);
            }
        }
        other = TextureAtlas.loadAtlas(context.getAssets(), "other_en");
        background = ImageLoader.loadBitmap(context, "games_bg.jpg");

        if (other != null) {
            hammer = new Animation(other.findNumberedFrames("hammer"), 34f, false);
            // Parking the hammer and busted animations on their last frame leaves them at rest
            // until onTouch calls reset to replay them.
            hammer.setFrame(hammer.frames.size() - 1);
            // At 1.2 frames per second, each countdown frame shows for about 0.83 s.
            countdown = new Animation(other.findNumberedFrames("321GO"), 1.2f, false);
            capBusted = new Animation(other.findNumberedFrames("capBusted"), 26f, false);
            capBusted.setFrame(capBusted.frames.size() - 1);
        }

        hud.setColor(Color.WHITE);
        hud.setTextSize(44f);
        hud.setFakeBoldText(true);
        hudShadow.setColor(Color.argb(160, 0, 0, 0));
        hudShadow.setTextSize(44f);
        hudShadow.setFakeBoldText(true);

        sound.playMusic("robots.mp3");
        restart();
    }

    @Override
    public void restart() {
        score = 0;
        clock = 0f;
        countdownClock = 0f;
        // The first robot appears 0.6 s after the countdown ends.
        spawnTimer = 0.6f;
        phase = Phase.COUNTDOWN;
        hammerSwinging = false;
        capBustedActive = false;
        if (countdown != null) {
            countdown.reset();
        }
        // Every hole is emptied so that no robot from the previous round survives into the new
        // countdown.
        for (Mole mole : moles) {
            mole.active = false;
            mole.hit = false;
            mole.anim = null;
            mole.hitFlash = 0f;
        }
    }

    @Override
    public void dispose() {
        if (sound != null) {
            sound.stopMusic();
        }
    }

    @Override
    public void update(float deltaSeconds) {
        if (phase == Phase.COUNTDOWN) {
            countdownClock += deltaSeconds;
            if (countdown != null) {
                countdown.update(deltaSeconds);
            }
            // The countdown ends when its animation finishes, has no frames or is absent, or else
            // after 3.4 s, so a long animation cannot hold the round back.
            if (countdown == null || countdown.frames.isEmpty() || countdown.finished
                    || countdownClock > 3.4f) {
                phase = Phase.PLAYING;
                sound.playSoundAtVolume("wamgo.wav", 0.8f);
            }
            return;
        }
        if (phase == Phase.OVER) {
            return;
        }

        clock += deltaSeconds;
        // Reaching 60 s ends the round. The return skips the mole and effect updates, so
        // everything stays on its current frame.
        if (clock >= ROUND_SECONDS) {
            phase = Phase.OVER;
            sound.playSound("wamgo.wav");
            return;
        }

        float progress = clock / ROUND_SECONDS;
        // The spawn interval falls linearly from 1.05 s at the start to 0.5 s at the end. At 30 s,
        // progress is 0.5, giving 1.05 - 0.275 = 0.775 s.
        float spawnInterval = 1.05f - 0.55f * progress;
        spawnTimer -= deltaSeconds;
        if (spawnTimer <= 0f) {
            // The timer is reset to the full interval instead of carrying the overshoot, so at
            // most one spawn happens per update.
            spawnTimer = spawnInterval;
            spawnMole(progress);
        }

        for (Mole mole : moles) {
            if (!mole.active) {
                continue;
            }
            if (mole.hitFlash > 0f) {
                mole.hitFlash -= deltaSeconds;
            }
            if (mole.anim != null) {
                mole.anim.update(deltaSeconds);
                // A robot leaves its hole when its animation ends, whether it was hit or not; a
                // robot that escapes costs no points.
                if (mole.anim.finished) {
                    mole.active = false;
                    mole.hit = false;
                }
            } else {
                // An active mole with no animation is cleared so it cannot hold a hole.
                mole.active = false;
            }
        }

        // The hammer and busted effects advance only in PLAYING, because the earlier returns skip
        // this code in the other phases.
        if (hammer != null && hammerSwinging) {
            hammer.update(deltaSeconds);
            if (hammer.finished) {
                hammerSwinging = false;
            }
        }
        if (capBusted != null && capBustedActive) {
            capBusted.update(deltaSeconds);
            if (capBusted.finished) {
                capBustedActive = false;
            }
        }
    }

    private void spawnMole(float progress) {
        // The scan starts at a random hole and wraps, taking the first free one. If all six holes
        // are active, or no robot atlas loaded, nothing spawns.
        if (robotAtlases.isEmpty()) return;
        int start = random.nextInt(HOLE_COUNT);
        for (int i = 0; i < HOLE_COUNT; i++) {
            int hole = (start + i) % HOLE_COUNT;
            Mole mole = moles[hole];
            if (mole.active) {
                continue;
            }
            // type runs from 1 to the number of loaded atlases; with three atlases, nextInt(3)
            // yields 0 to 2, so type is 1 to 3.
            mole.type = 1 + random.nextInt(Math.max(1, robotAtlases.size()));
            // The atlas index is type minus one, clamped to the last loaded atlas.
            TextureAtlas atlas = robotAtlases.get(Math.min(mole.type - 1, robotAtlases.size() - 1));
            // Later robots animate faster and so stay up for less time: 30 fps at the start, 41
            // fps at 30 s, approaching 52 fps at the end.
            float fps = 30f + 22f * progress;
            mole.anim = new Animation(atlas.findNumberedFrames("robot" + mole.type), fps, false);
            mole.active = true;
            mole.hit = false;
            mole.hitFlash = 0f;
            sound.playSoundAtVolume("wamthud.wav", 0.5f);
            return;
        }
    }

    @Override
    public void onTouch(int action, float x, float y, int pointerId) {
        // Only presses act; moves and releases are ignored.
        if (action != MotionEvent.ACTION_DOWN) {
            return;
        }
        hammerX = x;
        hammerY = y;
        // The hammer swings on a press in any phase, but only PLAYING goes on to scoring.
        if (hammer != null) {
            hammer.reset();
            hammerSwinging = true;
        }

        if (phase != Phase.PLAYING) {
            return;
        }

        sound.playSoundAtVolume("wammallet.wav", 0.7f);

        for (int i = 0; i < HOLE_COUNT; i++) {
            Mole mole = moles[i];
            // Skipping robots already hit means each robot scores at most once.
            if (!mole.active || mole.hit) {
                continue;
            }
            float cx = holeCenterX(i);
            float cy = holeCenterY(i);
            // The hit box is 210 wide and 250 tall around the hole centre. Columns are 330 apart,
            // so boxes never overlap sideways. Rows are 210 apart, so the two rows share a 40-unit
            // strip, and a tap there scores the upper robot because lower indices are checked
            // first.
            if (Math.abs(x - cx) <= 105f && Math.abs(y - cy) <= 125f) {
                mole.hit = true;
                mole.hitFlash = 0.25f;
                if (mole.anim != null && mole.anim.frames.size() > 0) {
                    // Jumps the animation to 72% of its length, truncated; with 50 frames that is
                    // frame 36. A robot already past that point keeps playing from where it is.
                    int bustedFrame = (int) (mole.anim.frames.size() * 0.72f);
                    if (mole.anim.frameIndex < bustedFrame) {
                        mole.anim.setFrame(bustedFrame);
                    }
                }
                score += POINTS_PER_HIT;
                sound.playSound("wamwhack.wav");
                if (capBusted != null) {
                    capBusted.reset();
                    capBustedActive = true;
                    capBustedX = cx;
                    capBustedY = cy - 40f;
                }
                // Returning here means a tap hits at most one robot, and a hit never also takes
                // the miss penalty.
                return;
            }
        }

        // A tap that hits nothing costs 20 points, with a floor of zero: a score of 10 drops to 0,
        // not -10.
        score = Math.max(0, score - PENALTY_PER_MISS);
        sound.playSoundAtVolume("wamsmack.wav", 0.5f);
    }

    private static float holeCenterX(int index) {
        return GRID_LEFT + (index % HOLE_COLUMNS) * COL_STEP;
    }

    private static float holeCenterY(int index) {
        // Integer division gives the row: holes 0 to 2 are in row 0, and holes 3 to 5 are in row
        // 1.
        return GRID_TOP + (index / HOLE_COLUMNS) * ROW_STEP;
    }

    @Override
    public int score() {
        return score;
    }

    @Override
    public boolean gameOver() {
        return phase == Phase.OVER;
    }

    @Override
    public void draw(Renderer renderer) {
        if (background != null) {
            renderer.drawBackground(background);
        } else {
            renderer.canvas.drawColor(Color.rgb(60, 120, 60));
        }

        for (int i = 0; i < HOLE_COUNT; i++) {
            Mole mole = moles[i];
            float cx = holeCenterX(i);
            float cy = holeCenterY(i);

            if (!robotAtlases.isEmpty()) {
                // mole.type stays 0 until a hole first spawns, so the index is clamped at both
                // ends.
                TextureAtlas atlas = robotAtlases.get(Math.min(Math.max(mole.type - 1, 0),
                        robotAtlases.size() - 1));
                Animation anim = mole.active && mole.anim != null
                        ? mole.anim
                        : null;
                if (anim != null) {
                    // For 0.25 s after a hit the robot is drawn at alpha 190, and once hit it is
                    // squashed to 0.88 of its height.
                    int alpha = mole.hitFlash > 0f ? 190 : 255;
                    float squash = mole.hit ? 0.88f : 1f;
                    renderer.drawCenteredScaled(atlas, anim.currentFrame(), cx, cy,
                            1f, squash, 0f, alpha);
                } else {
                    // An empty hole shows frame 0001 of a robot chosen by hole index, cycling
                    // through the loaded atlases; with three atlases, hole 4 shows robot2.
                    TextureAtlas idle = robotAtlases.get(i % robotAtlases.size());
                    String idleName = "robot" + (1 + (i % robotAtlases.size())) + "0001";
                    renderer.drawCentered(idle, idle.getFrame(idleName), cx, cy);
                }
            }
        }

        if (capBustedActive && other != null) {
            renderer.drawCentered(other, capBusted.currentFrame(), capBustedX, capBustedY);
        }

        if (hammerSwinging && other != null) {
            float hx = hammerX;
            // The hammer is drawn 40 units above the touch point at 70% scale.
            float hy = hammerY - 40f;
            renderer.drawCenteredScaled(other, hammer.currentFrame(), hx, hy,
                    0.7f, 0.7f, 0f, 255);
        }

        // The HUD is drawn after the sprites and before the countdown, so the countdown frame lies
        // on top of everything else.
        drawHud(renderer);

        if (phase == Phase.COUNTDOWN && other != null && countdown != null) {
            renderer.drawCentered(other, countdown.currentFrame(), 568f, 320f);
        }
    }

    private void drawHud(Renderer renderer) {
        String left = "ניקוד: " + score;
        // Remaining time rounds up, so 59.2 s left shows as 60, and the display reaches 0 only
        // when the round ends.
        String right = "זמן: " + (int) Math.ceil(Math.max(0f, ROUND_SECONDS - clock));
        // Each label is drawn twice: the shadow sits 2 units right and down, beneath the white
        // text.
        renderer.canvas.drawText(left, 42f, 66f, hudShadow);
        renderer.canvas.drawText(left, 40f, 64f, hud);
        // The time label is right-aligned by measuring its width, which puts its right edge 40
        // units left of x 1136.
        float rw = hud.measureText(right);
        renderer.canvas.drawText(right, 1136f - rw - 38f, 66f, hudShadow);
        renderer.canvas.drawText(right, 1136f - rw - 40f, 64f, hud);
    }

    public enum Phase { COUNTDOWN, PLAYING, OVER }

    /**
     * type picks the atlas and frame prefix, active marks a robot in its hole, hit blocks double
     * scoring, and hitFlash counts down the seconds of fade.
     */
    public static final class Mole {
        int type;
        boolean active;
        boolean hit;
        float hitFlash;
        Animation anim;
    }
}

/*
 * Runs a tower-stacking minigame. A present swings sideways above the tower, and a tap drops it.
 * On landing, the horizontal offset from the present below decides whether the run ends or how
 * many points it scores and how wide the new present is. The scene cycles through SWINGING,
 * DROPPING and SETTLING until it reaches OVER. Timing is driven by the host: it calls update and
 * draw each frame and forwards touches. Tower positions are in world space, and cameraY shifts
 * them upward on screen as the tower grows.
 */
package com.alvivel.ekoloko.game;

import engine.Animation;
import engine.AtlasFrame;
import engine.Renderer;
import engine.Scene;
import engine.SoundManager;
import engine.TextureAtlas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Present Stacker: present boxes swing above the tower and must be timed into the
 * stack. Closer landings score more; a near-perfect landing gets a "Perfect" bonus.
 * Too small an overlap ends the run.
 */
public final class GiftStackScene implements Scene {
    /**
     * Tower spacing uses this height: each landed present sits exactly PRESENT_H above the one
     * below, since it lands at topOfTower().
     */
    private static final float PRESENT_W = 101f;
    private static final float PRESENT_H = 102f;
    private static final float GROUND_Y = 560f;
    private static final float SWING_SPEED = 330f;
    /**
     * The swinging present may move at most this far either side of the top present's centre, so
     * it always starts at least partly over the stack.
     */
    private static final float SWING_REACH = 75.75f;
    private static final float DROP_SPEED = 900f;
    /**
     * A landing whose overlap is at or below this ends the game. With a 101-wide present below, a
     * centre offset of 83 or more leaves 18 or less.
     */
    private static final float MIN_OVERLAP = 18f;
    private static final float PERFECT_TOLERANCE = 16f;
    private static final float GREAT_TOLERANCE = 38f;
    /**
     * When the tower top would be drawn above this screen y, the camera scrolls so the top sits
     * exactly at this height.
     */
    private static final float CAMERA_TRIGGER_Y = 330f;

    public enum Phase { SWINGING, DROPPING, SETTLING, OVER }

    private final Random random = new Random();
    private TextureAtlas atlas;
    private SoundManager sound;

    /**
     * Index 0 is always the ground present, and the last element is the current top. Landing only
     * ever appends.
     */
    private final List<Present> tower = new ArrayList<Present>();

    private Present falling;
    private Phase phase = Phase.SWINGING;
    private float swingDirection = 1f;
    private float settleTimer;
    private int score;
    private int combo;
    private float cameraY;

    private float bonusTimer;
    private float bonusX;
    private float bonusY;
    private boolean bonusPerfect;

    private Animation starTwinkle;

    private Paint hud;
    private Paint hudShadow;

    @Override
    public void load(Context context) {
        atlas = TextureAtlas.loadAtlas(context.getAssets(), "presentstacker_en");
        sound = SoundManager.getInstance(context);
        sound.loadSound("drop.mp3");
        sound.loadSound("settle.mp3");
        sound.loadSound("perfect.mp3");
        sound.loadSound("crash.wav");
        if (atlas != null) {
            starTwinkle = new Animation(atlas.findNumberedFrames("star"), 12f, true);
        }
        hud = new Paint(Paint.ANTI_ALIAS_FLAG);
        hud.setColor(Color.WHITE);
        hud.setTextSize(44f);
        hud.setFakeBoldText(true);
        hudShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudShadow.setColor(Color.argb(160, 0, 0, 0));
        hudShadow.setTextSize(44f);
        hudShadow.setFakeBoldText(true);

        sound.playMusic("jungle_hut.mp3");
        // Music starts before restart() so the first round has sound. restart() also builds the
        // ground present and spawns the first swinging one.
        restart();
    }

    @Override
    public void restart() {
        tower.clear();
        score = 0;
        combo = 0;
        cameraY = 0f;
        bonusTimer = 0f;
        phase = Phase.SWINGING;

        // Ground present anchors the whole tower.
        Present ground = new Present();
        // 568 is the centre of the 1136-wide play area that the swing clamps against in update.
        ground.x = 568f;
        ground.y = GROUND_Y;
        ground.variant = random.nextInt(8);
        ground.width = PRESENT_W;
        tower.add(ground);

        spawnNext();
    }

    private void spawnNext() {
        Present present = new Present();
        present.variant = random.nextInt(8);
        present.width = PRESENT_W;
        // New presents start at the left edge of the swing range around the current top and move
        // right first.
        float anchor = tower.isEmpty() ? 568f : tower.get(tower.size() - 1).x;
        present.x = Math.max(PRESENT_W, anchor - SWING_REACH);
        // Sits 260 above the tower top; update() recomputes this every swinging frame.
        present.y = topOfTower() - 260f;
        falling = present;
        swingDirection = 1f;
        phase = Phase.SWINGING;
    }

    private float topOfTower() {
        if (tower.isEmpty()) {
            return GROUND_Y;
        }
        Present top = tower.get(tower.size() - 1);
        // Returns the y where the next present should rest, one present height above the top
        // present's centre.
        return top.y - PRESENT_H;
    }

    @Override
    public void onTouch(int action, float x, float y, int pointerId) {
        if (action != MotionEvent.ACTION_DOWN) {
            return;
        }
        // Only the first touch-down during a swing starts a drop. Taps while dropping, settling or
        // after game over are ignored.
        if (phase == Phase.SWINGING && falling != null) {
            phase = Phase.DROPPING;
            sound.playSoundAtVolume("drop.mp3", 0.8f);
        }
    }

    private void land() {
        Present below = tower.get(tower.size() - 1);
        // Scores by centre distance, e.g. below at 568 and falling at 580 gives distance 12, which
        // is Perfect; overlap 101 − 12 = 89 is still checked first against MIN_OVERLAP.
        float distance = Math.abs(falling.x - below.x);
        float overlap = below.width - distance;

        if (overlap <= MIN_OVERLAP) {
            // On a failed landing the present is neither added nor cleared, so it stays drawn
            // where it stopped.
            phase = Phase.OVER;
            sound.playSound("crash.wav");
            return;
        }

        int points;
        if (distance <= PERFECT_TOLERANCE) {
            combo++;
            // combo was just incremented, so the multiplier is at least 1. The third perfect in a
            // row scores 300.
            points = 100 * Math.max(1, combo);
            // A perfect landing snaps exactly onto the lower present and keeps its width, so the
            // tower does not narrow.
            falling.x = below.x;
            falling.width = below.width;
            bonusPerfect = true;
            bonusTimer = 1.0f;
            sound.playSound("perfect.mp3");
        } else if (distance <= GREAT_TOLERANCE) {
            combo++;
            points = 60 * Math.max(1, combo);
            // Width is overlap plus 19, capped at the lower width. For distance 30 under a
            // 101-wide present that is 71 + 19 = 90.
            falling.width = Math.min(below.width, overlap + 19f);
            bonusPerfect = false;
            bonusTimer = 1.0f;
            sound.playSound("settle.mp3");
        } else {
            combo = 0;
            // A plain landing breaks the combo and narrows the present to the raw overlap. Later
            // landings measure against this smaller width.
            falling.width = overlap;
            points = 25;
            sound.playSound("settle.mp3");
        }

        score += points;
        bonusX = falling.x;
        // The popup position is stored in screen space using the current camera, 70 above the
        // landed present.
        bonusY = falling.y - cameraY - 70f;

        tower.add(falling);
        falling = null;
        // A short pause before the next spawn. The camera adjusts when it ends.
        settleTimer = 0.16f;
        phase = Phase.SETTLING;
    }

    @Override
    public void update(float dt) {
        if (starTwinkle != null) {
            starTwinkle.update(dt);
        }
        if (bonusTimer > 0f) {
            bonusTimer -= dt;
        }

        switch (phase) {
            case SWINGING:
                if (falling == null) {
                    spawnNext();
                    break;
                }
                // Swing speed grows 9 per tower present and caps at +260 from about 29 presents.
                // One present gives 339; the cap gives 590.
                float speed = SWING_SPEED + Math.min(tower.size() * 9f, 260f);
                falling.x += swingDirection * speed * dt;
                Present below = tower.get(tower.size() - 1);
                float minX = Math.max(PRESENT_W, below.x - SWING_REACH);
                // Clamped both to the reach around the top present and to the play area. Hitting a
                // bound reverses direction, so the present ping-pongs.
                float maxX = Math.min(1136f - PRESENT_W, below.x + SWING_REACH);
                if (falling.x > maxX) {
                    falling.x = maxX;
                    swingDirection = -1f;
                } else if (falling.x < minX) {
                    falling.x = minX;
                    swingDirection = 1f;
                }
                // Keeps the swinging present 260 above the tower top each frame.
                falling.y = topOfTower() - 260f;
                break;
            case DROPPING:
                if (falling == null) {
                    phase = Phase.SWINGING;
                    break;
                }
                falling.y += DROP_SPEED * dt;
                float target = topOfTower();
                // Snapping to the exact target before land() keeps tower spacing at exactly
                // PRESENT_H even when a large dt overshoots.
                if (falling.y >= target) {
                    falling.y = target;
                    land();
                }
                break;
            case SETTLING:
                settleTimer -= dt;
                if (settleTimer <= 0f) {
                    // Worked case: with the ground at 560 and cameraY 0, the third present lands
                    // at y 356, so topOfTower is 254. That is 76 above 330, so cameraY becomes −76
                    // and the top is drawn at 330. cameraY only ever decreases.
                    float needed = topOfTower() - cameraY;
                    float floor = CAMERA_TRIGGER_Y;
                    if (needed < floor) {
                        cameraY -= (floor - needed);
                    }
                    spawnNext();
                }
                break;
            default:
                break;
        }
    }

    private void drawPresent(Renderer renderer, Present present) {
        float drawY = present.y - cameraY;
        // Skips presents well outside the vertical range drawn, from 204 above the top edge to
        // below y 844.
        if (drawY < -PRESENT_H * 2f || drawY > 844f) {
            return;
        }
        if (atlas == null) {
            return;
        }
        // variant 0–7 maps to frame suffix 1–8.
        int variant = present.variant % 8 + 1;
        AtlasFrame bottom = atlas.getFrame("presentBottom000" + variant);
        AtlasFrame front = atlas.getFrame("presentFront000" + variant);
        AtlasFrame top = atlas.getFrame("presentTop000" + variant);
        if (bottom != null) {
            renderer.drawCentered(atlas, bottom, present.x, drawY);
        }
        if (front != null) {
            renderer.drawCentered(atlas, front, present.x, drawY);
        }
        if (top != null) {
            renderer.drawCentered(atlas, top, present.x, drawY - PRESENT_H * 0.5f);
        }
        // Draws a plain rectangle only when none of the three frames exists. The rectangle is
        // always the full base width, not the narrowed present width.
        if (bottom == null && front == null && top == null) {
            renderer.paint.setColor(Color.rgb(220, 80, 90));
            renderer.canvas.drawRect(present.x - PRESENT_W * 0.5f, drawY - PRESENT_H * 0.5f,
                    present.x + PRESENT_W * 0.5f, drawY + PRESENT_H * 0.5f, renderer.paint);
        }
    }

    private void drawBackdrop(Renderer renderer) {
        renderer.canvas.drawColor(Color.rgb(16, 24, 64));
        if (atlas == null) {
            return;
        }
        float parallax = cameraY * 0.55f;
        // Draws only three 640-tall backdrop rows around the parallax offset. floorMod cycles them
        // through back1–back4 even for negative indices. For example, cameraY −1000 gives parallax
        // −550 and baseIndex −1, so rows −2, −1 and 0 are drawn.
        int baseIndex = (int) Math.floor(parallax / 640f);
        for (int index = baseIndex - 1; index <= baseIndex + 1; index++) {
            AtlasFrame stripe = atlas.getFrame("back" + (Math.floorMod(index, 4) + 1));
            if (stripe == null || stripe.width <= 0) {
                continue;
            }
            float rowY = index * 640f - parallax;
            // Repeats each row horizontally across the 1136 width. The width check above prevents
            // an endless loop on a zero-width frame.
            for (float tile = 0f; tile < 1136f; tile += stripe.width) {
                renderer.drawFrame(atlas, stripe, tile, rowY, 1f, 1f, 0f, 255);
            }
        }
        AtlasFrame moon = atlas.getFrame("moon");
        if (moon != null) {
            renderer.drawCentered(atlas, moon, 940f, 130f - cameraY * 0.05f);
        }
        if (starTwinkle != null && !starTwinkle.frames.isEmpty()) {
            float[] starX = new float[] { 120f, 300f, 520f, 700f, 880f, 1040f };
            float[] starY = new float[] { 90f, 170f, 60f, 200f, 110f, 210f };
            for (int index = 0; index < starX.length; index++) {
                // All six stars share one twinkle animation, so they change frame together.
                AtlasFrame star = starTwinkle.currentFrame();
                renderer.drawCentered(atlas, star, starX[index], starY[index] - cameraY * 0.03f);
            }
        }
        AtlasFrame cloud = atlas.getFrame("cloud0001");
        if (cloud != null) {
            renderer.drawCentered(atlas, cloud, 260f, 300f - cameraY * 0.12f);
            renderer.drawCentered(atlas, cloud, 860f, 420f - cameraY * 0.16f);
        }
    }

    @Override
    public void draw(Renderer renderer) {
        drawBackdrop(renderer);
        for (Present present : tower) {
            drawPresent(renderer, present);
        }
        if (falling != null) {
            drawPresent(renderer, falling);
        }
        if (bonusTimer > 0f && atlas != null) {
            AtlasFrame popup = atlas.getFrame(bonusPerfect ? "bonusPerfect" : "bonusGreat");
            // The popup fades linearly with the remaining timer. At 0.5 seconds left, alpha is
            // 127.
            int alpha = (int) Math.max(0f, Math.min(255f, bonusTimer * 255f));
            renderer.drawCenteredScaled(atlas, popup, bonusX, bonusY, 1f, 1f, 0f, alpha);
        }

        String scoreText = "ניקוד: " + score;
        renderer.canvas.drawText(scoreText, 42f, 66f, hudShadow);
        renderer.canvas.drawText(scoreText, 40f, 64f, hud);
        // Height excludes the ground present. The text is right-aligned 40 from the edge, with its
        // shadow offset 2 pixels.
        String heightText = "גובה: " + (tower.size() - 1);
        float width = hud.measureText(heightText);
        renderer.canvas.drawText(heightText, 1136f - width - 38f, 66f, hudShadow);
        renderer.canvas.drawText(heightText, 1136f - width - 40f, 64f, hud);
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
    public void dispose() {
        if (sound != null) {
            sound.stopMusic();
        }
    }

    /**
     * Holds world-space centre position, current width and a frame variant. Width starts at
     * PRESENT_W and only shrinks on landing.
     */
    public static final class Present {
        float x;
        float y;
        float width;
        int variant;
    }
}

/*
 * Runs an endless side-scroller in which the runner stays at a fixed screen x while coins and
 * obstacles scroll left past it. load fetches the atlases, sounds and bitmaps, builds the
 * animations and HUD paints, starts music and then calls restart to reset the round. Each frame,
 * update ramps the speed, turns distance into score, advances the runner through RUNNING, JUMPING,
 * HURT and OVER, spawns and scrolls pickups and obstacles, and tests collisions. draw renders the
 * background, objects, runner and HUD from that same state. onTouch only starts a jump, and once
 * the state is OVER, update stops changing anything.
 */
package com.alvivel.ekoloko.game;

import engine.Animation;
import engine.AtlasFrame;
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
import java.util.Iterator;
import java.util.List;

/**
 * Side-scrolling "run and jump" game: the runner speeds up over time, coins
 * are collected by touching them and obstacles must be jumped over.
 *
 * Touch anywhere to jump.
 */
public final class CoinsRaceScene implements Scene {

    /**
     * Only RUNNING accepts a jump. HURT blocks further obstacle hits, and OVER freezes update and
     * is what gameOver reports.
     */
    public enum State { RUNNING, JUMPING, HURT, OVER }

    private static final float GROUND_Y = 500f;
    private static final float RUNNER_X = 260f;

    private static final float START_SPEED = 420f;
    private static final float MAX_SPEED = 900f;
    /**
     * At 12 px/s per second, the speed climbs from 420 to the 900 cap in 40 seconds.
     */
    private static final float SPEED_RAMP = 12f;          // px/s per second
    /**
     * Compared against speed by activeRunAnim, so the faster cycle starts about 18 seconds into a
     * round.
     */
    private static final float FAST_THRESHOLD = 640f;     // use runFastAnim above this

    private static final int MAX_LIVES = 3;

    private TextureAtlas clips;
    private TextureAtlas decal;   // parallax decoration strips
    private SoundManager sound;
    private Bitmap sky;
    private Bitmap ground;

    private Animation runAnim;
    private Animation runFastAnim;
    private Animation jumpAnim;
    private Animation hitAnim;
    private Animation coinAnim;
    private Animation coinBigAnim;

    /**
     * Both lists hold positions in screen pixels that are shifted left by speed*dt each frame.
     * Entries are removed once they pass off the left edge or are consumed.
     */
    private final List<Pickup> coins = new ArrayList<>();
    private final List<Obstacle> obstacles = new ArrayList<>();

    private State state = State.RUNNING;
    private float speed = START_SPEED;
    private float worldX;
    private float runnerY = GROUND_Y;
    private float velocityY;
    /**
     * Counts down to the next footstep sound. restart leaves it alone, so the first step can come
     * at once.
     */
    private float stepTimer;
    private float spawnCoinTimer;
    private float spawnObstacleTimer;
    private float hurtTimer;
    private int lives = MAX_LIVES;
    private int score;
    /**
     * Holds the fractional part of the distance score, so slow frames still add up to whole
     * points.
     */
    private float distanceScore;
    private int coinsCollected;
    private final java.util.Random random = new java.util.Random();

    private Paint hud;
    private Paint hudShadow;

    private static final float GRAVITY = 2600f;
    /**
     * With gravity 2600, a jump of -1020 px/s peaks after about 0.39 s at about 200 px above
     * GROUND_Y and lands after about 0.78 s.
     */
    private static final float JUMP_VELOCITY = -1020f;
    private static final float GRASS_INSET = 48f;
    private static final int COIN_POINTS = 10;
    private static final int BIG_COIN_POINTS = 50;

    @Override
    public void load(Context context) {
        clips = TextureAtlas.loadAtlas(context.getAssets(), "clips");
        decal = TextureAtlas.loadAtlas(context.getAssets(), "decal");
        sound = SoundManager.getInstance(context);
        String[] sfx = {"jump.wav", "step.wav", "coin.wav", "coin_22.wav",
                "slip.wav", "fall.wav", "ouch.wav", "quake.wav"};
        for (String s : sfx) {
            sound.loadSound(s);
        }
        sky = ImageLoader.loadBitmap(context, "skybg.jpg");
        ground = ImageLoader.loadBitmap(context, "gamebg.jpg");

        // Without the clips atlas, every animation stays null. The update and draw paths check for
        // null, and draw skips coins, obstacles and the runner.
        if (clips != null) {
            runAnim = new Animation(clips.findNumberedFrames("run"), 30f, true);
            runFastAnim = new Animation(clips.findNumberedFrames("runFast"), 45f, true);
            jumpAnim = new Animation(clips.findNumberedFrames("jump"), 22f, false);
            hitAnim = new Animation(clips.findNumberedFrames("hit"), 24f, false);
            coinAnim = new Animation(clips.findNumberedFrames("coin"), 24f, true);
            coinBigAnim = new Animation(clips.findNumberedFrames("coin_big"), 24f, true);
        }

        hud = new Paint(Paint.ANTI_ALIAS_FLAG);
        hud.setColor(Color.WHITE);
        hud.setTextSize(44f);
        hud.setFakeBoldText(true);
        hudShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudShadow.setColor(Color.argb(160, 0, 0, 0));
        hudShadow.setTextSize(44f);
        hudShadow.setFakeBoldText(true);

        sound.playMusic("music.mp3");
        restart();
    }

    @Override
    public void restart() {
        coins.clear();
        obstacles.clear();
        state = State.RUNNING;
        speed = START_SPEED;
        worldX = 0f;
        runnerY = GROUND_Y;
        velocityY = 0f;
        hurtTimer = 0f;
        // The first coin run comes 0.8 s after a restart and the first obstacle 2.2 s after.
        spawnCoinTimer = 0.8f;
        spawnObstacleTimer = 2.2f;
        lives = MAX_LIVES;
        score = 0;
        distanceScore = 0f;
        coinsCollected = 0;
        if (runAnim != null) runAnim.reset();
        if (runFastAnim != null) runFastAnim.reset();
    }

    @Override
    public void update(float dt) {
        if (state == State.OVER) return;

        speed = Math.min(MAX_SPEED, speed + SPEED_RAMP * dt);
        worldX += speed * dt;
        // At 420 px/s this adds 8.4 points per second. The whole part moves into score, and the
        // remainder stays for later frames.
        distanceScore += speed * dt * 0.02f;
        if (distanceScore >= 1f) {
            int whole = (int) distanceScore;
            score += whole;
            distanceScore -= whole;
        }

        // Runner physics
        if (state == State.JUMPING) {
            // Semi-implicit Euler: velocity is updated before position. On reaching or passing the
            // ground line, the runner is snapped back to GROUND_Y.
            velocityY += GRAVITY * dt;
            runnerY += velocityY * dt;
            if (runnerY >= GROUND_Y) {
                runnerY = GROUND_Y;
                velocityY = 0f;
                state = State.RUNNING;
            }
            if (jumpAnim != null) {
                jumpAnim.update(dt);
            }
        } else if (state == State.HURT) {
            hurtTimer -= dt;
            // A hit in mid-jump keeps the fall going; a runner still airborne when the hurt time
            // ends goes on as JUMPING and lands there.
            if (runnerY < GROUND_Y) {
                velocityY += GRAVITY * dt;
                // Clamped so that a fall during the hurt time never sinks below the ground line.
                runnerY = Math.min(GROUND_Y, runnerY + velocityY * dt);
            }
            if (hitAnim != null) {
                hitAnim.update(dt);
            }
            if (hurtTimer <= 0f) {
                state = runnerY < GROUND_Y ? State.JUMPING : State.RUNNING;
            }
        } else {
            Animation run = activeRunAnim();
            if (run != null) {
                run.update(dt);
            }
            stepTimer -= dt;
            if (stepTimer <= 0f) {
                // The step interval shrinks with speed but is floored at 0.16 s. At 420 px/s it is
                // about 0.21 s, and at 900 px/s, 0.1 is raised to 0.16.
                stepTimer = Math.max(0.16f, 90f / speed);
                sound.playSoundAtVolume("step.wav", 0.25f);
            }
        }

        if (coinAnim != null) coinAnim.update(dt);
        if (coinBigAnim != null) coinBigAnim.update(dt);

        // Spawn pickups / obstacles
        spawnCoinTimer -= dt;
        if (spawnCoinTimer <= 0f) {
            // The next coin run comes 0.55 to 1.35 s later.
            spawnCoinTimer = 0.55f + random.nextFloat() * 0.8f;
            spawnCoinRun();
        }
        spawnObstacleTimer -= dt;
        if (spawnObstacleTimer <= 0f) {
            // The gap narrows as speed rises: about 1.93 to 2.83 s at 420 px/s, and 1.4 to 2.3 s
            // at 900 px/s.
            spawnObstacleTimer = Math.max(1.05f, 2.4f - speed / MAX_SPEED)
                    + random.nextFloat() * 0.9f;
            Obstacle o = new Obstacle();
            // Spawned just right of the 1136 px screen width used by draw, so the obstacle scrolls
            // in from the edge.
            o.x = 1256f;
            o.variant = random.nextInt(5); // 0..4 → 0001..0005
            obstacles.add(o);
        }

        // Move coins + collision
        float step = speed * dt;
        Iterator<Pickup> coinIt = coins.iterator();
        while (coinIt.hasNext()) {
            Pickup c = coinIt.next();
            c.x -= step;
            if (c.x < -80f) {
                coinIt.remove();
                continue;
            }
            // The runner's hit centre is 70 px above its feet. On the ground it sits at y 430, so
            // a low coin at 410 is 20 apart and gets collected. Arcing coins at 290 or higher need
            // a jump.
            if (!c.taken && Math.abs(c.x - RUNNER_X) < 52f
                    && Math.abs(c.y - (runnerY - 70f)) < 78f) {
                c.taken = true;
                coinsCollected++;
                score += (c.big ? BIG_COIN_POINTS : COIN_POINTS);
                sound.playSoundAtVolume(c.big ? "coin_22.wav" : "coin.wav", 0.7f);
                coinIt.remove();
            }
        }

        // Move obstacles + collision (jump over small boxes)
        Iterator<Obstacle> obIt = obstacles.iterator();
        while (obIt.hasNext()) {
            Obstacle o = obIt.next();
            o.x -= step;
            if (o.x < -140f) {
                obIt.remove();
                continue;
            }
            // An obstacle costs a life only when it is within 72 px horizontally and the runner is
            // less than 120 px above the ground. Each obstacle can hit only once, because of
            // cleared.
            if (!o.cleared && state != State.HURT
                    && Math.abs(o.x - RUNNER_X) < 72f && runnerY > GROUND_Y - 120f) {
                o.cleared = true;
                lives--;
                // Score loses 40 points per hit but never drops below zero.
                score = Math.max(0, score - 40);
                state = State.HURT;
                hurtTimer = 0.7f;
                if (hitAnim != null) hitAnim.reset();
                sound.playSound("ouch.wav");
                if (lives <= 0) {
                    state = State.OVER;
                    sound.playSound("fall.wav");
                    // Stops the obstacle loop at once, so the remaining obstacles stay where they
                    // are for the frozen final frame.
                    break;
                }
            }
        }
    }

    private void spawnCoinRun() {
        // A run has 3 to 6 coins, spaced 74 px apart. One run in three is raised and arched, and
        // one in six puts a big coin in the middle.
        int count = 3 + random.nextInt(4);
        boolean arcing = random.nextInt(3) == 0;
        float baseY = arcing ? GROUND_Y - 210f : GROUND_Y - 90f;
        boolean big = random.nextInt(6) == 0;
        for (int i = 0; i < count; i++) {
            Pickup c = new Pickup();
            c.x = 1196f + i * 74f;
            // The sine goes from 0 at the first coin to a 60 px peak and back toward 0 at the
            // last. With 4 coins the lifts are about 0, 52, 52 and 0.
            float arc = arcing ? (float) Math.sin((double) i / (count - 1)
                    * Math.PI) * 60f : 0f;
            c.y = baseY - arc;
            // Integer division picks the middle slot: index 2 for counts of 4 and 5, and index 1
            // for 3.
            c.big = big && i == count / 2;
            coins.add(c);
        }
    }

    private Animation activeRunAnim() {
        // Falls back to the normal run cycle when the fast one is missing or has no frames.
        if (speed >= FAST_THRESHOLD && runFastAnim != null && !runFastAnim.frames.isEmpty()) {
            return runFastAnim;
        }
        return runAnim;
    }

    @Override
    public void onTouch(int action, float x, float y, int pointerId) {
        if (action != MotionEvent.ACTION_DOWN) return;
        if (state == State.RUNNING) {
            state = State.JUMPING;
            velocityY = JUMP_VELOCITY;
            if (jumpAnim != null) jumpAnim.reset();
            sound.playSoundAtVolume("jump.wav", 0.8f);
        }
    }

    @Override
    public void draw(Renderer r) {
        drawParallax(r);

        if (clips != null) {
            for (Pickup c : coins) {
                Animation a = c.big ? coinBigAnim : coinAnim;
                if (a != null) {
                    r.drawCentered(clips, a.currentFrame(), c.x, c.y);
                }
            }
            for (Obstacle o : obstacles) {
                // Variants 0 to 4 become the frame names ending in 0001 to 0005.
                String name = "obstacle_small000" + (o.variant + 1);
                AtlasFrame f = clips.getFrame(name);
                if (f != null) {
                    // Sprite's bottom edge sits ON the run line so it reads as
                    // standing on the ground (nudged into the track).
                    float top = GROUND_Y - f.height + 20f;
                    // Centred horizontally on the obstacle's x, so it matches the distance test in
                    // update.
                    r.drawFrame(clips, f, o.x - f.width / 2f, top, 1f, 1f, 0f,
                            0xFF);
                }
            }
            drawRunner(r);
        }

        drawHud(r);
    }

    /** Distance scrolls the {@code decal} strips (content width {@code w} from atlas). */
    private void drawParallax(Renderer r) {
        if (ground != null) {
            r.drawBackground(ground);
        } else if (sky != null) {
            r.drawBackground(sky);
        } else {
            r.canvas.drawColor(Color.rgb(120, 190, 235));
        }
        if (decal == null) {
            return;
        }
        float w = decalStripWidth(0);
        // The first strip index and its negative offset come from the scrolled distance. For
        // example, worldX 250 with w 102 gives index 2 and an offset of -46.
        int firstIndex = (int) (worldX / w);
        float offset = -(worldX % w);
        float screenW = 1136f;

        // Tile the decal strips along the grass band, behind the track.
        for (float dx = offset, i = firstIndex; dx < screenW; i++) {
            // Strip names cycle through d0 to d6 with floorMod, so the index never goes negative.
            String name = "d" + Math.floorMod((int) i, 7);
            AtlasFrame f = decal.getFrame(name);
            if (f == null) {
                // Stops tiling if a strip frame is missing, which also ends the loop when there is
                // nothing to advance dx by.
                break;
            }
            r.drawFrame(decal, f, dx, 452f, 1f, 1f, 0f, 0xFF);
            dx += f.width;
        }
    }

    private float decalStripWidth(int index) {
        if (decal == null) {
            return 102f;
        }
        AtlasFrame f = decal.getFrame("d" + index);
        // Uses the width of the first strip as the step for the scroll maths, defaulting to 102 px
        // when it is absent.
        return f != null ? f.width : 102f;
    }

    private void drawRunner(Renderer r) {
        Animation anim;
        switch (state) {
            case JUMPING:
                anim = jumpAnim;
                break;
            case HURT:
                anim = hitAnim;
                break;
            case OVER:
                anim = hitAnim;
                break;
            default:
                anim = activeRunAnim();
                break;
        }
        // Any state whose animation is missing or has no frames is drawn with the normal run cycle
        // instead.
        if (anim == null || anim.frames.isEmpty()) {
            anim = runAnim;
        }
        if (anim == null) return;
        AtlasFrame f = anim.currentFrame();
        if (f == null) return;
        int a = 255;
        // The alpha drops to 130 in alternate 0.05 s slices of the hurt time, so the runner
        // blinks.
        if (state == State.HURT && ((int) (hurtTimer * 20f) % 2 == 0)) {
            a = 130; // flicker while invulnerable
        }
        // The frame's bottom centre is anchored at the runner position, so runnerY is the feet
        // line.
        r.drawFrame(clips, f, RUNNER_X - f.width / 2f, runnerY - f.height, 1f, 1f, 0f, a);
    }

    private void drawHud(Renderer r) {
        String top = "ניקוד: " + score;
        // Each label is drawn twice: first the translucent shadow offset 2 px down and right, then
        // the white text.
        r.canvas.drawText(top, 42f, 66f, hudShadow);
        r.canvas.drawText(top, 40f, 64f, hud);

        String mid = "מטבעות: " + coinsCollected + "   חיים: " + Math.max(0, lives);
        // The second label is right-aligned 40 px from the 1136 px screen edge, using its measured
        // width.
        float wText = hud.measureText(mid);
        r.canvas.drawText(mid, 1136f - wText - 38f, 66f, hudShadow);
        r.canvas.drawText(mid, 1136f - wText - 40f, 64f, hud);
    }

    @Override
    public int score() {
        return score;
    }

    @Override
    public boolean gameOver() {
        return state == State.OVER;
    }

    @Override
    public void dispose() {
        if (sound != null) {
            sound.stopMusic();
        }
    }

    /** Small box obstacle — jump over when the model sits in RUNNER_X. */
    public static final class Obstacle {
        float x;
        int variant; // 0..4 → obstacle_small0001..0005
        /**
         * Set on the first hit, so the same obstacle cannot take a second life while it overlaps
         * the runner.
         */
        boolean cleared;
    }

    /** Coin pickup collected when the runner touches it — coin or coin_big. */
    public static final class Pickup {
        float x;
        float y;
        boolean big;
        /**
         * Always false for a coin still in the list, because a coin is removed in the same step
         * that marks it.
         */
        boolean taken;
    }
}

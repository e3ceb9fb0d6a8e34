/*
 * Runs a timed archery minigame. A touch-down starts drawing the bow, moving the finger aims it,
 * and lifting it fires. update() builds draw power over time, spawns targets crossing the screen,
 * moves arrows under gravity and checks box hits. A round lasts up to 60 seconds and 25 arrows. It
 * ends when time runs out, or once every arrow is spent and none is still flying. Scores are 250
 * for a bird and 100 for any other target.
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
import java.util.Locale;
import java.util.Random;

/**
 * Arrow shooting: drag to aim and power a bow, release to loose an arrow. Birds and
 * objects move across the screen; hits score points and bird hits are worth most.
 */
public final class RecyclingArrowsScene implements Scene {
    private static final int ARROWS_PER_ROUND = 25;
    private static final float ROUND_SECONDS = 60f;
    /**
     * Gravity is added to each arrow's vertical speed every second. Screen y grows downward, so
     * arrows curve down.
     */
    private static final float GRAVITY = 620f;

    private static final float BOW_X = 150f;
    private static final float BOW_Y = 420f;
    private static final float MIN_POWER = 520f;
    private static final float MAX_POWER = 1180f;
    /**
     * Time to reach full power while holding. Power rises linearly from 0 to 1 over this span.
     */
    private static final float FULL_DRAW_SECONDS = 0.85f;

    public static final class Arrow {
        float x;
        float y;
        float vx;
        float vy;
        float angle;
        /**
         * A spent arrow has hit something. It keeps flying and drawing, but scores no more.
         */
        boolean spent;
    }

    public static final class Target {
        float x;
        float y;
        float vx;
        int variant;
        boolean bird;
        boolean hit;
        /**
         * Time left before a hit target is removed. It keeps moving while it fades.
         */
        float hitTimer;
    }

    private final Random random = new Random();
    private TextureAtlas atlas;
    private SoundManager sound;
    private Bitmap background;
    private Bitmap tree;

    private final List<Arrow> arrows = new ArrayList<Arrow>();
    private final List<Target> targets = new ArrayList<Target>();

    private Animation bowAnim;
    private Animation birdAnim;

    private float clock;
    private float spawnTimer;
    /**
     * Angle is in degrees, where negative aims upward on screen.
     */
    private float aimAngle = -35f;
    private boolean drawing;
    private float drawPower;
    private int arrowsLeft = ARROWS_PER_ROUND;
    private int score;
    /**
     * Once set, stops update and touch handling until restart().
     */
    private boolean over;

    private Paint hud;
    private Paint hudShadow;
    private Paint meterBg;
    private Paint meterFill;

    @Override
    public void load(Context context) {
        atlas = TextureAtlas.loadAtlas(context.getAssets(), "spritesheets_en");
        sound = SoundManager.getInstance(context);
        sound.loadSound("fahit.wav");
        sound.loadSound("hit.wav");
        sound.loadSound("snd_btn.wav");
        sound.loadSound("levelup.wav");

        background = ImageLoader.loadBitmap(context, "background.jpg");
        if (background == null) {
            background = ImageLoader.loadBitmap(context, "skybg.jpg");
        }
        tree = ImageLoader.loadBitmap(context, "tree.png");

        if (atlas != null) {
            // The bow animation does not loop. Its frame is set directly from draw power rather
            // than advanced by time.
            bowAnim = new Animation(atlas.findNumberedFrames("BowAni"), 30f, false);
            birdAnim = new Animation(atlas.findNumberedFrames("birdFly"), 24f, true);
        }

        hud = new Paint(Paint.ANTI_ALIAS_FLAG);
        hud.setColor(Color.WHITE);
        hud.setTextSize(44f);
        hud.setFakeBoldText(true);
        hudShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudShadow.setColor(Color.argb(160, 0, 0, 0));
        hudShadow.setTextSize(44f);
        hudShadow.setFakeBoldText(true);
        meterBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        meterBg.setColor(Color.argb(140, 0, 0, 0));
        meterFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        meterFill.setColor(Color.rgb(240, 190, 60));

        sound.playMusic("fabgm.mp3");
        restart();
    }

    @Override
    public void restart() {
        arrows.clear();
        targets.clear();
        score = 0;
        clock = 0f;
        arrowsLeft = ARROWS_PER_ROUND;
        spawnTimer = 0.4f;
        drawing = false;
        drawPower = 0f;
        over = false;
        if (bowAnim != null) {
            bowAnim.setFrame(0);
        }
    }

    @Override
    public void onTouch(int action, float x, float y, int pointerId) {
        if (over) {
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // With no arrows left, new draws are refused. Arrows already in flight still finish.
            if (arrowsLeft <= 0) {
                return;
            }
            drawing = true;
            drawPower = 0f;
            updateAim(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (drawing) {
                updateAim(x, y);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (!drawing) {
                return;
            }
            drawing = false;
            release();
        }
    }

    private void updateAim(float x, float y) {
        float dx = x - BOW_X;
        float dy = y - BOW_Y;
        // Forcing at least 20 pixels of forward distance keeps the aim pointing right even when
        // the finger is behind the bow.
        if (dx < 20f) {
            dx = 20f;
        }
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        // The angle is clamped to −70..20 degrees. A touch at (350, 220) gives dx 200 and dy −200,
        // so the bow aims at −45 degrees.
        aimAngle = Math.max(-70f, Math.min(20f, degrees));
    }

    private void release() {
        if (arrowsLeft <= 0) {
            return;
        }
        arrowsLeft--;
        // Power maps linearly onto speed. Half power gives 520 + 660 × 0.5 = 850, and a quick tap
        // near zero power still fires at 520.
        float speed = MIN_POWER + (MAX_POWER - MIN_POWER) * drawPower;
        double radians = Math.toRadians(aimAngle);
        Arrow arrow = new Arrow();
        arrow.x = BOW_X + 40f;
        // The arrow starts offset from the bow centre, ahead of the bow and above it.
        arrow.y = BOW_Y - 30f;
        arrow.vx = (float) (Math.cos(radians) * speed);
        arrow.vy = (float) (Math.sin(radians) * speed);
        arrow.angle = aimAngle;
        arrows.add(arrow);
        sound.playSoundAtVolume("snd_btn.wav", 0.6f);
        drawPower = 0f;
        if (bowAnim != null) {
            bowAnim.setFrame(0);
        }
    }

    private void spawnTarget() {
        Target target = new Target();
        // About one target in four is a bird. Birds are faster (210–300 against 120–210) and fly
        // higher (y 110–240 against 240–430).
        target.bird = random.nextInt(4) == 0;
        boolean fromLeft = random.nextBoolean();
        float speed = target.bird ? 210f + random.nextFloat() * 90f : 120f + random.nextFloat() * 90f;
        target.vx = fromLeft ? speed : -speed;
        // Targets start 160 beyond the edge they enter from and head across the screen.
        target.x = fromLeft ? -160f : 1136f + 160f;
        if (target.bird) {
            target.y = 110f + random.nextFloat() * 130f;
        } else {
            target.y = 240f + random.nextFloat() * 190f;
        }
        // Picks one of 15 object frames, drawn as object0001 to object0015.
        target.variant = random.nextInt(15);
        targets.add(target);
    }

    @Override
    public void update(float dt) {
        if (over) {
            return;
        }
        clock += dt;
        // The clock advances before this check, so the round ends on the first frame at or past 60
        // seconds. The arrow condition waits until the last shot has left the screen.
        if (clock >= ROUND_SECONDS || (arrowsLeft <= 0 && arrows.isEmpty())) {
            over = true;
            return;
        }

        if (birdAnim != null) {
            birdAnim.update(dt);
        }
        if (drawing) {
            drawPower = Math.min(1f, drawPower + dt / FULL_DRAW_SECONDS);
            if (bowAnim != null && bowAnim.frames.size() > 0) {
                // Spreads draw power across the frames. With 10 frames, half power shows frame 4,
                // and full power shows the last.
                bowAnim.setFrame((int) (drawPower * (bowAnim.frames.size() - 1)));
            }
        }

        spawnTimer -= dt;
        if (spawnTimer <= 0f) {
            // The next target comes 0.75–1.65 seconds later.
            spawnTimer = 0.75f + random.nextFloat() * 0.9f;
            spawnTarget();
        }

        Iterator<Target> targetIter = targets.iterator();
        while (targetIter.hasNext()) {
            Target target = targetIter.next();
            target.x += target.vx * dt;
            if (target.hit) {
                target.hitTimer -= dt;
                if (target.hitTimer <= 0f) {
                    targetIter.remove();
                    continue;
                }
            }
            // Removes targets once they have crossed the far side, with margins wider than the
            // spawn offset so new ones are not dropped immediately.
            if (target.x < -220f || target.x > 1136f + 260f) {
                targetIter.remove();
            }
        }

        Iterator<Arrow> arrowIter = arrows.iterator();
        while (arrowIter.hasNext()) {
            Arrow arrow = arrowIter.next();
            // Velocity is updated before position, so gravity affects this frame's movement.
            arrow.vy += GRAVITY * dt;
            arrow.x += arrow.vx * dt;
            arrow.y += arrow.vy * dt;
            // Points the arrow along its current velocity so it tilts down as it falls.
            arrow.angle = (float) Math.toDegrees(Math.atan2(arrow.vy, arrow.vx));

            if (!arrow.spent) {
                for (Target target : targets) {
                    if (target.hit) {
                        continue;
                    }
                    // Hit boxes are centred on the target and half-sized as shown: 80×76 for
                    // birds, 160×140 for objects.
                    float halfW = target.bird ? 40f : 80f;
                    float halfH = target.bird ? 38f : 70f;
                    if (Math.abs(arrow.x - target.x) < halfW && Math.abs(arrow.y - target.y) < halfH) {
                        target.hit = true;
                        target.hitTimer = 0.35f;
                        arrow.spent = true;
                        int points = target.bird ? 250 : 100;
                        score += points;
                        sound.playSound(target.bird ? "levelup.wav" : "fahit.wav");
                        // Stops at the first hit, so one arrow scores against at most one target.
                        break;
                    }
                }
            }

            // Removal bounds: below y 700 or past either side. An arrow flying up off the top
            // stays until gravity brings it back.
            if (arrow.y > 700f || arrow.x > 1136f + 200f || arrow.x < -100f) {
                arrowIter.remove();
            }
        }
    }

    private void drawPowerMeter(Renderer renderer) {
        float left = BOW_X - 60f;
        float top = BOW_Y + 120f;
        renderer.canvas.drawRoundRect(left, top, left + 200f, top + 22f, 11f, 11f, meterBg);
        // The fill is inset 3 pixels, and its width scales with power up to 194.
        renderer.canvas.drawRoundRect(left + 3f, top + 3f, left + 3f + 194f * drawPower, top + 19f, 8f, 8f, meterFill);
    }

    private void drawHud(Renderer renderer) {
        String scoreText = "ניקוד: " + score;
        renderer.canvas.drawText(scoreText, 42f, 66f, hudShadow);
        renderer.canvas.drawText(scoreText, 40f, 64f, hud);
        // Remaining seconds round up, so 59.2 seconds elapsed shows 1.
        int remaining = (int) Math.ceil(Math.max(0f, ROUND_SECONDS - clock));
        String sub = "חיצים: " + arrowsLeft + "   זמן: " + remaining;
        float width = hud.measureText(sub);
        renderer.canvas.drawText(sub, 1136f - width - 38f, 66f, hudShadow);
        renderer.canvas.drawText(sub, 1136f - width - 40f, 64f, hud);
    }

    @Override
    public void draw(Renderer renderer) {
        if (background != null) {
            renderer.drawBackground(background);
        } else {
            renderer.canvas.drawColor(Color.rgb(135, 200, 240));
        }

        if (atlas != null) {
            AtlasFrame cloudA = atlas.getFrame("cloud1");
            AtlasFrame cloudB = atlas.getFrame("cloud2");
            AtlasFrame cloudC = atlas.getFrame("cloud3");
            float span = 1136f + 300f;
            // The drift wraps every 1436 pixels of travel at 14 pixels per second. Each cloud
            // scales it differently for a layered look.
            float drift = clock * 14f % span;
            if (cloudA != null) {
                renderer.drawCentered(atlas, cloudA, 1136f - drift + 120f, 90f);
            }
            if (cloudB != null) {
                renderer.drawCentered(atlas, cloudB, 1136f - drift * 0.7f - 260f, 150f);
            }
            if (cloudC != null) {
                renderer.drawCentered(atlas, cloudC, 1136f - drift * 1.3f + 420f, 70f);
            }
        }

        if (tree != null) {
            renderer.drawBackground(tree);
        }

        if (atlas != null) {
            for (Target target : targets) {
                if (target.bird) {
                    if (birdAnim != null) {
                        float scale = 2.2f;
                        // A negative horizontal scale mirrors birds moving left.
                        float flip = target.vx < 0f ? -scale : scale;
                        renderer.drawCenteredScaled(atlas, birdAnim.currentFrame(), target.x, target.y,
                                flip, scale, 0f, target.hit ? 120 : 255);
                    }
                } else {
                    String name = String.format(Locale.US, "object%04d", target.variant + 1);
                    AtlasFrame bottle = atlas.getFrame(name);
                    renderer.drawCenteredScaled(atlas, bottle, target.x, target.y, 1f, 1f, 0f, target.hit ? 120 : 255);
                }
            }

            AtlasFrame arrowFrame = atlas.getFrame("arrow");
            for (Arrow arrow : arrows) {
                renderer.drawCenteredScaled(atlas, arrowFrame, arrow.x, arrow.y, 1f, 1f, arrow.angle, 255);
            }

            if (bowAnim != null) {
                AtlasFrame bowFrame = bowAnim.currentFrame();
                // The bow tilts by only 35 percent of the aim angle, so −45 degrees of aim rotates
                // the sprite about −16 degrees.
                renderer.drawCenteredScaled(atlas, bowFrame, BOW_X, BOW_Y, 1f, 1f, aimAngle * 0.35f, 255);
            }
        }

        // The power meter shows only while the bow is being drawn.
        if (drawing) {
            drawPowerMeter(renderer);
        }
        drawHud(renderer);
    }

    @Override
    public int score() {
        return score;
    }

    @Override
    public boolean gameOver() {
        return over;
    }

    @Override
    public void dispose() {
        if (sound != null) {
            sound.stopMusic();
        }
    }
}

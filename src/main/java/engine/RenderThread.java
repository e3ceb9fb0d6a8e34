/*
 * Game loop thread. On its first pass it loads the scene; each pass then updates with a clamped
 * time step, draws into the locked surface canvas under the renderer's offset and scale, posts the
 * frame and sleeps to hold about 60 fps. It stops when running goes false, the view has no scene,
 * or it is interrupted during the sleep.
 */
package engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public final class RenderThread extends Thread {

    public final GameView view;
    public volatile boolean running;
    /**
     * The flag belongs to each thread, so a thread started again through startRendering calls
     * scene.load again.
     */
    public boolean loaded;

    public RenderThread(GameView view) {
        super("ekoloko-render");
        this.view = view;
    }

    @Override
    public void run() {
        SurfaceHolder holder = view.getHolder();
        long last = System.nanoTime();

        while (running) {
            Scene scene = view.scene;
            if (scene == null) {
                break;
            }
            if (!loaded) {
                scene.load(view.getContext());
                loaded = true;
                // The clock is reset after loading so that load time does not become the first dt.
                last = System.nanoTime();
            }

            long now = System.nanoTime();
            // For example, a 200 ms stall gives dt = 0.2, which is cut to 0.05 below.
            float dt = (now - last) / 1_000_000_000f;
            last = now;

            // clamp the step so a long stall does not make the scene jump
            if (dt > 0.05f) {
                dt = 0.05f;
            }
            if (dt < 0f) {
                dt = 0f;
            }

            scene.update(dt);

            android.graphics.Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    Renderer renderer = view.renderer;
                    // renderer.canvas is set only while the scene draws; at other times it is null
                    // and the Renderer draw methods return without drawing.
                    renderer.canvas = canvas;
                    canvas.save();
                    canvas.translate(renderer.offsetX, renderer.offsetY);
                    canvas.scale(renderer.scale, renderer.scale);
                    scene.draw(view.renderer);
                    // The field is read again because the scene may have cleared it; restore
                    // undoes the translate and scale applied above.
                    Canvas current = renderer.canvas;
                    if (current != null) {
                        current.restore();
                        renderer.canvas = null;
                    }
                }
            } finally {
                if (canvas != null) {
                    try {
                        // If the surface has gone away, the IllegalStateException from posting is
                        // ignored and the loop goes on.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalStateException ignored) {
                    }
                }
            }

            // aim for about 60 frames per second
            long frameTime = System.nanoTime() - now;
            // For example, a frame that took 6 ms leaves 16.67 - 6, which truncates to a 10 ms
            // sleep; no sleep happens when 1 ms or less remains.
            long sleepMillis = (16666666L - frameTime) / 1_000_000L;
            if (sleepMillis > 1L) {
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}

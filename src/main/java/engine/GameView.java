/*
 * Android surface view that owns the render thread and maps touches into the 1136x640 world.
 * surfaceCreated and surfaceDestroyed start and stop the thread, and startRendering runs only once
 * a scene is set, so setScene alone starts nothing. surfaceChanged writes scale and offsets into
 * the shared renderer, which both the render thread and the touch mapping read.
 */
package engine;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvivel.ekoloko.ui.GameActivity;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {

    public final Renderer renderer = new Renderer();

    public Scene scene;

    public volatile boolean surfaceReady;
    public RenderThread renderThread;

    public GameView(GameActivity context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void startRendering() {
        // A thread is started only when the surface exists, a scene is set and no live thread
        // exists, so repeated calls never start a second one.
        if (surfaceReady && scene != null && (renderThread == null || !renderThread.isAlive())) {
            renderThread = new RenderThread(this);
            renderThread.running = true;
            renderThread.start();
        }
    }

    public void stopRendering() {
        // The field is cleared first so that a later startRendering builds a fresh thread; join
        // waits at most one second, so the old thread may still be running when this returns.
        RenderThread t = renderThread;
        renderThread = null;
        if (t == null) {
            return;
        }
        t.running = false;
        try {
            t.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startRendering();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // fit the 1136x640 world into the surface, keeping its aspect ratio
        float width = w;
        float height = h;
        // For example, a 2272x1080 surface gives s = min(2.0, 1.6875) = 1.6875; the world is then
        // 1917 pixels wide, so offsetX = (2272 - 1917) / 2 = 177.5 and offsetY = 0.
        float s = Math.min(width / 1136f, height / 640f);
        renderer.scale = s;
        renderer.offsetX = (width - 1136f * s) * 0.5f;
        renderer.offsetY = (height - s * 640f) * 0.5f;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopRendering();
    }

    // touch actions passed to the scene: 0 = down, 1 = up, 2 = move
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scene is read once so that every branch uses the same object.
        Scene s = scene;
        if (s == null) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int idx = event.getActionIndex();
                // This undoes the render transform: subtract the letterbox offset, then divide by
                // the scale.
                float wx = (event.getX(idx) - renderer.offsetX) / renderer.scale;
                float wy = (event.getY(idx) - renderer.offsetY) / renderer.scale;
                s.onTouch(0, wx, wy, event.getPointerId(idx));
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move event carries every active pointer, so each one is sent to the scene as
                // its own action 2.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    float wx = (event.getX(i) - renderer.offsetX) / renderer.scale;
                    float wy = (event.getY(i) - renderer.offsetY) / renderer.scale;
                    s.onTouch(2, wx, wy, event.getPointerId(i));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // A cancelled gesture reaches the scene as an ordinary up (1).
            case MotionEvent.ACTION_CANCEL: {
                int idx = event.getActionIndex();
                float wx = (event.getX(idx) - renderer.offsetX) / renderer.scale;
                float wy = (event.getY(idx) - renderer.offsetY) / renderer.scale;
                s.onTouch(1, wx, wy, event.getPointerId(idx));
                return true;
            }
            default:
                // Any other action is left unhandled by returning false.
                return false;
        }
    }
}

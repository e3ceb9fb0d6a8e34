/*
 * Contract the render loop and view drive: load runs once on the render thread, then update with
 * dt in seconds and draw run each frame, and onTouch receives world coordinates with action 0, 1
 * or 2.
 */
package engine;

import android.content.Context;

public interface Scene {

    void load(Context context);

    void update(float dt);

    void draw(Renderer renderer);

    void restart();

    void dispose();

    void onTouch(int action, float wx, float wy, int pointerId);

    int score();

    boolean gameOver();
}

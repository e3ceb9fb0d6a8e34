/*
 * Steps through a list of atlas frames at a fixed rate: the caller feeds elapsed seconds to update
 * and reads currentFrame to draw. A looping animation wraps to the first frame, while a
 * non-looping one holds its last frame and sets finished until reset or setFrame clears it.
 */
package engine;

import java.util.ArrayList;

public final class Animation {

    public final ArrayList<AtlasFrame> frames;
    public final float frameDuration;
    public final boolean looping;

    public int frameIndex;
    public float elapsed;
    public boolean finished;

    public Animation(ArrayList<AtlasFrame> frames, float fps, boolean looping) {
        this.frames = frames;
        // A rate of zero or below falls back to 24 frames per second; for example, 12 fps gives
        // about 0.083 s per frame.
        this.frameDuration = fps > 0f ? 1f / fps : 1f / 24f;
        this.looping = looping;
    }

    public AtlasFrame currentFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        // Clamping keeps a frameIndex set too high by a caller from indexing past the list.
        int idx = Math.min(frameIndex, frames.size() - 1);
        return frames.get(idx);
    }

    public void reset() {
        elapsed = 0f;
        frameIndex = 0;
        finished = false;
    }

    public void setFrame(int index) {
        if (frames.isEmpty()) {
            return;
        }
        frameIndex = Math.max(0, Math.min(index, frames.size() - 1));
        elapsed = 0f;
        finished = false;
    }

    public void update(float dt) {
        if (frames.isEmpty() || finished) {
            return;
        }
        elapsed += dt;
        // One large step can advance several frames: with 0.1 s frames and dt 0.25, two frames
        // pass and 0.05 s carries over.
        while (elapsed >= frameDuration) {
            elapsed -= frameDuration;
            frameIndex++;
            if (frameIndex >= frames.size()) {
                if (looping) {
                    frameIndex = 0;
                } else {
                    // A non-looping animation stays on its last frame, and finished stops any
                    // further update until reset or setFrame.
                    frameIndex = frames.size() - 1;
                    finished = true;
                    return;
                }
            }
        }
    }
}

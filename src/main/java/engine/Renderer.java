/*
 * Draws bitmaps in 1136x640 world units onto the canvas that the render thread assigns, which
 * already carries GameView's scale and offset. The paint and rectangles are reused on every call.
 * drawFrame places trimmed and rotated atlas frames, and the centered variants turn a center point
 * into drawFrame's top-left corner.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class Renderer {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    public float scale = 1f;
    public float offsetX = 0f;
    public float offsetY = 0f;

    public Canvas canvas;

    public void drawBackground(Bitmap bitmap) {
        if (bitmap == null || canvas == null) {
            return;
        }
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The background is stretched to the whole world area, whatever the bitmap's aspect ratio.
        dstRect.set(0f, 0f, 1136f, 640f);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    public void drawFrame(TextureAtlas atlas, AtlasFrame frame,
            float x, float y, float scaleX, float scaleY, float angleDeg, int alpha) {
        if (atlas == null || frame == null || canvas == null || atlas.texture.isRecycled()) {
            return;
        }
        float sx = Math.abs(scaleX);
        float sy = Math.abs(scaleY);
        boolean rotated = frame.rotated;
        // These are the crop's width and height as it appears upright, after undoing the rotation
        // used to pack it in the atlas.
        int cropW = rotated ? frame.height : frame.width;
        int cropH = rotated ? frame.width : frame.height;

        // The trimmed crop is placed inside the untrimmed source box, centered and then shifted by
        // the frame offset; offsetY is subtracted, so a positive value moves the crop up. For
        // example, sourceWidth 100, crop width 60 and offsetX 5 give offX = 25.
        float offX = (frame.sourceWidth - cropW) * 0.5f + frame.offsetX;
        float offY = (frame.sourceHeight - cropH) * 0.5f - frame.offsetY;

        float left = x + offX * sx;
        float top = y + offY * sy;
        float destW = (rotated ? frame.height : frame.width) * sx;
        float destH = (rotated ? frame.width : frame.height) * sy;

        paint.setAlpha(alpha);
        srcRect.set(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);

        // A negative scale means a mirror image, which is why the sizes above use the magnitudes.
        boolean transform = angleDeg != 0f || scaleX < 0f || scaleY < 0f;
        if (!transform && !rotated) {
            dstRect.set(left, top, left + destW, top + destH);
            canvas.drawBitmap(atlas.texture, srcRect, dstRect, paint);
        } else {
            // Saving and restoring to the same count keeps this frame's rotation and flips from
            // affecting later draws.
            int save = canvas.save();
            if (transform) {
                // The pivot for rotation and flipping is the center of the scaled, untrimmed
                // source box.
                float cx = x + frame.sourceWidth * 0.5f * sx;
                float cy = y + frame.sourceHeight * 0.5f * sy;
                if (angleDeg != 0f) {
                    canvas.rotate(angleDeg, cx, cy);
                }
                if (scaleX < 0f || scaleY < 0f) {
                    canvas.scale(scaleX < 0f ? -1f : 1f, scaleY < 0f ? -1f : 1f, cx, cy);
                }
            }
            if (rotated) {
                // frames packed rotated in the atlas are turned back by -90 degrees
                canvas.translate(left, top + destH);
                canvas.rotate(-90f);
                // The local rectangle is destH by destW; after the -90 degree turn about the
                // translated origin, it covers the destW by destH box at left, top.
                dstRect.set(0f, 0f, destH, destW);
            } else {
                dstRect.set(left, top, left + destW, top + destH);
            }
            canvas.drawBitmap(atlas.texture, srcRect, dstRect, paint);
            canvas.restoreToCount(save);
        }
        // Alpha is put back because the paint is shared by every later draw.
        paint.setAlpha(255);
    }

    public void drawCentered(TextureAtlas atlas, AtlasFrame frame, float cx, float cy) {
        if (frame == null) {
            return;
        }
        // The given point becomes the center of the frame's untrimmed source box, drawn unscaled
        // and opaque.
        drawFrame(atlas, frame, cx - frame.sourceWidth * 0.5f, cy - frame.sourceHeight * 0.5f, 1f, 1f, 0f, 255);
    }

    public void drawCenteredScaled(TextureAtlas atlas, AtlasFrame frame,
            float cx, float cy, float scaleX, float scaleY, float angleDeg, int alpha) {
        if (frame == null) {
            return;
        }
        // The magnitudes of the scales are used here so that a mirrored frame stays centered on
        // the same point.
        drawFrame(atlas, frame,
                cx - frame.sourceWidth * 0.5f * Math.abs(scaleX),
                cy - frame.sourceHeight * 0.5f * Math.abs(scaleY),
                scaleX, scaleY, angleDeg, alpha);
    }
}

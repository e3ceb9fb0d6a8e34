package engine;

/**
 * One frame of a texture atlas: its rect in the texture (as packed), its offset inside the
 * untrimmed source size, and whether it was packed turned by 90 degrees.
 */
public final class AtlasFrame {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final int sourceWidth;
    public final int sourceHeight;
    public final boolean rotated;

    public AtlasFrame(int x, int y, int width, int height, int offsetX, int offsetY,
            int sourceWidth, int sourceHeight, boolean rotated) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.rotated = rotated;
    }
}

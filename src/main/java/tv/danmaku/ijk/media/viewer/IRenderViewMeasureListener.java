package tv.danmaku.ijk.media.viewer;

/**
 * Told the size that a player's video view takes once it has been measured.
 */
public interface IRenderViewMeasureListener {
    void onMeasure(int width, int height);
}

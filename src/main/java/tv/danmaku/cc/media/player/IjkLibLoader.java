package tv.danmaku.cc.media.player;

/**
 * Loads the player's native libraries.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

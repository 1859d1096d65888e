package tv.danmaku.cc.media.player.option;

/**
 * A named FFmpeg format option.
 */
public interface AvFormatOption {
    String getName();

    String getValue();
}

package tv.danmaku.cc.media.player.misc;

import java.io.IOException;

/**
 * Media bytes the native player pulls from Java instead of opening a path itself.
 */
public interface IMediaDataSource {
    /** Reads up to size bytes at position into buffer[offset..]; -1 past the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}

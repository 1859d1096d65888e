/*
 * Every IMediaDataSource call goes straight to the callback, with getSize also passing the file.
 * The provider keeps no position or buffer, so the callback must answer a read at any offset.
 */
package tv.danmaku.cc.media.player.misc;

import java.io.File;
import java.io.IOException;

/**
 * A file whose bytes only its owner can read (packed or encoded): the callback serves them.
 */
public class EncodeFileProvider implements IMediaDataSource {

    public interface EncodeFileCallback {
        long getSize(File file) throws IOException;

        int read(long offset, byte[] buffer, int offsetInBuffer, int size);

        void close() throws IOException;
    }

    private final File mFile;
    private final EncodeFileCallback mCallback;

    public EncodeFileProvider(File file, EncodeFileCallback callback) {
        mFile = file;
        mCallback = callback;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // The callback's count is returned as is, so it must follow readAt's rule of -1 past the
        // end.
        return mCallback.read(position, buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return mCallback.getSize(mFile);
    }

    @Override
    public void close() throws IOException {
        mCallback.close();
    }
}

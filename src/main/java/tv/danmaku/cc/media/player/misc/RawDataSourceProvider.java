/*
 * getBytes copies the whole descriptor stream into one array in 64 KB chunks on first need, and
 * readAt and getSize share that array. close drops the descriptor and the array together.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An asset (or other descriptor) held in memory: read once, whole, on the first read.
 */
public class RawDataSourceProvider implements IMediaDataSource {
    private AssetFileDescriptor mDescriptor;
    private byte[] mMediaBytes;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        byte[] bytes = getBytes();
        // A position at or past the end gives -1, as readAt requires.
        if (position >= bytes.length) {
            return -1;
        }
        // E.g. 10000 bytes held, position 9000 and size 4096 copy 1000 bytes. The cast to int is
        // within range because position is below the array length here.
        int count = (int) Math.min(size, bytes.length - position);
        System.arraycopy(bytes, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public long getSize() throws IOException {
        long length = mDescriptor.getLength();
        // A known length avoids loading the data; UNKNOWN_LENGTH forces the full read to count the
        // bytes.
        return length != AssetFileDescriptor.UNKNOWN_LENGTH ? length : getBytes().length;
    }

    @Override
    public void close() throws IOException {
        if (mDescriptor != null) {
            mDescriptor.close();
        }
        mDescriptor = null;
        mMediaBytes = null;
    }

    private byte[] getBytes() throws IOException {
        if (mMediaBytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = mDescriptor.createInputStream()) {
                byte[] chunk = new byte[64 * 1024];
                int read;
                // The loop ends when read returns -1 at the end of the stream.
                while ((read = in.read(chunk)) > 0) {
                    out.write(chunk, 0, read);
                }
            }
            mMediaBytes = out.toByteArray();
        }
        return mMediaBytes;
    }
}

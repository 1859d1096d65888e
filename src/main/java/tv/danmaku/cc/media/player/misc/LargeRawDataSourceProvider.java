/*
 * One open stream is kept together with the offset it has reached. A read at or after that offset
 * skips forward; an earlier offset closes the stream and reopens it from 0. E.g. reading 4096
 * bytes at 0, then at 4096, then at 1024 reopens once and skips 1024.
 */
package tv.danmaku.cc.media.player.misc;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * An asset too large to hold in memory: read as a stream, opened again to read backwards. With
 * an AssetManager and name set, the stream comes from the asset itself.
 */
public class LargeRawDataSourceProvider implements IMediaDataSource {
    private AssetFileDescriptor mDescriptor;
    private AssetManager mAssets;
    private String mAssetName;
    private InputStream mStream;
    private long mStreamPosition;

    public LargeRawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public void setAssetManger(AssetManager assets, String assetName) {
        mAssets = assets;
        mAssetName = assetName;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // The size always comes from the descriptor, even with an asset name set; a negative
        // length turns off the end check and the clamp below.
        long length = getSize();
        if (length >= 0 && position >= length) {
            return -1;
        }
        if (mStream == null || position < mStreamPosition) {
            closeStream();
            // With an asset manager set the asset is opened by name; otherwise the descriptor
            // gives the stream.
            mStream = mAssets != null ? mAssets.open(mAssetName) : mDescriptor.createInputStream();
            mStreamPosition = 0;
        }
        while (mStreamPosition < position) {
            long skipped = mStream.skip(position - mStreamPosition);
            // A skip of 0 or less is taken as the end of the data.
            if (skipped <= 0) {
                return -1;
            }
            mStreamPosition += skipped;
        }

        // Clamps the read to the bytes left; e.g. length 1000, position 900 and size 4096 read at
        // most 100. The cast is within int range because the result is at most size.
        int count = length >= 0 ? (int) Math.min(size, length - position) : size;
        int read = mStream.read(buffer, offset, count);
        // Only bytes actually read move the offset; a -1 at the end leaves it in place.
        if (read > 0) {
            mStreamPosition += read;
        }
        return read;
    }

    @Override
    public long getSize() throws IOException {
        return mDescriptor.getLength();
    }

    @Override
    public void close() throws IOException {
        closeStream();
        if (mDescriptor != null) {
            mDescriptor.close();
        }
    }

    private void closeStream() throws IOException {
        if (mStream != null) {
            mStream.close();
            mStream = null;
        }
    }
}

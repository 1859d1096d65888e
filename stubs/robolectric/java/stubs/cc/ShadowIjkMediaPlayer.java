// Stands in for the CC player's native libraries (ccffmpeg, ccutil, ccsdl, ccplayer): a shadow of
// IjkMediaPlayer's natives. It reads the whole source (a file path, an http URL or a Java data
// source), takes the duration and picture size from the MP4 header, posts the player's events
// through postEventFromNative, and plays on the clock of the main looper (loops, seek, pause,
// speed). It decodes nothing: each frame (25 a second) is blank. The calls that set or drive the
// player are recorded in calls; frames drawn are counted in framesDrawn.
package stubs.cc;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.cc.media.player.IjkMediaPlayer;
import tv.danmaku.cc.media.player.PlayerConfig;
import tv.danmaku.cc.media.player.StatInfo;
import tv.danmaku.cc.media.player.misc.IMediaDataSource;

/**
 * Unlike the native player, which decodes with FFmpeg on threads of its own, this shadow prepares
 * on one plain thread and times frames, position and the end of the stream by the main looper's
 * clock, so playback moves only when that looper's clock is moved.
 */
@Implements(IjkMediaPlayer.class)
public class ShadowIjkMediaPlayer {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static final AtomicInteger framesDrawn = new AtomicInteger();

    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_FIRST_BUFFERING_COMPLETE = 301;
    private static final int INFO_AUTO_START = 2;
    private static final int PROP_PLAYBACK_RATE = 10003;
    private static final long FRAME_MS = 40;
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @RealObject
    private IjkMediaPlayer player;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Object token = new Object();
    private WeakReference<?> weakThis;
    private String path;
    private IMediaDataSource dataSource;
    private boolean mediaCodecEnabled;
    private boolean hardwareDecoder;
    private int decodeRawData;
    private int textureId;
    private int loops = 1;
    private int playedLoops;
    private float speed = 1.0f;
    private long bytesRead;
    private long totalBytes = -1;
    private long durationMs;
    private int width;
    private int height;
    private boolean prepared;
    private boolean playing;
    private long basePosition;
    private long startedAt;

    private static void record(String call) {
        calls.add(call);
    }

    @Implementation
    protected void native_setup(Object weakThiz, boolean drawSurface, int mode) {
        weakThis = (WeakReference<?>) weakThiz;
        ReflectionHelpers.setField(player, "mNativeMediaPlayer", nextHandle.getAndIncrement());
    }

    @Implementation
    protected void _setDataSource(String path, String[] keys, String[] values) {
        record("setDataSource " + path);
        this.path = path;
        dataSource = null;
    }

    @Implementation
    protected void _setDataSource(IMediaDataSource source) {
        record("setDataSource " + source.getClass().getSimpleName());
        path = null;
        dataSource = source;
    }

    @Implementation
    protected void _setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
    }

    @Implementation
    protected void setDecodeRawData(int decodeRawData) {
        this.decodeRawData = decodeRawData;
    }

    @Implementation
    protected void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Implementation
    protected int _getTextureId() {
        return textureId;
    }

    @Implementation
    protected void setLoopNumber(int loopNumber) {
        record("setLoopNumber " + loopNumber);
        loops = loopNumber;
    }

    /**
     * Volume is only recorded and nothing here makes sound, while the native player applies it to
     * its audio output.
     */
    @Implementation
    protected void setVolume(float left, float right) {
        record("setVolume " + left + " " + right);
    }

    @Implementation
    protected void setMuted(int muted) {
        record("setMuted " + muted);
    }

    @Implementation
    protected void _setAvCodecOption(String name, String value) {
        record("setAvCodecOption " + name + "=" + value);
    }

    @Implementation
    protected void _setFrameDrop(int value) {
        record("setFrameDrop " + value);
    }

    @Implementation
    protected void _setPlayerConfig(PlayerConfig config) {
        record("setPlayerConfig " + config.videoUrl + " room " + config.roomId);
    }

    /**
     * Only the playback rate is kept, and only when it is above zero; every other float property
     * is dropped and reads back as the caller's default, whereas the native player stores others
     * too, such as its playback volume.
     */
    @Implementation
    protected synchronized void _setPropertyFloat(int id, float value) {
        if (id == PROP_PLAYBACK_RATE && value > 0) {
            basePosition = position();
            startedAt = SystemClock.uptimeMillis();
            speed = value;
            schedule();
        }
    }

    @Implementation
    protected synchronized float _getPropertyFloat(int id, float defaultValue) {
        return id == PROP_PLAYBACK_RATE ? speed : defaultValue;
    }

    @Implementation
    protected void _prepareAsync() {
        record("prepareAsync");
        final String source = path;
        final IMediaDataSource provider = dataSource;
        new Thread("ccplayer-prepare") {
            @Override
            public void run() {
                prepare(source, provider);
            }
        }.start();
    }

    @Implementation
    protected synchronized void _start() {
        record("start");
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
        schedule();
    }

    @Implementation
    protected synchronized void _pause() {
        record("pause");
        basePosition = position();
        playing = false;
        clock.removeCallbacksAndMessages(token);
    }

    @Implementation
    protected synchronized void _stop() {
        record("stop");
        playing = false;
        basePosition = 0;
        clock.removeCallbacksAndMessages(token);
    }

    @Implementation
    protected void seekTo(long msec) {
        record("seekTo " + msec);
        synchronized (this) {
            basePosition = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
            startedAt = SystemClock.uptimeMillis();
            schedule();
        }
        post(MEDIA_SEEK_COMPLETE, 0, 0, null);
    }

    @Implementation
    protected synchronized boolean isPlaying() {
        return playing && prepared;
    }

    @Implementation
    protected synchronized long getCurrentPosition() {
        return position();
    }

    @Implementation
    protected synchronized long getDuration() {
        return durationMs;
    }

    @Implementation
    protected synchronized long getPlayableDuration() {
        return totalBytes > 0 ? durationMs * bytesRead / totalBytes : 0;
    }

    @Implementation
    protected void getStatInfo(StatInfo statInfo) {
        if (path != null && path.startsWith("http")) {
            String name = path.replaceAll("[?#].*", "");
            statInfo.mServerIp = path.replaceAll("^\\w+://([^:/?#]*).*$", "$1");
            statInfo.mStreamId = name.substring(name.lastIndexOf('/') + 1);
        }
    }

    @Implementation
    protected String _getVideoCodecInfo() {
        return prepared ? (hardwareDecoder ? "MediaCodec,h264" : "avcodec,h264") : null;
    }

    /**
     * Gives a fixed format of mp4 and the duration whatever the source held, where the native
     * player fills this from the probed stream, bitrate and stream list included.
     */
    @Implementation
    protected Bundle _getMediaMeta() {
        Bundle meta = new Bundle();
        meta.putString("format", "mp4");
        meta.putString("duration_us", String.valueOf(durationMs * 1000));
        return meta;
    }

    @Implementation
    protected void redraw() {
        framesDrawn.incrementAndGet();
    }

    /** Draws on the render thread's EGL surface, which is the player's SurfaceTexture. */
    @Implementation
    protected void redrawTexture(int picWidth, int picHeight) {
        framesDrawn.incrementAndGet();
        frameAvailable();
    }

    @Implementation
    protected synchronized void _reset(int panorama) {
        record("reset");
        clock.removeCallbacksAndMessages(token);
        playing = false;
        prepared = false;
        basePosition = 0;
        durationMs = 0;
        bytesRead = 0;
        closeSource();
    }

    @Implementation
    protected synchronized void _release() {
        record("release");
        clock.removeCallbacksAndMessages(token);
        playing = false;
        ReflectionHelpers.setField(player, "mNativeMediaPlayer", 0L);
        closeSource();
    }

    private void closeSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                record("close failed " + e);
            }
            dataSource = null;
        }
    }

    private long position() {
        if (!playing || !prepared) {
            return basePosition;
        }
        long position = basePosition + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** Queues the next frame and the end of the stream on the clock, while playing. */
    private void schedule() {
        clock.removeCallbacksAndMessages(token);
        if (!playing || !prepared) {
            return;
        }
        clock.postAtTime(new Runnable() {
            @Override
            public void run() {
                deliverFrame();
                synchronized (ShadowIjkMediaPlayer.this) {
                    if (playing) {
                        clock.postAtTime(this, token, SystemClock.uptimeMillis() + FRAME_MS);
                    }
                }
            }
        }, token, SystemClock.uptimeMillis() + FRAME_MS);
        if (durationMs > 0) {
            clock.postAtTime(new Runnable() {
                @Override
                public void run() {
                    reachEnd();
                }
            }, token, SystemClock.uptimeMillis() + (long) ((durationMs - basePosition) / speed));
        }
    }

    private void reachEnd() {
        synchronized (this) {
            playedLoops++;
            basePosition = 0;
            startedAt = SystemClock.uptimeMillis();
            if (loops <= 0 || playedLoops < loops) {
                schedule();
                return;
            }
            playing = false;
            basePosition = durationMs;
            clock.removeCallbacksAndMessages(token);
        }
        post(MEDIA_PLAYBACK_COMPLETE, 0, 0, null);
    }

    private void deliverFrame() {
        if (decodeRawData == 1) {
            ByteBuffer y = blankPlane(width * height, 16);
            ByteBuffer u = blankPlane(width * height / 4, 128);
            ByteBuffer v = blankPlane(width * height / 4, 128);
            ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "onRawImageAvailable",
                    from(Object.class, weakThis), from(ByteBuffer.class, y), from(ByteBuffer.class, u),
                    from(ByteBuffer.class, v), from(int.class, width), from(int.class, width / 2),
                    from(int.class, width / 2), from(int.class, width), from(int.class, height),
                    from(int.class, 0), from(int.class, 0));
        } else if (hardwareDecoder) {
            frameAvailable();
        } else {
            ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "requestRedraw", from(Object.class, weakThis));
        }
    }

    private static ByteBuffer blankPlane(int size, int value) {
        ByteBuffer plane = ByteBuffer.allocateDirect(Math.max(size, 0));
        while (plane.hasRemaining()) {
            plane.put((byte) value);
        }
        plane.flip();
        return plane;
    }

    /** A frame has reached the player's SurfaceTexture. */
    private void frameAvailable() {
        SurfaceTexture texture = ReflectionHelpers.getField(player, "mSurfaceTexture");
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
        }
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "postEventFromNative",
                from(Object.class, weakThis), from(int.class, what), from(int.class, arg1),
                from(int.class, arg2), from(Object.class, obj));
    }

    /** The prepare thread: reads the source, then reports size, decoder, buffering and prepared. */
    private void prepare(String source, IMediaDataSource provider) {
        try (InputStream in = open(source, provider)) {
            readMp4(new DataInputStream(new BufferedInputStream(in)));
        } catch (EOFException e) {
            record("source ends early");
        } catch (IOException e) {
            record("can't read " + source + ": " + e);
            post(MEDIA_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, null);
            return;
        }
        // A source without an mvhd duration, such as a file in another container, ends here as
        // unsupported, while the FFmpeg-based native player opens many other formats.
        if (durationMs <= 0) {
            record("not an MP4 stream: " + source);
            post(MEDIA_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED, null);
            return;
        }
        record("read " + bytesRead + " bytes, " + durationMs + " ms, " + width + "x" + height);

        post(MEDIA_SET_VIDEO_SIZE, width, height, null);
        String codec = null;
        if (mediaCodecEnabled) {
            codec = ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "onSelectCodec",
                    from(Object.class, weakThis), from(String.class, "video/avc"), from(int.class, 0),
                    from(int.class, 0), from(Object.class, MediaFormat.createVideoFormat("video/avc", width, height)));
        }
        hardwareDecoder = codec != null;
        ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "OnVideoDecoderSelectedFromNative",
                from(Object.class, weakThis), from(String.class, hardwareDecoder ? "MediaCodec " + codec : "avcodec h264"),
                from(int.class, decodeRawData));
        post(MEDIA_FIRST_BUFFERING_COMPLETE, 0, 0, null);
        synchronized (this) {
            prepared = true;
            startedAt = SystemClock.uptimeMillis();
            schedule();
        }
        post(MEDIA_PREPARED, 0, 0, null);
        post(MEDIA_INFO, INFO_AUTO_START, 0, null);
    }

    private InputStream open(String source, final IMediaDataSource provider) throws IOException {
        InputStream in;
        if (provider != null) {
            totalBytes = provider.getSize();
            in = new InputStream() {
                private long position;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
                }

                @Override
                public int read(byte[] buffer, int offset, int size) throws IOException {
                    int read = provider.readAt(position, buffer, offset, size);
                    if (read > 0) {
                        position += read;
                    }
                    return read;
                }
            };
        } else if (source != null && source.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            totalBytes = connection.getContentLengthLong();
            in = connection.getInputStream();
        } else {
            File file = new File(source == null ? "" : source.replaceFirst("^file://", ""));
            totalBytes = file.length();
            in = new FileInputStream(file);
        }
        return new FilterInputStream(in) {
            private int reported;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] buffer, int offset, int size) throws IOException {
                int read = super.read(buffer, offset, size);
                if (read > 0) {
                    bytesRead += read;
                    int percent = totalBytes > 0 ? (int) (bytesRead * 100 / totalBytes) : 0;
                    if (percent < 100 && percent >= reported + 10) {
                        reported = percent;
                        post(MEDIA_BUFFERING_UPDATE, percent, 0, null);
                    }
                }
                return read;
            }
        };
    }

    /** Walks the top-level boxes, reading every byte; only moov is kept and parsed. */
    private void readMp4(DataInputStream in) throws IOException {
        byte[] skip = new byte[64 * 1024];
        while (true) {
            int first = in.read();
            if (first < 0) {
                return;
            }
            long size = ((long) first << 24) | (in.readUnsignedByte() << 16) | in.readUnsignedShort();
            String type = fourcc(in.readInt());
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size != 0 && size < header || !type.matches("[a-z0-9 ]{4}")) {
                return;
            }
            if (type.equals("moov")) {
                byte[] box = new byte[(int) (size - header)];
                in.readFully(box);
                parseBoxes(ByteBuffer.wrap(box));
                continue;
            }
            long left = size == 0 ? Long.MAX_VALUE : size - header;
            while (left > 0) {
                int read = in.read(skip, 0, (int) Math.min(skip.length, left));
                if (read <= 0) {
                    return;
                }
                left -= read;
            }
        }
    }

    /** mvhd gives the duration, a video track's tkhd the picture size. */
    private void parseBoxes(ByteBuffer box) {
        while (box.remaining() >= 8) {
            int start = box.position();
            long size = box.getInt() & 0xffffffffL;
            String type = fourcc(box.getInt());
            if (size < 8 || size > box.remaining() + 8) {
                return;
            }
            if (type.equals("mvhd")) {
                int version = box.get(box.position());
                box.position(box.position() + 4 + (version == 1 ? 16 : 8));
                long timescale = box.getInt() & 0xffffffffL;
                long duration = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                durationMs = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("tkhd")) {
                int version = box.get(box.position());
                box.position(box.position() + 4 + (version == 1 ? 32 : 20) + 52);
                int trackWidth = box.getInt() >> 16;
                int trackHeight = box.getInt() >> 16;
                if (trackWidth > 0 && trackHeight > 0) {
                    width = trackWidth;
                    height = trackHeight;
                }
            } else if (type.equals("trak")) {
                ByteBuffer inner = box.slice();
                inner.limit((int) size - 8);
                parseBoxes(inner);
            }
            box.position(start + (int) size);
        }
    }

    private static String fourcc(int value) {
        return new String(new char[] {(char) (value >>> 24), (char) (value >> 16 & 0xff),
                (char) (value >> 8 & 0xff), (char) (value & 0xff)});
    }
}

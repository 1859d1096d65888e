package tv.danmaku.cc.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cc.LiveResolveServer;
import stubs.cc.SampleVideo;
import stubs.cc.ShadowIjkMediaPlayer;
import tv.danmaku.cc.media.player.misc.EncodeFileProvider;

/** The player as CCLive drives it: its events are noted in CCLive's "android:..." words. */
@RunWith(RobolectricTestRunner.class)
public class IjkMediaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void clearRecords() {
        ShadowIjkMediaPlayer.calls.clear();
        ShadowIjkMediaPlayer.framesDrawn.set(0);
        LiveResolveServer.requests.clear();
    }

    @After
    public void stopServer() {
        LiveResolveServer.stop();
    }

    /** A player set up as CCLive.StartLive / StartLiveWithLocalVideo set it up. */
    private IjkMediaPlayer newPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setDevMode(0);
        player.setOnGetVbrListListener((list, vbr) -> events.add("vbrs:" + String.join(";", list) + ":" + vbr));
        player.setNotifyIsFreeStreamListener(isFree -> events.add("android:netfree:" + isFree));
        player.setOnBufferingUpdateListener((mp, percent) -> events.add("android:buffer:" + percent));
        player.setOnErrorListener((mp, what, extra) -> events.add("android:error:" + what + ":" + extra));
        player.setOnCompletionListener(mp -> events.add("android:finish:1"));
        player.setOnSeekCompleteListener(mp -> events.add("seek"));
        player.setOnInfoListener((mp, what, extra) -> events.add("info:" + what + ":" + extra));
        player.setOnReportStatics(RuntimeEnvironment.getApplication(), url -> events.add("android:url:" + url));
        player.setOnPreparedListener(mp -> events.add("android:prepare"));
        return player;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void localVideoPlaysThroughTheCallerReaderWithSeekPauseLoopAndVolume() throws Exception {
        final File file = new File(SampleVideo.write(folder.newFile("clip.mp4").getPath(), 2000, 64, 48));
        final long[] read = {0};
        final boolean[] closed = {false};
        IjkMediaPlayer player = newPlayer();
        player.setLoopLocalFileNumber(2);
        player.setTextureId(5);
        player.setMediaCodecEnabled(false);
        player.setDecodeRawData(0);

        assertEquals(0, player.StartPlay("packed/clip.mp4", new EncodeFileProvider.EncodeFileCallback() {
            @Override
            public long getSize(File unused) {
                return file.length();
            }

            @Override
            public int read(long offset, byte[] buffer, int offsetInBuffer, int size) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    in.seek(offset);
                    int count = in.read(buffer, offsetInBuffer, size);
                    read[0] += Math.max(count, 0);
                    return count;
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        }));
        waitFor(() -> events.contains("info:2:0"));
        assertEquals(file.length(), read[0]);
        assertTrue(events.indexOf("android:buffer:100") < events.indexOf("android:prepare"));
        assertEquals(64, player.getVideoWidth());
        assertEquals(48, player.getVideoHeight());
        assertEquals(2000, player.getDuration());
        assertTrue(player.isPlaying());

        play(500);
        assertEquals(500, player.getCurrentPosition());
        player.pause();
        play(1000);
        assertFalse(player.isPlaying());
        assertEquals(500, player.getCurrentPosition());
        player.seekTo(1500);
        player.start();
        player.setVolume(0.5f, 0.5f);
        play(600);
        assertTrue(events.contains("seek"));
        assertFalse("the second of two plays", events.contains("android:finish:1"));
        assertEquals(100, player.getCurrentPosition());
        play(2000);
        assertTrue(events.contains("android:finish:1"));
        assertFalse(player.isPlaying());
        assertTrue(ShadowIjkMediaPlayer.calls.contains("setVolume 0.5 0.5"));
        player.release();
        assertTrue(closed[0]);
    }

    @Test
    public void liveStreamResolvesThroughTheApiAndAgainForAnotherVbr() throws Exception {
        String video = SampleVideo.write(folder.newFile("live.mp4").getPath(), 3000, 32, 32);
        String api = LiveResolveServer.start(video, "1001", "low;medium;high");
        IjkMediaPlayer player = newPlayer();
        assertEquals(0, player.StartPlay(api, "game", "guest@mail.example", 42, "dev1", "", "extra info", true));
        waitFor(() -> events.contains("info:2:0"));
        assertEquals("1001?coplatform=game&src=game&sid=dev1&vbrmode=1&urs=guest@mail.example&isfree=1",
                LiveResolveServer.requests.get(0));
        assertTrue(events.contains("vbrs:low;medium;high:low"));
        assertTrue(events.contains("android:netfree:1"));
        assertTrue(ShadowIjkMediaPlayer.calls.contains("setDataSource " + api.replace("/live/", "/stream/") + "?vbr=low&sid=dev1"));
        assertTrue(player.isPlaying());

        // CCLive.setVbr: the player is released and a new one resolves with the name asked for
        player.release();
        events.clear();
        player = newPlayer();
        player.StartPlay(api, "game", "guest@mail.example", 42, "dev1", "high", "", false);
        waitFor(() -> events.contains("info:2:0"));
        assertTrue(LiveResolveServer.requests.get(1).endsWith("&vbrmode=1&urs=guest@mail.example&vbrname=high"));
        assertTrue(events.contains("vbrs:low;medium;high:high"));
        assertEquals("high", player.getCurrentPlayVbr());
        assertTrue(events.contains("android:netfree:0"));
    }

    @Test
    public void framesReachTheRawListenerOrTheTexture() throws Exception {
        String video = SampleVideo.write(folder.newFile("frames.mp4").getPath(), 1000, 32, 24);
        final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
        IjkMediaPlayer raw = newPlayer();
        raw.setMediaCodecEnabled(false);
        raw.setDecodeRawData(1);
        raw.setRawDecoderListener((y, ys, u, us, v, vs, w, h, fmt, desc) -> frames.add(w + "x" + h + " " + y.remaining() + "/" + ys));
        raw.StartPlay(video);
        waitFor(() -> events.contains("info:2:0"));
        play(100);
        assertEquals("32x24 768/32", frames.get(0));
        raw.updateTextureContent();
        assertEquals(1, ShadowIjkMediaPlayer.framesDrawn.get());
        raw.release();

        final boolean[] updated = {false};
        events.clear();
        IjkMediaPlayer texture = newPlayer();
        texture.setTextureId(9);
        texture.setMediaCodecEnabled(false);
        texture.setOnReUpdateTextureListener(() -> updated[0] = true);
        texture.StartPlay(video);
        waitFor(() -> events.contains("info:2:0"));
        play(100);
        assertTrue(updated[0]);
        assertEquals(9, texture.getTextureName());
        texture.updateTextureContent();
        assertEquals(2, ShadowIjkMediaPlayer.framesDrawn.get());
        texture.release();

        // CCLive.StartLive with a hardware texture: software frames are drawn into it on a GL thread
        final int[] available = {0};
        IjkMediaPlayer hard = newPlayer();
        hard.setOnReUpdateTextureListener(() -> available[0]++);
        hard.setHardDecodeTexture(3);
        hard.setRenderSurfaceEnabled(true);
        hard.setMediaCodecEnabled(true);
        hard.StartPlay(video);
        waitFor(() -> {
            play(40);
            return available[0] > 0;
        });
        assertEquals(3, hard.getTextureName());
        hard.release();
    }

    @Test
    public void errorsReachTheListenerAsWhatAndExtra() throws Exception {
        String video = SampleVideo.write(folder.newFile("ok.mp4").getPath(), 1000, 32, 24);
        String api = LiveResolveServer.start(video, "1001", "low");
        newPlayer().StartPlay(api.replace("1001", "404"), "game", "", 1, "dev1", "", "", false);
        waitFor(() -> events.contains("android:error:101:0"));

        File junk = folder.newFile("junk.mp4");
        Files.write(junk.toPath(), "not a video".getBytes());
        newPlayer().StartPlay(junk.getPath());
        waitFor(() -> events.contains("android:error:1:-1010"));
        newPlayer().StartPlay(new File(folder.getRoot(), "missing.mp4").getPath());
        waitFor(() -> events.contains("android:error:1:-1004"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("android:url:http://stats.example/query?content=[TRACE] (PLAYER_LOADERROR)")
                && e.contains(" code=1 ")));
        assertFalse(events.contains("android:finish:1"));
    }
}

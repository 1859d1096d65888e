/*
 * Tests the player as CCLive wires it, with the native side replaced by ShadowIjkMediaPlayer. Each
 * test writes a small sample video and serves it through LiveResolveServer or a local HttpServer.
 * It then starts a player built by newPlayer and polls the shared events list until an expected
 * event appears. Listeners record every callback as a string in that list, while the shadow's
 * calls and the server's requests are static records cleared before each test. Assertions compare
 * those three records against the resolve query, the data source and the error codes expected.
 */
package tv.danmaku.cc.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import stubs.Loopback;
import stubs.cc.LiveResolveServer;
import stubs.cc.SampleVideo;
import stubs.cc.ShadowIjkMediaPlayer;

/**
 * The player's own rules, set up as CCLive sets it up (its events noted in CCLive's "android:..."
 * words): the resolve URL, the events and the error codes. Its jobs run through CCLive (CCLiveTest).
 */
@RunWith(RobolectricTestRunner.class)
public class IjkMediaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listeners add to this list while waitFor reads it, hence the synchronized wrapper; entries
     * look like "android:error:1:-1010" or "info:2:0".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void clearRecords() {
        // Both records are static and shared by every test, so they are cleared here; otherwise
        // requests.get(0) could be a request left over from an earlier test.
        ShadowIjkMediaPlayer.calls.clear();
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
        // Each listener turns its callback into one event string; only info events lack the
        // "android:" prefix.
        player.setNotifyIsFreeStreamListener(isFree -> events.add("android:netfree:" + isFree));
        player.setOnErrorListener((mp, what, extra) -> events.add("android:error:" + what + ":" + extra));
        player.setOnCompletionListener(mp -> events.add("android:finish:1"));
        player.setOnInfoListener((mp, what, extra) -> events.add("info:" + what + ":" + extra));
        // Receives the statistics report URLs, which errorsReachTheListenerAsWhatAndExtra matches
        // by their query text.
        player.setOnReportStatics(RuntimeEnvironment.getApplication(), url -> events.add("android:url:" + url));
        player.setOnPreparedListener(mp -> events.add("android:prepare"));
        return player;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s), then asserts, so a condition that never
     * holds fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to Robolectric's main looper, which do not run on their own
            // while this thread sleeps; listener callbacks posted there would otherwise never
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void resolveUrlCarriesUserDeviceFreeFlowAndVbr() throws Exception {
        String video = SampleVideo.write(folder.newFile("live.mp4").getPath(), 3000, 32, 32);
        String api = LiveResolveServer.start(video, "1001", "low;medium;high");
        IjkMediaPlayer player = newPlayer();
        // The last argument true adds "&isfree=1" to the resolve query and yields netfree:1; the
        // empty vbr ("") adds no vbrname parameter.
        assertEquals(0, player.StartPlay(api, "game", "guest@mail.example", 42, "dev1", "", "extra info", true));
        // The info event what=2 extra=0 is awaited before the recorded request and calls are
        // checked.
        waitFor(() -> events.contains("info:2:0"));
        assertEquals("1001?coplatform=game&src=game&sid=dev1&vbrmode=1&urs=guest@mail.example&isfree=1",
                LiveResolveServer.requests.get(0));
        assertTrue(events.contains("android:netfree:1"));
        // The data source is the resolved stream URL, the "/live/" path turned into "/stream/",
        // with "?vbr=low&sid=dev1" appended.
        assertTrue(ShadowIjkMediaPlayer.calls.contains("setDataSource " + api.replace("/live/", "/stream/") + "?vbr=low&sid=dev1"));
        player.release();

        // Clearing stops the first player's info:2:0 from satisfying the next wait straight away.
        events.clear();
        // With vbr "high" and free flow false, the query ends in "&vbrname=high" with no isfree,
        // and netfree:0 is sent.
        newPlayer().StartPlay(api, "game", "guest@mail.example", 42, "dev1", "high", "", false);
        waitFor(() -> events.contains("info:2:0"));
        assertEquals("1001?coplatform=game&src=game&sid=dev1&vbrmode=1&urs=guest@mail.example&vbrname=high",
                LiveResolveServer.requests.get(1));
        assertTrue(events.contains("android:netfree:0"));
    }

    @Test
    public void streamUrlWithoutQueryIsPlayed() throws Exception {
        String video = SampleVideo.write(folder.newFile("live.mp4").getPath(), 3000, 32, 32);
        String stream = LiveResolveServer.start(video, "1001", "low").replace("/live/", "/stream/");
        // A resolve answer whose videourl has no query, to show that such a URL reaches
        // setDataSource unchanged.
        byte[] answer = ("{\"vbrname_list\":[\"low\"],\"videourl\":\"" + stream + "\",\"cdn_sel\":\"loopback\","
                + "\"anchorccid\":0,\"transformer_id\":0,\"gametype\":0,\"vbrname_sel\":\"low\",\"roomId\":1001,\"subId\":0}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, bound to loopback only.
        HttpServer resolver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        resolver.createContext("/live/", exchange -> Loopback.reply(exchange, 200, answer));
        resolver.start();
        try {
            newPlayer().StartPlay("http://127.0.0.1:" + resolver.getAddress().getPort() + "/live/1001",
                    "game", "guest@mail.example", 42, "dev1", "", "", false);
            waitFor(() -> events.contains("info:2:0"));
            assertTrue(ShadowIjkMediaPlayer.calls.contains("setDataSource " + stream));
        } finally {
            // Stopped in finally so the server is shut down even when waitFor fails.
            resolver.stop(0);
        }
    }

    @Test
    public void errorsReachTheListenerAsWhatAndExtra() throws Exception {
        File junk = folder.newFile("junk.mp4");
        Files.write(junk.toPath(), "not a video".getBytes());
        // The one-argument StartPlay plays a local path with no resolve request; a file that is
        // not a video gives what 1, extra -1010.
        newPlayer().StartPlay(junk.getPath());
        waitFor(() -> events.contains("android:error:1:-1010"));
        // A path that does not exist gives what 1, extra -1004.
        newPlayer().StartPlay(new File(folder.getRoot(), "missing.mp4").getPath());
        waitFor(() -> events.contains("android:error:1:-1004"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("android:url:http://stats.example/query?content=[TRACE] (PLAYER_LOADERROR)")
                && e.contains(" code=1 ")));
        // An error must not also be reported as completion.
        assertFalse(events.contains("android:finish:1"));
    }
}

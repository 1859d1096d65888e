/*
 * Drives CCLive as the game engine would, on the instance that a full MessiahNativeActivity launch
 * creates, and checks what reaches the engine through EngineRecord. Stub helpers stand in for the
 * outside world: SampleVideo writes short clips, ShadowIjkMediaPlayer logs player calls and counts
 * drawn frames, and LiveResolveServer answers stream resolve requests and records them. The player
 * runs on its own threads, so waitFor polls in real time while idling the main looper, and play
 * advances the looper's simulated clock to move playback forward. launch clears every static
 * recorder before building the activity because those statics outlive a single test.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.game.MessiahNativeActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.EngineRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cc.LiveResolveServer;
import stubs.cc.SampleVideo;
import stubs.cc.ShadowIjkMediaPlayer;

/** CCLive's jobs, each called as the engine calls it on the CCLive the launched game built. */
@RunWith(RobolectricTestRunner.class)
public class CCLiveTest {
    /**
     * Holds the sample clips; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CCLive live;

    @Before
    public void launch() {
        // EngineRecord, the player shadow's logs and the resolver's request list are statics, so
        // leftovers from an earlier test would satisfy the checks below.
        EngineRecord.clear();
        ShadowIjkMediaPlayer.calls.clear();
        ShadowIjkMediaPlayer.framesDrawn.set(0);
        LiveResolveServer.requests.clear();
        // Static flag that the hardware-texture test polls; it must start false for each test.
        CCLive.updated = false;
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, which is when CCLive is
        // built.
        Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        // After the launch this returns the instance the activity built, which is what the engine
        // calls.
        live = CCLive.getInstance();
    }

    @After
    public void stop() {
        // Also runs when a test has already stopped playback itself.
        live.StopLive();
        LiveResolveServer.stop();
    }

    /**
     * The argument strings of every CCLive.OnNotify call, in the order they were recorded.
     */
    private static List<String> notes() {
        return EngineRecord.argsOf("CCLive.OnNotify");
    }

    /** Runs the main looper until the engine has been told what; the player works on its own threads. */
    private static void waitFor(String name, String args) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails and
        // names the missing call.
        for (int i = 0; i < 500 && !EngineRecord.argsOf(name).contains(args); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(name + "(" + args + ")", EngineRecord.argsOf(name).contains(args));
    }

    /**
     * Advances the main looper's clock by ms, running what was posted up to that time; playback
     * positions in these tests follow this simulated time.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void localVideoPlaysFromTheEngineFileWithSeekPauseLoopAndVolume() throws Exception {
        // A 2000 ms clip of 64x48 pixels.
        File video = new File(SampleVideo.write(folder.newFile("clip.mp4").getPath(), 2000, 64, 48));
        live.SetLoopCount(2);
        // The second argument is the engine's texture name (the frame test reads 9 and 3 back),
        // and 1 means playback started.
        assertEquals(1, live.StartLiveWithLocalVideo(video.getPath(), 5, false, false));
        waitFor("CCLive.OnNotify", "android:prepare");
        assertTrue(ShadowIjkMediaPlayer.calls.contains("read " + video.length() + " bytes, 2000 ms, 64x48"));
        // Buffering at 100 is reported before prepare, and both precede anything else.
        assertEquals(Arrays.asList("android:buffer:100", "android:prepare"), notes().subList(0, 2));
        assertEquals(2000, live.GetDuration(), 0);
        assertEquals(64, live.GetVideoWidth());

        play(500);
        live.Pause(1);
        play(1000);
        assertFalse(live.isPlaying());
        // Paused after 500 ms of play, the extra 1000 ms of looper time leave the position at 500.
        assertEquals(500, live.GetCurrentPosition(), 0);
        // Seek takes a fraction of the duration: 0.75 of 2000 ms is 1500 ms.
        live.Seek(0.75f);
        live.Pause(0);
        live.SetVolume(0.5f);
        play(600);
        assertFalse("the second of two plays", notes().contains("android:finish:1"));
        // From 1500 ms, 600 ms of play runs 500 ms to the end, restarts for the second of the two
        // loops, and ends 100 ms into it.
        assertEquals(100, live.GetCurrentPosition(), 0);
        play(2000);
        assertTrue(notes().contains("android:finish:1"));
        // One volume value is applied to both channels.
        assertTrue(ShadowIjkMediaPlayer.calls.contains("setVolume 0.5 0.5"));
        live.StopLive();
        // Stopping reports NativeOnClose exactly once.
        assertEquals(1, EngineRecord.argsOf("CCLive.NativeOnClose").size());
    }

    @Test
    public void liveStreamResolvesReportsVbrsAndResolvesAgainOnSwitch() throws Exception {
        String video = SampleVideo.write(folder.newFile("live.mp4").getPath(), 3000, 32, 32);
        // The resolver serves this clip for room 1001 and offers three vbr names.
        String api = LiveResolveServer.start(video, "1001", "low;medium;high");
        live.login("game", "guest@mail.example", "biz");
        live.setUserInfo(42, "dev1");
        live.playLive(api);
        // OnVbrsUpdate gives the offered list, then the current vbr; without a choice the first
        // name, low, is used.
        waitFor("CCLive.OnVbrsUpdate", "low;medium;high, low");
        waitFor("CCLive.OnNotify", "android:prepare");
        assertTrue(live.isPlaying());

        live.setVbr("high");
        waitFor("CCLive.OnVbrsUpdate", "low;medium;high, high");
        // Request 0 was the first resolve; switching vbr resolves again with vbrname appended.
        assertTrue(LiveResolveServer.requests.get(1).endsWith("&vbrname=high"));
        live.StopLive();

        // the same switch on a stream the engine started itself keeps the engine's texture
        EngineRecord.clear();
        // Texture 7 and the preferred vbr medium; the empty third argument shows up in the resolve
        // query as an empty urs.
        assertEquals(1, live.StartLive(api, "game", "", "dev1", "medium", "", 42, 7, 0, false, false));
        waitFor("CCLive.OnVbrsUpdate", "low;medium;high, medium");
        waitFor("CCLive.OnNotify", "android:prepare");
        live.setVbr("low");
        waitFor("CCLive.OnVbrsUpdate", "low;medium;high, low");
        // Requests so far: 0 playLive, 1 the high switch, 2 StartLive, 3 this switch.
        assertTrue(LiveResolveServer.requests.get(3).endsWith("&urs=&vbrname=low"));
        // The re-resolve keeps the texture name the engine passed to StartLive.
        assertEquals(7, live.getTextureName());
        live.StopLive();

        // a room that is not live: the resolver's refusal reaches the engine as what and extra
        assertEquals(1, live.StartLive(api.replace("1001", "404"), "game", "", "dev1", "", "", 42, 7, 0, false, false));
        waitFor("CCLive.OnNotify", "android:error:101:0");
        // nativeOnError gets the same code 101 as the notify string, with the arguments in the
        // other order.
        assertTrue(EngineRecord.argsOf("CCLive.nativeOnError").contains("0, 101"));
    }

    @Test
    public void framesReachTheEngineRawOrThroughTheTexture() throws Exception {
        String video = SampleVideo.write(folder.newFile("frames.mp4").getPath(), 1000, 32, 24);
        // In raw mode each frame goes to the engine as data, so no texture is involved.
        live.setDecodeRawData(true);
        live.playVOD(video);
        waitFor("CCLive.OnNotify", "android:prepare");
        play(100);
        // Raw frames report width 32, height 24, then 0, matching the 32x24 clip.
        assertTrue(EngineRecord.argsOf("CCLive.NativeOnFrameRawData").contains("32, 24, 0"));
        assertTrue(EngineRecord.argsOf("CCLive.nativeOnVideoUpdate").contains("0, 32, 24"));
        live.StopLive();
        EngineRecord.clear();

        live.setDecodeRawData(false);
        // Texture 9 with false for the hardware flag: frames are copied into the engine's texture
        // on UpdateFrame.
        live.StartLiveWithLocalVideo(video, 9, false, false);
        waitFor("CCLive.OnNotify", "android:prepare");
        play(100);
        assertTrue(live.UpdateFrame());
        // With no new frame since the last update, the second call returns false and nothing more
        // is drawn.
        assertFalse("one update a frame", live.UpdateFrame());
        assertEquals(1, ShadowIjkMediaPlayer.framesDrawn.get());
        assertEquals(9, live.getTextureName());
        live.StopLive();

        // a hardware texture: frames are drawn into it on the player's GL thread
        live.StartLiveWithLocalVideo(video, 3, true, false);
        // Real sleeps give the GL thread time while each 40 ms of looper time moves playback
        // forward; at most 500 rounds.
        for (int i = 0; i < 500 && !CCLive.updated; i++) {
            Thread.sleep(10);
            play(40);
        }
        assertTrue(live.UpdateFrame());
        assertEquals(3, live.getTextureName());
    }

    @Test
    public void messagesAndLiveDataPassToTheCcSdks() {
        // A named message is accepted with 0; an empty name is refused with -1.
        assertEquals(0, live.ControlLiveMsg("chat", 1));
        assertEquals(-1, live.ControlLiveMsg("", 1));
        // With no messages queued, an empty array comes back.
        assertArrayEquals(new Object[0], live.FetchMessage());
        // Live data is accepted with 0, but nothing is read back here.
        assertEquals(0, live.ControlLiveData("{\"room\":1001}"));
        assertEquals("", live.GetLiveData());
    }
}

/*
 * Runs the identity check end to end under Robolectric. Lua starts it with Efunction.LuaCall; the
 * SDK starts IdentifyActivity, which starts LoopUploadActivity, and that screen uploads the
 * capture files to the IdentServers stub and then opens a success or retry screen. Robolectric
 * only records started activities, so each test takes the intent from the game activity's shadow
 * and builds the next screen itself. At the end, finishChain hands each result back down the
 * chain. The work completes asynchronously, so waitFor polls while idling the main looper, and the
 * outcome is read from the OnGLIdentifyResult messages sent to Lua.
 */
package com.netease.gl.glidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;
import com.netease.gl.glidentify.activity.IdentifyActivity;
import com.netease.gl.glidentify.activity.LoopUploadActivity;
import com.netease.gl.glidentify.activity.VerifyAccountRetryActivity;
import com.netease.gl.glidentify.activity.VerifyAccountSuccessActivity;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.xyq.Efunction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.EngineRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ident.IdentServers;

/** The identity check as the game's Lua starts it (glidentify_init, then glidentify_start). */
@RunWith(RobolectricTestRunner.class)
public class GLIdentifySdkTest {
    private Application app;
    /** The game's activity: its launch hands the Lua bridge its context. */
    private Activity game;
    /**
     * The capture files in the SDK's capture folder. setUp writes both afresh, and a successful
     * upload deletes both.
     */
    private File video;
    private File zip;

    @Before
    public void setUp() throws Exception {
        // The stub servers start before anything else. The token tok is a known person whose last
        // addPerson argument is true here; the case that ends on the retry screen replaces it with
        // false.
        IdentServers.start();
        IdentServers.addPerson("tok", "110101199001011234", "Li Lei", true);
        app = RuntimeEnvironment.getApplication();
        EngineRecord.clear();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // A full setup() launch. From then on the game's shadow records the startActivityForResult
        // calls the tests read.
        game = Robolectric.buildActivity(MessiahNativeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        File dir = FileUtil.getCaptureDir(app);
        dir.mkdirs();
        video = new File(dir, FileUtil.CAPTURE_VIDEO);
        zip = new File(dir, FileUtil.CAPTURE_ZIP);
        // 50000 bytes counting 0 to 255 over and over, enough that the first progress text is
        // below 100%, which the first test checks.
        byte[] frames = new byte[50000];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) i;
        }
        Files.write(video.toPath(), frames);
        // By default the zip holds one picture entry.
        writeZip(true);
    }

    @After
    public void tearDown() {
        // Stops the stub servers that setUp started.
        IdentServers.stop();
    }

    @Test
    public void uploadsTheCaptureAndReportsTheCheck() throws Exception {
        byte[] videoBytes = Files.readAllBytes(video.toPath());
        IdentifyActivity host = start("tok");
        ShadowActivity.IntentForResult upload = waitForStarted();
        final List<String> texts = new ArrayList<>();
        // Registered before the upload screen is built, so the watcher is attached during its
        // setup() and records every progress text, the first one included.
        app.registerActivityLifecycleCallbacks(new ActivityCreated() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                // Before the main looper runs the first upload event.
                if (!(activity instanceof LoopUploadActivity)) {
                    return;
                }
                ((TextView) activity.findViewById(R.id.tv_content)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        texts.add(s.toString());
                    }
                });
            }
        });
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        ShadowActivity.IntentForResult next = waitForStarted();

        assertEquals(VerifyAccountSuccessActivity.class.getName(), next.intent.getComponent().getClassName());
        // The first text is a partial percentage, so progress is reported in steps; 100% appears
        // later, and the completion message comes last.
        assertTrue(texts.get(0).startsWith("Uploading ") && !texts.get(0).equals("Uploading 100%"));
        assertTrue(texts.contains("Uploading 100%"));
        assertEquals("Upload completed", texts.get(texts.size() - 1));
        // Two objects were stored, and one of them equals the video's bytes.
        assertEquals(2, IdentServers.objects.size());
        assertTrue(IdentServers.objects.values().stream().anyMatch(b -> Arrays.equals(b, videoBytes)));
        // Both capture files are gone after a successful upload.
        assertFalse(video.exists() || zip.exists());

        Activity success = Robolectric.buildActivity(VerifyAccountSuccessActivity.class, next.intent).setup().get();
        assertEquals("verified", ((TextView) success.findViewById(R.id.tv_msg)).getText().toString());
        // The OK button finishes the success screen with its result set.
        success.findViewById(R.id.tv_ok).performClick();
        assertTrue(success.isFinishing());
        finishChain(host, upload, loop, next, success);
        // Lua receives exactly one result: code 0 with true.
        assertEquals(Collections.singletonList("0 true"), results());
    }

    @Test
    public void backingOutOfTheGiveUpDialogGoesOnUploading() throws Exception {
        IdentifyActivity host = start("tok");
        ShadowActivity.IntentForResult upload = waitForStarted();
        final Dialog[] giveUp = new Dialog[1];
        app.registerActivityLifecycleCallbacks(new ActivityCreated() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                // Before the main looper runs the first upload event: the uploads go on paused.
                if (activity instanceof LoopUploadActivity) {
                    activity.findViewById(R.id.tv_give_up).performClick();
                    // Read right after the click, the latest dialog is the give-up dialog.
                    giveUp[0] = ShadowDialog.getLatestDialog();
                }
            }
        });
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        assertTrue(giveUp[0].isShowing());
        // Back on the dialog dismisses it and lets the paused uploads go on, so a success screen
        // still follows.
        giveUp[0].onBackPressed();
        ShadowActivity.IntentForResult next = waitForStarted();

        assertFalse(giveUp[0].isShowing());
        assertEquals(VerifyAccountSuccessActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity success = Robolectric.buildActivity(VerifyAccountSuccessActivity.class, next.intent).setup().get();
        success.findViewById(R.id.tv_ok).performClick();
        finishChain(host, upload, loop, next, success);
        assertEquals(Collections.singletonList("0 true"), results());
    }

    @Test
    public void missingZipUploadsNothingAndBackReportsFailure() throws Exception {
        // Without the zip, the upload screen shows a toast and uploads nothing, and back then
        // finishes it with a failure result.
        zip.delete();
        IdentifyActivity host = start("tok");
        ShadowActivity.IntentForResult upload = waitForStarted();
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        idle();

        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        loop.findViewById(R.id.iv_back).performClick();
        assertTrue(loop.isFinishing());
        // The upload screen's result is handed to IdentifyActivity by hand, which reports
        // CODE_RECOGNITION_FAIL with false.
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertTrue(IdentServers.objects.isEmpty());
        assertEquals(Collections.singletonList(GLIdentifySdk.CODE_RECOGNITION_FAIL + " false"), results());
    }

    @Test
    public void serverRefusalsEndTheCheckWithTheirCodes() throws Exception {
        // An unknown token: the start request is refused.
        start("nobody");
        // A refused start opens no screen, so the test waits for the Lua message itself.
        waitFor(() -> !results().isEmpty());
        assertEquals(GLIdentifySdk.CODE_SERVER_ERROR + " false", results().get(0));

        // A forbidden account: the upload token answers 804, the forbidden dialog closes the screen.
        IdentServers.addPerson("banned", "1", "B", true);
        IdentServers.forbid("banned");
        IdentifyActivity host = start("banned");
        ShadowActivity.IntentForResult upload = waitForStarted();
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The forbidden dialog's right-hand button closes the upload screen with a result that
        // turns into CODE_FORBIDDEN.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        // results() keeps every earlier message, so each case checks its own index: 0, 1, 2, then
        // 3.
        assertEquals(GLIdentifySdk.CODE_FORBIDDEN + " false", results().get(1));

        // A zip without pictures fails the check: the error dialog's button ends it.
        writeZip(false);
        host = start("tok");
        upload = waitForStarted();
        loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        final Dialog[] shown = new Dialog[1];
        // Waits until the latest dialog that is showing has the title "Recognition failed", so any
        // other dialog shown first is passed over.
        waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && ((TextView) shown[0].findViewById(R.id.tv_title)).getText().toString().equals("Recognition failed"));
        shown[0].findViewById(R.id.tv_right).performClick();
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertEquals(GLIdentifySdk.CODE_RECOGNITION_FAIL + " false", results().get(2));

        // The server's record no longer matches the name: the retry screen reports not confirmed.
        writeZip(true);
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        host = start("tok");
        upload = waitForStarted();
        // The record is replaced after the start has passed and before the upload screen runs, so
        // only the later check sees the changed name.
        IdentServers.addPerson("tok", "110101199001011234", "Han Meimei", false);
        loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        ShadowActivity.IntentForResult next = waitForStarted();
        assertEquals(VerifyAccountRetryActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity retry = Robolectric.buildActivity(VerifyAccountRetryActivity.class, next.intent).setup().get();
        retry.findViewById(R.id.tv_close).performClick();
        finishChain(host, upload, loop, next, retry);
        // Closing the retry screen gives code 0 with false.
        assertEquals("0 false", results().get(3));
    }

    /**
     * Empty versions of the callbacks the interface leaves abstract, so a test overrides only
     * onActivityPostCreated, which already has a default.
     */
    private abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The game's Lua asks for a check ("test" mode, "UNI_SDK" source). */
    private IdentifyActivity start(String token) throws Exception {
        // glidentify_init comes first. The start arguments are joined with "\b\n\b" as separator,
        // and an accepted start returns "".
        Efunction.LuaCall("glidentify_init", "");
        assertEquals("", Efunction.LuaCall("glidentify_start",
                String.join("\b\n\b", "test", token, "app", "player@example", "1700000000000", "UNI_SDK")));
        // The SDK starts the host screen through the game activity, so its intent is taken from
        // the game's shadow and built here.
        return Robolectric.buildActivity(IdentifyActivity.class, waitForStarted().intent).setup().get();
    }

    /** What reached Lua as OnGLIdentifyResult. */
    private static List<String> results() {
        List<String> found = new ArrayList<>();
        for (String message : EngineRecord.argsOf("sendMessageToLua")) {
            if (message.startsWith("OnGLIdentifyResult, ")) {
                // Strips the prefix, so each entry reads "code flag", e.g. "0 true".
                found.add(message.substring("OnGLIdentifyResult, ".length()));
            }
        }
        return found;
    }

    /** Hands each screen's result back to the one that started it. */
    private void finishChain(IdentifyActivity host, ShadowActivity.IntentForResult upload, LoopUploadActivity loop,
            ShadowActivity.IntentForResult next, Activity last) {
        // The last screen's result goes to the upload screen, which must then finish; its own
        // result then goes to the host, which must finish as well.
        shadowOf(loop).receiveResult(next.intent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        assertTrue(loop.isFinishing());
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertTrue(host.isFinishing());
    }

    private void writeZip(boolean withPicture) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Without a picture the zip is valid but has no entries; with one it holds a single
            // three-byte frame0.jpg.
            if (withPicture) {
                out.putNextEntry(new ZipEntry("frame0.jpg"));
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff});
                out.closeEntry();
            }
        }
    }

    /** The next activity started, by the SDK or by a screen (one record for all activities). */
    private ShadowActivity.IntentForResult waitForStarted() throws Exception {
        final ShadowActivity shadow = shadowOf(game);
        // peek leaves the entry queued, so the get that follows returns that same entry.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each round so posted work
        // can change the condition; past the deadline the assertion fails the test instead of
        // looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

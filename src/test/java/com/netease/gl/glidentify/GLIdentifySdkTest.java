package com.netease.gl.glidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.netease.gl.glidentify.activity.IdentifyActivity;
import com.netease.gl.glidentify.activity.LoopUploadActivity;
import com.netease.gl.glidentify.activity.VerifyAccountRetryActivity;
import com.netease.gl.glidentify.activity.VerifyAccountSuccessActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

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

import org.json.JSONObject;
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

/** The identity check as the Lua bridge starts it (glidentify_init, then glidentify_start). */
@RunWith(RobolectricTestRunner.class)
public class GLIdentifySdkTest {
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    /** The game's activity, the context the Lua bridge hands to the SDK. */
    private Activity game;
    private File video;
    private File zip;

    @Before
    public void setUp() throws Exception {
        IdentServers.start();
        IdentServers.addPerson("tok", "110101199001011234", "Li Lei", true);
        app = RuntimeEnvironment.getApplication();
        GLIdentifySdk.init(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = FileUtil.getCaptureDir(app);
        dir.mkdirs();
        video = new File(dir, FileUtil.CAPTURE_VIDEO);
        zip = new File(dir, FileUtil.CAPTURE_ZIP);
        byte[] frames = new byte[50000];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) i;
        }
        Files.write(video.toPath(), frames);
        writeZip(true);
    }

    @After
    public void tearDown() {
        IdentServers.stop();
    }

    @Test
    public void uploadsTheCaptureAndReportsTheCheck() throws Exception {
        byte[] videoBytes = Files.readAllBytes(video.toPath());
        IdentifyActivity host = start("tok");
        ShadowActivity.IntentForResult upload = waitForStarted();
        final List<String> texts = new ArrayList<>();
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
        assertTrue(texts.get(0).startsWith("Uploading ") && !texts.get(0).equals("Uploading 100%"));
        assertTrue(texts.contains("Uploading 100%"));
        assertEquals("Upload completed", texts.get(texts.size() - 1));
        assertEquals(2, IdentServers.objects.size());
        assertTrue(IdentServers.objects.values().stream().anyMatch(b -> Arrays.equals(b, videoBytes)));
        assertFalse(video.exists() || zip.exists());

        Activity success = Robolectric.buildActivity(VerifyAccountSuccessActivity.class, next.intent).setup().get();
        assertEquals("verified", ((TextView) success.findViewById(R.id.tv_msg)).getText().toString());
        success.findViewById(R.id.tv_ok).performClick();
        assertTrue(success.isFinishing());
        finishChain(host, upload, loop, next, success);
        assertEquals(Collections.singletonList("0 true"), results);
    }

    @Test
    public void missingZipUploadsNothingAndBackReportsFailure() throws Exception {
        zip.delete();
        IdentifyActivity host = start("tok");
        ShadowActivity.IntentForResult upload = waitForStarted();
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        idle();

        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        loop.findViewById(R.id.iv_back).performClick();
        assertTrue(loop.isFinishing());
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertTrue(IdentServers.objects.isEmpty());
        assertEquals(Collections.singletonList(GLIdentifySdk.CODE_RECOGNITION_FAIL + " false"), results);
    }

    @Test
    public void serverRefusalsEndTheCheckWithTheirCodes() throws Exception {
        // An unknown token: the start request is refused.
        start("nobody");
        waitFor(() -> !results.isEmpty());
        assertEquals(GLIdentifySdk.CODE_SERVER_ERROR + " false", results.remove(0));

        // A forbidden account: the upload token answers 804, the forbidden dialog closes the screen.
        IdentServers.addPerson("banned", "1", "B", true);
        IdentServers.forbid("banned");
        IdentifyActivity host = start("banned");
        ShadowActivity.IntentForResult upload = waitForStarted();
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertEquals(GLIdentifySdk.CODE_FORBIDDEN + " false", results.remove(0));

        // A zip without pictures fails the check: the error dialog's button ends it.
        writeZip(false);
        host = start("tok");
        upload = waitForStarted();
        loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        final Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && ((TextView) shown[0].findViewById(R.id.tv_title)).getText().toString().equals("Recognition failed"));
        shown[0].findViewById(R.id.tv_right).performClick();
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertEquals(GLIdentifySdk.CODE_RECOGNITION_FAIL + " false", results.remove(0));

        // The server's record no longer matches the name: the retry screen reports not confirmed.
        writeZip(true);
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        host = start("tok");
        upload = waitForStarted();
        IdentServers.addPerson("tok", "110101199001011234", "Han Meimei", false);
        loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        ShadowActivity.IntentForResult next = waitForStarted();
        assertEquals(VerifyAccountRetryActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity retry = Robolectric.buildActivity(VerifyAccountRetryActivity.class, next.intent).setup().get();
        retry.findViewById(R.id.tv_close).performClick();
        finishChain(host, upload, loop, next, retry);
        assertEquals(Collections.singletonList("0 false"), results);
    }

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

    /** As Efunction.glidentify_start builds the data ("test" mode, "UNI_SDK" source). */
    private IdentifyActivity start(String token) throws Exception {
        JSONObject ext = new JSONObject();
        ext.put("istest", 1);
        IdentifyData.Builder builder = new IdentifyData.Builder();
        builder.setToken(token);
        builder.setAppKey("app");
        builder.setBusinessType(BusinessType.LOGIN);
        builder.setAccount("player@example");
        builder.setTimestamp(Long.parseLong("1700000000000"));
        builder.setSource(Source.UNI_SDK);
        builder.setExt(ext);
        GLIdentifySdk.startIdentify(game, builder.build(), new GLIdentifyProfile.IdentifyResultCallBack() {
            @Override
            public void onResult(int code, boolean result) {
                results.add(code + " " + result);
            }
        }, 0);
        return Robolectric.buildActivity(IdentifyActivity.class, waitForStarted().intent).setup().get();
    }

    /** Hands each screen's result back to the one that started it. */
    private void finishChain(IdentifyActivity host, ShadowActivity.IntentForResult upload, LoopUploadActivity loop,
            ShadowActivity.IntentForResult next, Activity last) {
        shadowOf(loop).receiveResult(next.intent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        assertTrue(loop.isFinishing());
        shadowOf(host).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertTrue(host.isFinishing());
    }

    private void writeZip(boolean withPicture) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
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
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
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

/*
 * Drives MessiahNativeActivity under Robolectric and checks what reaches the engine by reading
 * EngineRecord. There, argsOf(name) lists the argument text of each recorded call to name, and
 * calls() gives the call strings in order. Every test starts from device(), which empties the
 * record, resets the activity's process-wide flags and posts a battery broadcast. The test then
 * launches through launch(), so the activity has already been created, started and resumed. Later
 * steps go through the kept controller for lifecycle moves and through the static methods the
 * engine would call. idle() runs the main looper so that work posted to the UI thread shows before
 * the assertions.
 */
package com.netease.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.netease.messiah.R;
import com.netease.messiah.ScreenRecordService;

import org.cocos2dx.lib.EngineRecord;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.engine.ScreenCapture;

/** The game activity's jobs, each through the activity as the launcher intent builds it. */
@RunWith(RobolectricTestRunner.class)
public class MessiahNativeActivityTest {
    /**
     * The application the activity runs in, so the preferences, files, services and package
     * manager the test reads are the ones the activity wrote to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each launch and reused for pause, stop, restart, resume and configuration changes; it
     * is null until a test launches, so lifecycle steps must come after launch().
     */
    private ActivityController<MessiahNativeActivity> controller;

    /**
     * Runs before every test, so counts such as count("NativeOnPause") start from zero in each
     * test whatever ran earlier.
     */
    @Before
    public void device() {
        // Cleared first so no call recorded by a previous test's activity is counted here.
        EngineRecord.clear();
        // Statics of the process that a test run shares between launches.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        // Setting each of these flags back to false lets the next launch take the same first-time
        // path a fresh process would, rather than skipping work a previous test already triggered.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "deviceInfoGuard", false);
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "obbMpkInit", false);
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "playAssetInfoInit", false);
        // The overlay flag is static and the pause tests set it, so it is cleared here instead of
        // depending on test order.
        MessiahNativeActivity.clearSdkOverlayActive();
        // The device's battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
    }

    /**
     * setup() runs create, start, postCreate, resume and visible in that order, so on return the
     * helpers are registered and the engine has been resumed once.
     */
    private MessiahNativeActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MessiahNativeActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The package manager's launch intent for this app, so the activity starts as it would from
     * the launcher, with no data URI and no extras.
     */
    private MessiahNativeActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * How many calls to name were recorded, e.g. 2 after two NativeOnResume calls, or 0 if there
     * were none.
     */
    private static int count(String name) {
        return EngineRecord.argsOf(name).size();
    }

    /**
     * Runs everything queued on the main looper; dialogs and UI work the activity posts from its
     * static methods only show up after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchBuildsTheHelpersInOrderAndBridgesTheLifecycle() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added to the shadow before launch so that it is present when the
        // activity registers its sensor listeners.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        MessiahNativeActivity activity = launch();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[] {300}).setTimestamp(1).build());
        // A reading of 300 reaches the engine as the float's text, "300.0".
        assertEquals(Arrays.asList("300.0"), EngineRecord.argsOf("Platform.OnIlluminanceChanged"));
        // No LaunchOrientation is stored in this test, and the activity then asks for user
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        List<String> calls = EngineRecord.calls();
        // The register calls must come in exactly this order; the loop below checks that each
        // helper's index lies after the previous one.
        String[] helpers = {"MessiahNativeActivity", "Dump", "Platform", "SystemInterface", "MessiahEditText",
            "XyqmEditText", "ImmersiveEditText", "CCChat", "MessiahSpeechRecognizer", "CCLive", "Photo",
            "Photographer", "Sound", "Font", "Social", "Record", "Efunction"};
        // Starting at -1 makes the first helper only need to be present. A missing call has
        // indexOf -1, and because -1 > -1 is false, it fails wherever it sits in the list.
        int last = -1;
        for (String helper : helpers) {
            int at = calls.indexOf(helper + ".NativeRegisterClass()");
            assertTrue(helper, at > last);
            last = at;
        }
        // The activity itself is registered only after the last helper, Efunction.
        assertTrue(calls.indexOf("NativeRegisterActivity()") > last);
        // setup() resumed the engine exactly once.
        assertEquals(1, count("NativeOnResume"));

        // The view is built only for its holder; the surface callbacks are called directly, not
        // through a real surface.
        SurfaceView view = new SurfaceView(activity);
        activity.surfaceCreated(view.getHolder());
        // Format 1 at 1920x1080 reaches the engine as the single string "1, 1920, 1080".
        activity.surfaceChanged(view.getHolder(), 1, 1920, 1080);
        activity.onWindowFocusChanged(true);
        // KEYCODE_BACK is 4, which is why Lua receives "OnKeyboardDown, 4".
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Entering multi-window mode is sent to Lua with true as 1 and also sets the static flag
        // read below.
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        assertEquals(1, count("NativeOnSurfaceCreated"));
        assertEquals(Arrays.asList("1, 1920, 1080"), EngineRecord.argsOf("NativeOnSurfaceChanged"));
        assertEquals(Arrays.asList("true"), EngineRecord.argsOf("NativeOnWindowFocusChanged"));
        assertTrue(EngineRecord.argsOf("sendMessageToLua").contains("OnKeyboardDown, 4"));
        assertTrue(EngineRecord.argsOf("sendMessageToLua").contains("MultiWindowModeChanged, 1"));
        assertTrue(MessiahNativeActivity.isGameInMultiWindowMode());

        // The +port qualifier switches the device to portrait. configurationChange then delivers
        // the new configuration, which reaches Lua with the value 1 and leads to exactly one
        // Platform.SetScreenOrientation.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(app.getResources().getConfiguration());
        assertTrue(EngineRecord.argsOf("sendMessageToLua").contains("OnMsyAndroidOrientationChange, 1"));
        assertEquals(1, count("Platform.SetScreenOrientation"));
    }

    @Test
    public void launchOrientationComesFromThePreference() {
        // commit() writes at once, so the value is in place before launch reads it; stored as the
        // string "2", it turns into portrait.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("LaunchOrientation", "2").commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launch().getRequestedOrientation());
    }

    @Test
    public void engineIsPausedAndResumedInPairsAlsoUnderAnSdkOverlay() {
        launch();
        // restart() is needed between stop and resume. This round gives one NativeOnPause, and its
        // resume plus the one from setup make two NativeOnResume.
        controller.pause().stop().restart().resume();
        assertEquals(1, count("NativeOnPause"));
        assertEquals(2, count("NativeOnResume"));

        // An SDK screen over the game defers the pause to onStop.
        MessiahNativeActivity.setSdkOverlayActive(true);
        // With the overlay flag set, onPause leaves the engine running, so the count stays at 1.
        controller.pause();
        assertEquals(1, count("NativeOnPause"));
        controller.stop();
        assertEquals(2, count("NativeOnPause"));
        // Coming back resumes the engine once more, to 3, and leaves the overlay flag cleared, so
        // the next pause is a plain one again.
        controller.restart().resume();
        assertEquals(3, count("NativeOnResume"));
        assertFalse(MessiahNativeActivity.isSdkOverlayActive());
    }

    @Test
    public void engineStaysPairedWhenTheOverlayClosesWhileTheGameIsStopped() {
        launch();
        MessiahNativeActivity.setSdkOverlayActive(true);
        // With the overlay up, pause skips the engine and stop pauses it, which gives one pause so
        // far.
        controller.pause().stop();
        assertEquals(1, count("NativeOnPause"));
        // The SDK screen goes before the game comes back: onStart resumes the engine, onResume not again.
        MessiahNativeActivity.setSdkOverlayActive(false);
        // Two resumes in all, one from setup and one on return; resuming in both onStart and
        // onResume would give 3 and leave the pairs unmatched.
        controller.restart().resume();
        assertEquals(2, count("NativeOnResume"));
        // The next plain pause pauses it once.
        controller.pause().stop();
        // The count goes from 1 to 2, so pauses and resumes stay matched two to two.
        assertEquals(2, count("NativeOnPause"));
    }

    @Test
    public void viewIntentStoresTheLaunchKeysAndCopiesTheSaveFile() throws Exception {
        // Written to the cache folder so Uri.fromFile gives a file: URI whose path the activity
        // can open.
        File source = new File(app.getCacheDir(), "journey.mhw");
        Files.write(source.toPath(), "save data".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(source);
        // ACTION_VIEW with setClass aims the view intent straight at the activity; the
        // mhxy_intent_ex_info extra comes back under android_ex_info.
        MessiahNativeActivity activity = launch(new Intent(Intent.ACTION_VIEW, uri)
                .setClass(app, MessiahNativeActivity.class).putExtra("mhxy_intent_ex_info", "from-link"));

        SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        assertEquals("from-link", prefs.getString("android_ex_info", null));
        assertEquals("file", prefs.getString("android_launch_scheme", null));
        assertEquals(uri.getPath(), prefs.getString("android_launch_path", null));
        // A view launch stores agree_policy as the float 2; the comparison uses a delta of 0, so
        // only an exact 2 passes.
        assertEquals(2f, prefs.getFloat("agree_policy", 0), 0);
        // The copy lands in filesDir/mhws under the source's file name, and open_mhw holds its
        // absolute path.
        File copy = new File(app.getFilesDir(), "mhws/journey.mhw");
        assertEquals(copy.getAbsolutePath(), prefs.getString("open_mhw", null));
        assertEquals("save data", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // A name that leaves the save folder is refused.
        assertNull(activity.copyMhwFromUri(uri, "../journey.mhw"));
        // Nothing was written one level above mhws, which is where "../journey.mhw" would point.
        assertFalse(new File(app.getFilesDir(), "journey.mhw").exists());
    }

    @Test
    public void viewIntentWithAnOpaqueUriStoresItsSchemeAndNoSaveFile() {
        // "mhxy:open" has no slash after the scheme, so the URI is opaque: it carries a scheme and
        // no path, and no save file is copied.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mhxy:open")).setClass(app, MessiahNativeActivity.class));

        SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        assertEquals("mhxy", prefs.getString("android_launch_scheme", null));
        assertNull(prefs.getString("open_mhw", null));
    }

    @Test
    public void engineReadsTheDeviceAndEnvironment() throws Exception {
        // Written to secure settings under advertising_id for getAdvertisingId to read back.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-7");
        // The signature is four known bytes, so the expected value can be computed in the test:
        // SHA-1 of the bytes, then Base64 with DEFAULT flags, which appends a newline.
        byte[] cert = {1, 2, 3, 4};
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, 3221225472 bytes, which is above Integer.MAX_VALUE (2147483647). The
        // L keeps the shift in long, since 3 << 30 as an int would overflow.
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        launch();

        assertEquals(android.os.Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
        // The host has no GPU: the GL probe leaves its placeholders.
        assertEquals("unknow", MessiahNativeActivity.getDeviceInfo("gl_renderer"));
        // An unknown key yields "" rather than null.
        assertEquals("", MessiahNativeActivity.getDeviceInfo("no-such-key"));
        assertEquals("ad-7", MessiahNativeActivity.getAdvertisingId());
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.DEFAULT),
                MessiahNativeActivity.getSignature());
        // More than 2 GiB free stays the largest int instead of wrapping.
        assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());
    }

    /**
     * Writes an uncompressed entry. STORED entries need their size and CRC set before
     * putNextEntry, or ZipOutputStream throws. Because the data is uncompressed, the bytes sit in
     * the obb as they are, and the test can read them back by offset and size.
     */
    private static void putStored(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void patchPackagesComeOutOfTheObbOnceEach() throws Exception {
        launch();
        // Asking for the app directory also writes its path into the file
        // messiah_app_file_directory, which the next line reads back.
        String appDir = MessiahNativeActivity.getAppFileDirectory();
        assertEquals(app.getFilesDir().getPath(), appDir);
        assertEquals(appDir, new String(Files.readAllBytes(new File(app.getFilesDir(), "messiah_app_file_directory").toPath())));

        // External storage is marked mounted before the obb is placed under Android/obb/<package>.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = app.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        obbDir.mkdirs();
        // A main obb, not a patch one; the calls with true further down look for a patch obb and
        // find none.
        File obb = new File(obbDir, "main.1." + pkg + ".obb");
        byte[] patch = "patch bytes".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The package lies under TotalPackage/, while unzipObbFile is given only its file
            // name.
            putStored(zip, "Resources.mpkinfo", new byte[] {9});
            putStored(zip, "TotalPackage/p1.mpk", patch);
        }

        // Each call reports the name and whether it worked through Platform.OnFileUnzipped, in
        // call order. The first succeeds; the missing obb entry and the name that is not an asset
        // both report false.
        MessiahNativeActivity.unzipObbFile("p1.mpk", false);
        MessiahNativeActivity.unzipObbFile("missing.mpk", false);
        MessiahNativeActivity.unzipPackageFile("not-in-assets.mpk");
        MessiahNativeActivity.finishUnzip();
        // p1.mpk is extracted into LocalData/Patch under the app directory, with its bytes
        // unchanged.
        assertArrayEquals(patch, Files.readAllBytes(new File(appDir, "LocalData/Patch/p1.mpk").toPath()));
        assertEquals(Arrays.asList("p1.mpk, true", "missing.mpk, false", "not-in-assets.mpk, false"),
                EngineRecord.argsOf("Platform.OnFileUnzipped"));

        // The engine reads the packed files straight out of the obb.
        assertTrue(MessiahNativeActivity.obbMpkExists(false));
        assertEquals(obb.getPath(), MessiahNativeActivity.obbMpkGetFilePath(false));
        // The offset of the entry's data within the obb file. Because the entry is stored, seeking
        // there and reading its size in bytes gives the patch back.
        long offset = MessiahNativeActivity.obbMpkGetFileOffset("TotalPackage/p1.mpk", false);
        assertEquals(patch.length, MessiahNativeActivity.obbMpkGetFileSize("TotalPackage/p1.mpk", false));
        byte[] read = new byte[patch.length];
        try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
            file.seek(offset);
            file.readFully(read);
        }
        assertArrayEquals(patch, read);
        // A name that is not in the obb gives -1.
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("nothing", false));
        // No patch obb: unknown, not a crash.
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("TotalPackage/p1.mpk", true));
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileSize("TotalPackage/p1.mpk", true));
    }

    @Test
    public void assetsAndPackagesUnpackIntoTheAppFileDirectory() throws Exception {
        launch();
        File appDir = new File(MessiahNativeActivity.getAppFileDirectory());
        byte[] version;
        // The expected bytes are read from the APK's own assets, so the check does not depend on
        // what the file contains.
        try (InputStream in = app.getAssets().open("Engine/Config/Built.version")) {
            version = in.readAllBytes();
        }
        File built = new File(appDir, "Engine/Config/Built.version");

        // First start: only the prefixes that assets.lst names come out of the APK.
        MessiahNativeActivity.unzipAssets();
        assertArrayEquals(version, Files.readAllBytes(built.toPath()));
        assertFalse(new File(appDir, "NTWKJSBridge.js").exists());
        // One asset folder, walked down to its files.
        built.delete();
        MessiahNativeActivity.unzipItem("Engine");
        assertArrayEquals(version, Files.readAllBytes(built.toPath()));

        // Patch.mpk is an asset here, so it is copied to LocalData/Patch and reported as true,
        // unlike not-in-assets.mpk in the obb test.
        MessiahNativeActivity.unzipPackageFile("Patch.mpk");
        assertTrue(new File(appDir, "LocalData/Patch/Patch.mpk").isFile());
        assertEquals(Arrays.asList("Patch.mpk, true"), EngineRecord.argsOf("Platform.OnFileUnzipped"));

        // The Play Asset packs, each handed over as its JSON text.
        assertEquals(1, MessiahNativeActivity.getPlayAssetInstallTimePackCount());
        // Each pack name is the text of a JSON object; parsing it and reading name checks both the
        // format and which pack it is.
        assertEquals("install_time_assets",
                new JSONObject(MessiahNativeActivity.getPlayAssetInstallTimePackName(0)).getString("name"));
        // Index 1 is past the only pack and yields "" instead of throwing.
        assertEquals("", MessiahNativeActivity.getPlayAssetInstallTimePackName(1));
        assertEquals(0, MessiahNativeActivity.getPlayAssetFastFollowPackCount());
        assertEquals(0, MessiahNativeActivity.getPlayAssetOnDemandPackCount());
    }

    @Test
    public void patcherSplashAndAlertReportTheChoices() {
        launch();
        // The splash is built on the UI thread, hence the idle() before the dialog is looked up;
        // the second argument shows as the progress text.
        MessiahNativeActivity.showPatcherHint("Checking", "42%");
        idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals("42%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
        MessiahNativeActivity.showPatcherRepair("Broken files");
        idle();
        // showPatcherRepair makes the repair button visible, and one click sends one
        // Platform.OnPatcherRepair.
        View repair = splash.findViewById(R.id.patchrepair);
        assertEquals(View.VISIBLE, repair.getVisibility());
        repair.performClick();
        assertEquals(1, count("Platform.OnPatcherRepair"));
        // An empty title and progress close the splash.
        MessiahNativeActivity.showPatcherHint("", "");
        idle();
        assertFalse(splash.isShowing());

        // Style 0 shows both buttons.
        MessiahNativeActivity.setPatcherAlertStyle(0);
        MessiahNativeActivity.showPatcherAlert("New version", "Update");
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button reports 0 and the positive button reports 1, recorded in click order
        // as the check below shows.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        MessiahNativeActivity.showPatcherAlert("New version", "Update");
        idle();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("0", "1"), EngineRecord.argsOf("Platform.OnPatcherAlert"));

        // Any other style has no cancel and cannot be dismissed; closePatcherAlert closes it.
        MessiahNativeActivity.setPatcherAlertStyle(1);
        MessiahNativeActivity.showPatcherAlert("Must update", "Update");
        idle();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cancel button is GONE, not just invisible.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(alert).isCancelable());
        MessiahNativeActivity.closePatcherAlert();
        idle();
        assertFalse(alert.isShowing());
        // The style is set through a static method, so it is put back to 0 and does not carry into
        // other tests.
        MessiahNativeActivity.setPatcherAlertStyle(0);
    }

    @Test
    public void permissionResultsReachTheEngineAndLua() {
        MessiahNativeActivity activity = launch();
        // The short name CAMERA becomes android.permission.CAMERA and is requested with code 1.
        MessiahNativeActivity.requestPermission("CAMERA");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, asked.requestedPermissions);
        // -1 is PERMISSION_DENIED. It reaches the engine as "CAMERA, -1" and Lua as
        // code|permission|result.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {-1});
        // Request code 2 is reported to the engine under the name STORAGE. With empty arrays it
        // sends -999 there and empty fields to Lua, as "2||".
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);

        // Already granted: answered at once, under the same short name as a dialog's answer.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // RECORD stands for RECORD_AUDIO, which is already granted.
        assertTrue(MessiahNativeActivity.queryPermission("RECORD"));
        // No dialog is shown: the result 0 (PERMISSION_GRANTED) is sent at once, and Lua sees it
        // with request code 0.
        MessiahNativeActivity.requestPermission("RECORD");
        assertEquals(Arrays.asList("CAMERA, -1", "STORAGE, -999", "RECORD, 0"),
                EngineRecord.argsOf("Platform.OnRequestPermissionsResult"));
        // subList(1, 4) skips a Lua message sent before these requests and takes the three
        // permission messages in order.
        assertEquals(Arrays.asList("AndroidRequestPermissionsResult, 1|android.permission.CAMERA|-1",
                "AndroidRequestPermissionsResult, 2||",
                "AndroidRequestPermissionsResult, 0|android.permission.RECORD_AUDIO|0"),
                EngineRecord.argsOf("sendMessageToLua").subList(1, 4));
        // mapPermission turns a short name into the full permission name the activity requests.
        assertEquals("android.permission.READ_MEDIA_IMAGES", MessiahNativeActivity.mapPermission("STORAGE"));
    }

    @Test
    public void smallDeviceActionsRun() {
        launch();
        // The string is split on spaces into milliseconds: wait 0, vibrate 100, pause 50, vibrate
        // 200.
        MessiahNativeActivity.vibrate("0 100 50 200");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        // exec returns the command's standard output, including its trailing newline.
        assertEquals("hello\n", MessiahNativeActivity.exec("echo hello"));
        MessiahNativeActivity.scaleResolution(0.5f);
        MessiahNativeActivity.redrawCheck();
        // Runs anything the two calls posted to the main looper before their engine calls are
        // checked.
        idle();
        assertEquals(Arrays.asList("0.5"), EngineRecord.argsOf("NativeScaleResolution"));
        assertEquals(1, count("NativeRedrawCheck"));
    }

    @Test
    public void execReturnsOutputLongerThanThePipeHolds() throws Exception {
        String[] output = new String[1];
        // The command writes 100000 bytes, more than a pipe buffer holds. exec therefore has to
        // read the output while the shell is still running, or both sides wait on each other.
        Thread shell = new Thread(() -> output[0] = MessiahNativeActivity.exec("head -c 100000 /dev/zero | tr '\\0' a"));
        // The thread is a daemon and the join waits at most 10 seconds, so a hung exec fails the
        // assertion below instead of blocking the JVM.
        shell.setDaemon(true);
        shell.start();
        shell.join(10000);
        assertFalse("exec still waiting for the shell", shell.isAlive());
        assertEquals(100000, output[0].length());
    }

    @Test
    public void screenRecordStartsTheServiceAfterConsent() {
        MessiahNativeActivity activity = launch();
        // Returns true when no recording is running; idle() then lets the consent request go out.
        assertTrue(MessiahNativeActivity.startScreenRecord());
        idle();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 ties the consent answer back to screen recording.
        assertEquals(3, consent.requestCode);
        // ScreenCapture.answer builds the data the consent screen returns, and receiveResult hands
        // it to the activity's onActivityResult.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, ScreenCapture.answer(consent.intent, Activity.RESULT_OK));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        File output = new File(app.getFilesDir(), "screen_record.mp4");
        // The service is told to write to screen_record.mp4 in filesDir.
        assertEquals(output.getPath(), service.getStringExtra("outputPath"));
        // Android runs the service: it records the screen through the projection until it goes.
        ServiceController<ScreenRecordService> recording = Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
        // While a recording runs, a second start is refused.
        assertFalse(MessiahNativeActivity.startScreenRecord());
        MessiahNativeActivity.stopScreenRecord();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The file size is checked after destroy, once the recording has ended.
        recording.destroy();
        assertTrue(output.length() > 0);
    }
}

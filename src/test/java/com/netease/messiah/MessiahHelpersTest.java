/*
 * Launches MessiahNativeActivity from the launcher intent and drives its helpers the way the
 * engine or Lua would: Photo's picker and camera, sharing through Efunction.LuaCall, the three
 * input boxes, and Dump's crash reports. Each check reads what reached the engine from
 * EngineRecord, with lua() pulling out the sendMessageToLua events. device() resets process
 * statics and the battery broadcast before every test. Launching is a separate step so that a test
 * can install packages or write files that the activity reads when it starts. Dialog steps click
 * the latest dialog and then idle the main looper so that posted work runs.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.game.MessiahNativeActivity;
import com.netease.xyq.Efunction;

import org.cocos2dx.lib.EngineRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The messiah helpers' jobs, each through the activity as the launcher intent builds it. */
@RunWith(RobolectricTestRunner.class)
public class MessiahHelpersTest {
    /**
     * Robolectric's application, shared by the launches in one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MessiahNativeActivity activity;

    @Before
    public void device() {
        EngineRecord.clear();
        // Statics of the process that a test run shares between launches.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        // Reset so that each crash test sees whether this launch, and not an earlier one,
        // initialized Dump.
        Dump.isInitialized = false;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
    }

    /**
     * Called by each test after it has set up whatever the activity reads at start.
     */
    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the sendMessageToLua calls whose first argument is event and strips "event, ", so
     * "OnShareResult, {...}" yields "{...}".
     */
    private static List<String> lua(String event) {
        List<String> found = new java.util.ArrayList<String>();
        for (String args : EngineRecord.argsOf("sendMessageToLua")) {
            if (args.startsWith(event + ", ")) {
                found.add(args.substring(event.length() + 2));
            }
        }
        return found;
    }

    /**
     * Assumes the latest dialog is an AlertDialog; idling afterwards runs what the click posted.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void galleryPictureComesBackDownscaledAndCancelReportsNothing() throws Exception {
        launch();
        // The activity's private app directory, under which the picked photo is saved.
        String appDir = ReflectionHelpers.callStaticMethod(MessiahNativeActivity.class, "getAppFileDirectory");
        File picture = new File(app.getCacheDir(), "picked.png");
        // A 200x100 picture; with a 64x64 bound it comes back as 50x25, a quarter of each side.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
        Photo.getInstance().setMaxClipSize(64, 64);
        // 1 is the gallery flow; the storage permission is requested first.
        Photo.getInstance().selectPhoto(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MessiahNativeActivity.REQUEST_PHOTO_PERMISSION, asked.requestCode);
        // 0 is PERMISSION_GRANTED, so the flow goes on to its dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker answers with a file URI to the picture written above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        List<String> results = EngineRecord.argsOf("Photo.OnGetPhotoPathCallback");
        assertEquals(1, results.size());
        // The callback's arguments are path, width and height.
        String path = results.get(0).substring(0, results.get(0).indexOf(", "));
        assertTrue(path, path.startsWith(new File(appDir, "LocalData/capture_img/photo-").getPath()));
        assertTrue(results.get(0).endsWith(", 50, 25"));
        // The downscaled copy has actually been written.
        assertTrue(new File(path).length() > 0);

        // Camera, permissions already held: the dialog's cancel tells the engine nothing came.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // 2 is the camera flow; with the permission already granted no request is made and the
        // dialog comes up directly.
        Photo.getInstance().selectPhoto(2);
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        // The cancel reports an empty path with zero size.
        assertEquals(", 0, 0", EngineRecord.argsOf("Photo.OnGetPhotoPathCallback").get(1));

        // Gallery, storage held, backed out of the picker: the engine is told nothing came too.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        Photo.getInstance().selectPhoto(1);
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker gives a null data intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        results = EngineRecord.argsOf("Photo.OnGetPhotoPathCallback");
        // One callback per attempt: picked, camera cancelled, picker cancelled.
        assertEquals(3, results.size());
        assertEquals(", 0, 0", results.get(2));
    }

    @Test
    public void shareGoesThroughTheSdkAndTheResultReachesLua() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing this package is what makes platform 5 count as installed below.
        shadowOf(app.getPackageManager()).installPackage(twitter);
        launch();
        // LuaCall's arguments arrive as one string joined with this separator.
        String sep = "\b\n\b";
        // Twitter is installed: the share goes to the SDK host, which has no share platform.
        Efunction.LuaCall("msy_share_friend", String.join(sep, "5", "Title", "Hello", "", "", "https://example.org/", "", "false", "0"));
        // Idling lets the SDK host's answer to the first share reach Lua.
        idle();
        // LINE has no SDK channel; Weixin is not installed: both fail at once.
        Efunction.LuaCall("msy_share_friend", String.join(sep, "8", "Title", "Hello", "", "", "", "", "false", "0"));
        Efunction.LuaCall("msy_share_with_json", String.join(sep, "3", "{\"title\":\"t\"}"));
        // Each of the three shares reports result 1, in call order.
        assertEquals(Arrays.asList("{\"result\":1}", "{\"result\":1}", "{\"result\":1}"), lua("OnShareResult"));
        assertTrue(Social.getInstance().hasSharePlatformInstalled(5));
        assertFalse(Social.getInstance().hasSharePlatformInstalled(3));
    }

    @Test
    public void eachInputBoxEndsOnceWithItsText() {
        launch();
        XyqmEditText xyqm = XyqmEditText.getInstance();
        xyqm.showInputView("", 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0);
        idle();
        // The dialog's text field is private, so the test reaches it by reflection.
        EditText xyqmEdit = ReflectionHelpers.getField(xyqm, "editText");
        xyqmEdit.setText("hello");
        ((Dialog) ReflectionHelpers.getField(xyqm, "mInputViewDialog")).findViewById(R.id.ok_button).performClick();
        idle();
        // Pressing ok ends the input once, with code 11, and hands over the text with true.
        assertEquals(Arrays.asList("11"), EngineRecord.argsOf("XyqmEditText.OnInputFinishWithCode"));
        assertEquals(Arrays.asList("hello, true"), EngineRecord.argsOf("XyqmEditText.OnInputFinish"));
        assertTrue(EngineRecord.argsOf("XyqmEditText.OnTextChanged").contains("hello"));

        ImmersiveEditText immersive = ImmersiveEditText.getInstance();
        // Returns true when the box is shown.
        assertTrue(immersive.showInputView("", "name", 0, 0, 12, 0, 10, 10, 200, 40, 16, 0xffffff, 0, 0, ""));
        idle();
        ImmersiveEditBox box = ReflectionHelpers.getField(immersive, "mEditText");
        box.setText("world");
        // The IME's done action ends the input just as the ok button does.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList("world, true"), EngineRecord.argsOf("ImmersiveEditText.OnInputFinish"));
        assertTrue(EngineRecord.argsOf("ImmersiveEditText.OnTextChanged").contains("world"));

        MessiahEditText plain = MessiahEditText.getInstance();
        plain.showInputView("a", 1, 0, 4);
        idle();
        Dialog bar = ShadowDialog.getLatestDialog();
        EditText edit = bar.findViewById(R.id.edit_text);
        // The box keeps only four characters here: "123456" is reported as "1234".
        edit.setText("123456");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Ending with done and then closing still reports the text only once.
        plain.closeInputView();
        idle();
        // Closing also dismisses the bar's dialog.
        assertFalse(bar.isShowing());
        assertEquals(Arrays.asList("1234"), EngineRecord.argsOf("MessiahEditText.OnTextChanged"));
        assertEquals(Arrays.asList("1234"), EngineRecord.argsOf("MessiahEditText.OnInputFinish"));
    }

    @Test
    public void crashReportsUseTheOverrideConfig() throws Exception {
        // Crash reporting is turned on by this override file, which must exist before launch
        // because the activity reads it while starting.
        Files.write(new File(app.getFilesDir(), "dump_config_override.txt").toPath(),
                "42 key1 2.0".getBytes(StandardCharsets.UTF_8));
        launch();
        assertTrue(Dump.isInitialized);
        // The uid set here must show up in the report below.
        Dump.getInstance().setEntityParam("uid", "u-9");
        Dump.getInstance().postScriptError("main.lua", "stack here");
        idle();
        File[] reports = new File(app.getFilesDir(), "crashhunter").listFiles();
        // The report is written off the main thread, so this polls up to 50 times, 20 ms apart.
        for (int i = 0; i < 50 && (reports == null || reports.length == 0); i++) {
            Thread.sleep(20);
            reports = new File(app.getFilesDir(), "crashhunter").listFiles();
        }
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // The report carries the error kind, the script name with ".script" appended, the stack
        // and the entity parameter.
        assertTrue(report, report.contains("SCRIPT_ERROR") && report.contains("main.lua.script")
                && report.contains("stack here") && report.contains("u-9"));
    }

    @Test
    public void crashReportingIsOffWithoutConfig() {
        launch();
        // Without the override file Dump stays uninitialized, so posting an error writes no
        // report.
        assertFalse(Dump.isInitialized);
        Dump.getInstance().postScriptError("main.lua", "stack here");
        idle();
        assertFalse(new File(app.getFilesDir(), "crashhunter").exists());
        // The native class is still registered even when reporting is off.
        assertTrue(EngineRecord.calls().contains("Dump.NativeRegisterClass()"));
    }
}

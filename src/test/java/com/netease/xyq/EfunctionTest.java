package com.netease.xyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.WebView;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.MessiahWebView;
import com.netease.mhxyhtb.MhxyhtbWidget1;

import org.belnofen.widget.api.WidgetApi;
import org.cocos2dx.lib.EngineRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The Lua bridge's purposes, each called as the engine calls it: LuaCall(name, args). */
@RunWith(RobolectricTestRunner.class)
public class EfunctionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;

    @Before
    public void device() {
        EngineRecord.clear();
        // The bridge keeps these for the process; each test run is a new device.
        ReflectionHelpers.setStaticField(Efunction.class, "mSetpListener", null);
        ReflectionHelpers.setField(Efunction.getInstance(), "mIdentifyResultCallBack", null);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        activity = controller.get();
    }

    private static String lua(String name, String... args) {
        return Efunction.LuaCall(name, String.join("\b\n\b", args));
    }

    private static List<String> toLua(String event) {
        List<String> found = new ArrayList<String>();
        for (String args : EngineRecord.argsOf("sendMessageToLua")) {
            if (args.startsWith(event + ", ")) {
                found.add(args.substring(event.length() + 2));
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alipayAnswersUnpaidAndTheCashierOpens() throws Exception {
        launch();
        assertNull(lua("ali_pay", "app_id=1&biz_content={}"));
        for (int i = 0; i < 100 && toLua("onAliResult").isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(toLua("onAliResult").get(0).contains("\"ret\":\"-1\""));
        assertEquals("sdkpay", lua("sdkpay_start", "https://pay.example/cashier", "log", "g1", "h1", "r1", "1000"));
        idle();
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.netease.ntunisdk.paylib.h5.UniH5PayActivity", cashier.getComponent().getClassName());
    }

    @Test
    public void sdkPropertiesAndIdsComeFromTheSdkHost() {
        launch();
        lua("set_sdk_prop_str", "UDID", "device-1");
        assertEquals("device-1", lua("get_sdk_uuid"));
        assertEquals("device-1", lua("get_sdk_prop_str", "UDID"));
        assertEquals("0", lua("sdk_has_login"));
        assertEquals("unisdk_host", lua("get_sdk_appchannel"));
    }

    @Test
    public void reviewAndIdentityNeedTheirInit() {
        launch();
        lua("env_init_sdk", "app", "key", "zh");
        assertTrue(lua("review_nickname", "bob").contains("bob"));
        assertEquals("no_init", lua("glidentify_start", "test", "t", "k", "a", "1", "UNI_SDK"));
        lua("glidentify_init");
        assertEquals("", lua("glidentify_start", "test", "t", "k", "a", "1", "UNI_SDK"));
    }

    @Test
    public void shareResultComesBackToLua() {
        launch();
        assertEquals("ok", lua("ngshare", "101", "2", "Title", "Text", "", "", "", ""));
        assertEquals("error_no_type", lua("ngshare", "101", "9", "Title", "Text", "", "", "", ""));
        assertEquals("error_no_plat", lua("ngshare", "0", "2", "Title", "Text", "", "", "", ""));
        assertEquals("error_args", lua("ngshare", "101", "2"));
        idle();
        assertEquals(Arrays.asList("{\"result\":1}"), toLua("OnShareResult"));
        assertEquals("", lua("has_share_platform", "Weixin"));
    }

    @Test
    public void crashReportsAndTheBridgesErrorRules() throws Exception {
        Files.write(new File(app.getFilesDir(), "dump_config_override.txt").toPath(),
                "7 key7".getBytes(StandardCharsets.UTF_8));
        launch();
        assertEquals("7\nkey7", lua("get_dump_config"));
        assertEquals("ok", lua("post_message", "login", "no answer"));
        File[] reports = null;
        for (int i = 0; i < 50 && (reports == null || reports.length == 0); i++) {
            Thread.sleep(20);
            reports = new File(app.getFilesDir(), "crashhunter").listFiles();
        }
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("OTHER") && report.contains("login.other") && report.contains("no answer"));

        // A missing argument or an unknown name gives ""; only an "artificial:" failure is thrown.
        assertEquals("", lua("post_message", "only-a-name"));
        assertEquals("", lua("no_such_call"));
        assertEquals("ok", lua("raise_bug", "1"));
        try {
            lua("raise_bug", "1", "boom");
            fail();
        } catch (RuntimeException e) {
            assertEquals("artificial:boom", e.getMessage());
        }
    }

    @Test
    public void voiceRecordsIntoTheWritableFolder() {
        launch();
        assertEquals("ok", lua("startrecord", "clip.amr", "16", "MR122"));
        assertEquals("ok", lua("stoprecord"));
        assertTrue(new File(app.getFilesDir(), "VoiceAmr").isDirectory());
        assertEquals("0", lua("isotherplaying"));
    }

    @Test
    public void shortVideoCaptureReportsTheClose() {
        launch();
        lua("init_ngvideo", "uid-1");
        lua("ngvideo_capture");
        assertEquals(Arrays.asList("-1"), EngineRecord.argsOf("onSetVideoClose"));
    }

    @Test
    public void positionsArePushedToLua() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        launch();
        lua("location_start", "gps");
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.5);
        here.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        idle();
        assertEquals(Arrays.asList("120.5, 30.25, 5.0, default"), EngineRecord.argsOf("location_pos_change"));
        assertEquals("gps:30.25 120.5", lua("get_location"));
    }

    @Test
    public void imagesAreScaledToCoverTheBox() throws Exception {
        launch();
        File src = new File(app.getCacheDir(), "src.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", src);
        File dst = new File(app.getCacheDir(), "dst.png");
        assertEquals("1", lua("scale_image", src.getPath(), dst.getPath(), "100", "100"));
        assertTrue(dst.length() > 0);
        assertTrue(lua("scale_image", src.getPath(), dst.getPath(), "wide", "1").contains("NumberFormatException"));
        assertEquals("", lua("get_last_img_picked_time"));
    }

    @Test
    public void widgetsAreAllowedAndUpdated() {
        launch();
        lua("init_widget", "{\"theme\":1}");
        ComponentName widget = new ComponentName(app, MhxyhtbWidget1.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(widget));
        assertEquals("update_widget_finish", lua("update_widget", "s1", "r1", "x"));
        assertTrue(WidgetApi.getConfig(app).contains("\"roleId\":\"r1\""));
    }

    @Test
    public void webPageOpensOverTheGame() {
        launch();
        lua("msy_webview_create", "https://example.org/");
        lua("msy_webview_show");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        lua("msy_webview_open", "https://example.org/news", "true");
        idle();
        SparseArray<WebView> pages = ReflectionHelpers.getField(MessiahWebView.getInstance(), "mWebViews");
        assertEquals("https://example.org/news", shadowOf(pages.get(0)).getLastLoadedUrl());
        lua("msy_webview_remove");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stepsAreCountedFromTheStart() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor step = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(step);
        launch();
        lua("start_setp_count");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(step).setValues(new float[] {1000}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(step).setValues(new float[] {1012}).setTimestamp(2).build());
        assertEquals("12", lua("get_setp_count"));
        // The game leaving the screen stops the counting.
        XyqListener listener = ReflectionHelpers.getStaticField(Efunction.class, "mSetpListener");
        assertTrue(shadowOf(sensors).hasListener(listener));
        controller.pause().stop();
        assertFalse(shadowOf(sensors).hasListener(listener));
    }

    @Test
    public void deviceStateReachesTheEngineAndSmsNeedsPermission() {
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals("90.0", lua("get_battery_level"));
        assertEquals("0", lua("get_battery_state"));
        assertTrue(EngineRecord.argsOf("NativeOnDeviceStateChanged").containsAll(Arrays.asList("1, 90", "2, 0")));

        assertEquals("success", lua("start_sms_retriever"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(XyqReceiver.REQUEST_SMS_PERMISSION, asked.requestCode);
    }

    @Test
    public void fileAndSettingsUtilities() throws Exception {
        launch();
        File dir = new File(app.getFilesDir(), "shots");
        dir.mkdirs();
        Files.write(new File(dir, "a.png").toPath(), new byte[] {1});
        Files.write(new File(dir, "b.txt").toPath(), new byte[] {1});
        assertEquals(new File(dir, "a.png").getPath(), lua("search_file_with_ext", dir.getPath(), ".png"));
        assertEquals("ok", lua("move_file", new File(dir, "b.txt").getPath(), new File(dir, "c.txt").getPath()));
        assertTrue(new File(dir, "c.txt").exists());
        assertEquals("0", lua("set_shared_preferences", "game", "k", "v"));
        assertEquals("v", lua("get_shared_preferences", "game", "k"));
        assertEquals(app.getFilesDir().getPath(), lua("get_internal_files_dir"));
        lua("go_intent_setting");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}

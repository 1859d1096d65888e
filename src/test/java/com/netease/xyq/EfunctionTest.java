/*
 * Drives the game's Lua bridge the way the engine does: device() runs before each test, launch()
 * starts MessiahNativeActivity, and lua() sends named calls into Efunction.LuaCall. Results are
 * checked in three ways: the string LuaCall returns, the messages EngineRecord captured (read per
 * event by toLua or whole by argsOf), and Robolectric shadows of started activities, logs, sensors
 * and services. Work posted to the main thread shows up only after idle(), and work on other
 * threads needs waitFor(), which polls and idles. Bridge state lives in static and singleton
 * fields, so device() clears them by reflection before each launch.
 */
package com.netease.xyq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.netease.game.MessiahNativeActivity;
import com.netease.gl.authsdk.auth.AuthHelper;
import com.netease.mhxyhtb.MhxyhtbWidget1;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

import org.belnofen.widget.api.WidgetApi;
import org.cocos2dx.lib.EngineRecord;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.engine.MediaStoreProvider;
import stubs.pay.LoopbackPayServer;

/**
 * The Lua bridge's jobs, each as the engine calls it (Efunction.LuaCall, arguments joined by
 * "\b\n\b") on the game launched from its launcher intent; then the rules LuaCall rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EfunctionTest {
    /**
     * All permissions, system services, files and broadcasts the tests use go through this
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() and kept so a test can drive the lifecycle, as the step-count test does with
     * pause, stop, restart and resume.
     */
    private ActivityController<MessiahNativeActivity> controller;
    /**
     * Null until launch(), so any shadowOf(game) has to come after it.
     */
    private MessiahNativeActivity game;

    /**
     * Runs before each test and so before its launch(). Clearing EngineRecord and ShadowLog means
     * argsOf, toLua and logged see only this test's calls, which exact list checks such as the
     * device-state one depend on.
     */
    @Before
    public void device() {
        EngineRecord.clear();
        ShadowLog.clear();
        // With no result status set, the stub answers ali_pay with ret "-1"; a status left over
        // from an earlier test would change that answer.
        PayTask.setResultStatus(null);
        // A relaunch starts a new process (onDestroy exits): the bridge's state starts fresh.
        ReflectionHelpers.setStaticField(Efunction.class, "mSetpListener", null);
        // The fields are looked up by name, so these strings must match Efunction's declarations
        // exactly; nulling them drops watchers and callbacks set up by an earlier test.
        for (String field : new String[] {"mXyqObserver", "mScreenObserver", "mLocationWrap", "mIdentifyResultCallBack"}) {
            ReflectionHelpers.setField(Efunction.getInstance(), field, null);
        }
        // With external storage mounted, getExternalFilesDir and the public Pictures folder
        // resolve for the screenshot and album test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's battery (a sticky broadcast): 45 of 50, charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
    }

    /**
     * setup() takes the activity through create, start and resume, so the bridge is live when this
     * returns. It is started with the package's launch intent, as from the home screen.
     */
    private MessiahNativeActivity launch() {
        controller = Robolectric.buildActivity(MessiahNativeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        game = controller.get();
        return game;
    }

    /**
     * Joins the arguments with the separator LuaCall splits on: lua("f", "x", "", "y") sends
     * "x\b\n\b\b\n\by", three fields with the middle one empty. With no arguments the joined
     * string is "", which parses to no fields.
     */
    private static String lua(String name, String... args) {
        return Efunction.LuaCall(name, String.join("\b\n\b", args));
    }

    /** The payloads of the messages that reached Lua under event. */
    private static List<String> toLua(String event) {
        List<String> found = new ArrayList<String>();
        for (String args : EngineRecord.argsOf("sendMessageToLua")) {
            // Each sendMessageToLua call is kept as one string: the event, then ", ", then the
            // payload. Matching on the name plus ", " keeps an event whose name is a prefix of
            // another apart. The substring then drops that prefix, so "OnShareResult,
            // {\"result\":1}" yields {"result":1}.
            if (args.startsWith(event + ", ")) {
                found.add(args.substring(event.length() + 2));
            }
        }
        return found;
    }

    private static void idle() {
        // Runs every task queued on the main looper so far; calls that post to the UI thread show
        // their effects only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until n messages of event reached Lua (work on other threads). */
    private static List<String> waitFor(String event, int n) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus an idle, about five seconds: the sleep lets
        // another thread post, the idle runs what it posted. On timeout it returns the short list,
        // so the test fails on an assertion or an index rather than hanging.
        for (int i = 0; i < 500 && toLua(event).size() < n; i++) {
            Thread.sleep(10);
            idle();
        }
        return toLua(event);
    }

    /**
     * Matches substrings of one tag's messages; device() cleared the log, so only this test's
     * lines count.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private File file(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // try-with-resources closes the stream before the file is returned, so later reads and
        // sizes see every byte.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private File png(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank w by h ARGB_8888 bitmap saved as PNG, where the quality argument has no
            // effect; only the dimensions matter, for scale_image.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void paymentsStayUnpaid() throws Exception {
        launch();
        // Alipay: void bridge methods hand null back; the answer comes later as onAliResult.
        assertNull(lua("ali_pay", "app_id=1&biz_content=x"));
        // The answer comes from another thread, so waitFor polls for it; with no status set it
        // carries flag 1 and ret "-1".
        JSONObject ali = new JSONObject(waitFor("onAliResult", 1).get(0));
        assertEquals(1, ali.getInt("flag"));
        assertEquals("-1", ali.getString("ret"));
        // The test's own call sets the answer: being confirmed is ret "2".
        PayTask.setResultStatus("8000");
        lua("ali_pay", "app_id=1");
        // Messages accumulate within a test, so the second call's answer is the second entry.
        assertEquals("2", new JSONObject(waitFor("onAliResult", 2).get(1)).getString("ret"));

        // WeChat: the request is built and sent (nothing pays it); an order missing a key sends none.
        JSONObject order = new JSONObject().put("appid", "wx1").put("noncestr", "n").put("prepayid", "p")
                .put("partnerid", "m").put("sign", "s").put("timestamp", "1").put("package", "Sign=WXPay");
        assertNull(lua("weixin_pay", order.toString()));
        assertTrue(logged("mhxyhtb", "check result is true"));
        // An incomplete order gives "", LuaCall's answer for a failed call, rather than the null a
        // void method returns.
        assertEquals("", lua("weixin_pay", "{\"appid\":\"wx1\"}"));

        // The H5 cashier through paylib: closing it reaches Lua as a cancelled payment.
        LoopbackPayServer server = new LoopbackPayServer();
        // finally stops the loopback server even when an assertion fails partway through.
        try {
            assertEquals("sdkpay_preload", lua("sdkpay_preload", server.url("/cashier"), "log", "g1", "h1", "r1"));
            assertEquals("sdkpay", lua("sdkpay_start", server.url("/cashier"), "log", "g1", "h1", "r1", "3000"));
            // getNextStartedActivity removes the intent it returns, so the later lookup for the
            // order check gets the next cashier start.
            Intent cashier = shadowOf(game).getNextStartedActivity();
            assertEquals(UniH5PayActivity.class.getName(), cashier.getComponent().getClassName());
            // Back on the cashier closes it as a user would; its failure callback is posted, so
            // idle delivers it.
            Robolectric.buildActivity(UniH5PayActivity.class, cashier).setup().get().onBackPressed();
            idle();
            // The payload is USER_CANCELED's numeric code as text, sent once.
            assertEquals(Arrays.asList(String.valueOf(ErrorCode.USER_CANCELED.getCode())), toLua("OnSdkPayFailure"));

            // The order check: the SDK host hands it to the H5 cashier of its order.
            JSONObject check = new JSONObject().put("productId", "gold").put("orderId", "o1")
                    .put("dataJson", new JSONObject().put("cashier_url", server.url("/cashier")).toString());
            // dataJson is itself a JSON string holding cashier_url, nested as text through
            // toString.
            lua("sdk_nt_check_order", check.toString());
            idle();
            Robolectric.buildActivity(UniH5PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                    .onBackPressed();
            idle();
            // This outcome reaches only the SDK log, so the test looks for its message there.
            assertTrue(logged("UniSDK SdkMgr", "onCheckOrderFinish: 11"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sdkAccountPropertiesAndIds() {
        launch();
        // has_login stays "0" after sdk_nt_login alone and turns "1" once SESSION and UID are set;
        // logout returns it to "0" and empties SESSION.
        assertEquals("0", lua("sdk_has_login"));
        lua("sdk_nt_login");
        assertEquals("0", lua("sdk_has_login"));
        lua("set_sdk_prop_str", "SESSION", "s1");
        lua("set_sdk_prop_str", "UID", "u1");
        assertEquals("1", lua("sdk_has_login"));
        assertEquals("u1", lua("get_user_info", "UID"));
        lua("sdk_nt_logout");
        assertEquals("0", lua("sdk_has_login"));
        assertEquals("", lua("get_sdk_prop_str", "SESSION"));
        // The channel returned here is the name get_sdk_version takes; get_sdk_uuid reads back the
        // UDID prop.
        assertEquals("unisdk_host", lua("get_sdk_appchannel"));
        lua("set_sdk_prop_str", "UDID", "device-1");
        assertEquals("device-1", lua("get_sdk_uuid"));
        assertEquals("1.0.0", lua("get_sdk_version", "unisdk_host"));
        // A missing argument is only a failed call.
        assertEquals("", lua("get_sdk_version"));
        // The device id must be non-empty and the same on repeated calls.
        String id = lua("get_sdk_deviceid");
        assertFalse(id.isEmpty());
        assertEquals(id, lua("get_sdk_deviceid"));
        // drpf answers "0" for a JSON object and "-1" for text that isn't one.
        assertEquals("0", lua("drpf", "{\"event\":\"x\"}"));
        assertEquals("-1", lua("drpf", "x"));
        assertEquals("0", lua("cc_get_record_performance"));
    }

    @Test
    public void reviewMobileOrderAuthAndIdentity() throws Exception {
        launch();
        lua("env_init_sdk", "app", "key", "cn");
        // review_nickname echoes its text in a JSON object; review_words reports code 0.
        assertEquals("nick", new JSONObject(lua("review_nickname", "nick")).getString("text"));
        assertEquals(0, new JSONObject(lua("review_words", "hello", "zh", "chat")).getInt("code"));

        // The background check has no server: an error with its code, source and silence flag.
        lua("start_general_order", "app", "uid", "o1", "data", "1");
        // Exactly one error so far, with this payload.
        assertEquals(Arrays.asList("2:no authorisation server_0_1|"), toLua("OnGeneralOrderError"));
        // With one key app installed, it is started for a result, which comes back through the game.
        ResolveInfo key = new ResolveInfo();
        key.activityInfo = new ActivityInfo();
        key.activityInfo.packageName = "com.example.key";
        key.activityInfo.name = "com.example.key.Auth";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AuthHelper.ACTION_AUTH), key);
        lua("start_general_order_by_activity", "app", "uid", "o2", "data", "1");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        // The request code is how the game's result reaches the bridge, and the intent carries the
        // order id o2 from the call.
        assertEquals(Efunction.GENERAL_ORDER_REQUEST_CODE, asked.requestCode);
        assertEquals("o2", asked.intent.getStringExtra("order_id"));
        // RESULT_OK with no data reaches Lua as one success with an empty payload.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(""), toLua("OnGeneralOrderSuccess"));

        // Face identity needs its init first.
        assertEquals("no_init", lua("glidentify_start", "test", "tok", "app", "acc", "1", "UNI_SDK"));
    }

    @Test
    public void shareResultsComeBack() {
        launch();
        // has_share_platform gives "" for "Weixin" on this device.
        assertEquals("", lua("has_share_platform", "Weixin"));
        // With all eight fields ngshare answers "ok" at once, but its result is posted and arrives
        // only after idle.
        assertEquals("ok", lua("ngshare", "5", "2", "title", "text", "", "", "", ""));
        idle();
        assertEquals(Arrays.asList("{\"result\":1}"), toLua("OnShareResult"));
        // No platform for the app type: failed at once.
        lua("msy_share_friend", "999", "t", "m", "", "", "", "", "false", "text");
        // The failure needs no idle: the count is already two.
        assertEquals(2, toLua("OnShareResult").size());
        // Three fields give error_args; platform "x" gives error_no_plat; type "9" with platform
        // "5" gives error_no_type.
        assertEquals("error_args", lua("ngshare", "5", "2", "title"));
        assertEquals("error_no_plat", lua("ngshare", "x", "2", "t", "m", "", "", "", ""));
        assertEquals("error_no_type", lua("ngshare", "5", "9", "t", "m", "", "", "", ""));
    }

    @Test
    public void crashReportsCarryTheParameters() throws Exception {
        // The crash service's project and key, as a build's dump config gives them.
        file(app.getFilesDir(), "dump_config_override.txt", "42 k1 2.0".getBytes());
        // The config is written before launch, so it is in place when the game starts.
        launch();
        // The branch, parameter and engine version set here show up in the reports written
        // afterwards.
        assertEquals("ok", lua("set_crash_branch", "release"));
        assertEquals("ok", lua("set_crash_param", "role", "r7"));
        assertEquals("ok", lua("set_engine_version", "3.1"));
        assertEquals("ok", lua("post_lua_script_dump", "main", "stack: x"));
        assertEquals("ok", lua("post_script_error", "bad call", "err"));
        // listFiles has no set order, so both reports are joined and searched as one string; two
        // files means one per post call.
        File[] reports = new File(app.getFilesDir(), "crashhunter").listFiles();
        assertEquals(2, reports.length);
        String all = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()))
                + new String(java.nio.file.Files.readAllBytes(reports[1].toPath()));
        // The dump named "main" shows up as "main.script"; SCRIPT_ERROR marks the script-error
        // report.
        for (String part : new String[] {"SCRIPT_ERROR", "release", "r7", "3.1", "main.script", "stack: x", "bad call"}) {
            assertTrue(part, all.contains(part));
        }
        // get_dump_config returns the config's first two fields joined by a newline; the third,
        // "2.0", is left out.
        assertEquals("42\nk1", lua("get_dump_config"));
    }

    @Test
    public void voiceRecordAndPlayCcMiniAndProbes() {
        // The recording permission is granted before launch.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        launch();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // isotherplaying follows AudioManager's music-active flag: "0", then "1" once it is set.
        assertEquals("0", lua("isotherplaying"));
        // Other music playing: recording takes the audio focus and tells Lua, stopping gives it back.
        shadowOf(audio).setIsMusicActive(true);
        assertEquals("1", lua("isotherplaying"));
        assertEquals("ok", lua("startrecord", "clip.amr", "16", "MR122"));
        // startrecord creates the VoiceAmr folder under the files dir; power reads "0" during
        // recording.
        assertTrue(new File(app.getFilesDir(), "VoiceAmr").isDirectory());
        assertEquals("0", lua("getpowerforrecord"));
        assertEquals("ok", lua("stoprecord"));
        // After stoprecord, Lua has seen one begin and one end, each with an empty payload.
        assertEquals(Arrays.asList(""), toLua("onPlayAmrBegin"));
        assertEquals(Arrays.asList(""), toLua("onPlayAmrEnd"));
        assertEquals("ok", lua("playamr", "clip.amr"));
        // playamr adds a second onPlayAmrBegin.
        assertEquals(2, toLua("onPlayAmrBegin").size());

        assertEquals("0", lua("start_ccmini"));
        // control_ccmini echoes the setting as JSON with the value as a number; without a value it
        // fails with "".
        assertEquals("{\"mute\":1}", lua("control_ccmini", "mute", "1"));
        assertTrue(lua("get_ccmini_json_data").contains("\"running\":true"));
        assertEquals("", lua("control_ccmini", "mute"));
        lua("close_ccmini");
        // The running flag in the JSON follows start_ccmini and close_ccmini.
        assertTrue(lua("get_ccmini_json_data").contains("\"running\":false"));

        // No CC recording service: no window.
        assertEquals("0", lua("cc_start_record"));
        assertEquals("0", lua("cc_get_record_state"));
        // The microphone permission reads "1" as granted above; the camera and mike probes answer
        // "true" and "success".
        assertEquals("1", lua("get_microphone_permission"));
        assertEquals("true", lua("check_camera"));
        assertEquals("success", lua("check_mike"));
    }

    @Test
    public void videoCallbacksReachTheEngine() {
        launch();
        // init_ngvideo answers "".
        assertEquals("", lua("init_ngvideo", "uid7"));
        lua("ngvideo_capture");
        lua("ngvideo_capture_zone");
        // Each capture call gives one onSetVideoClose with -1.
        assertEquals(Arrays.asList("-1", "-1"), EngineRecord.argsOf("onSetVideoClose"));
        lua("ngvideo_play_video", "https://video.example/v.mp4");
        Intent play = shadowOf(game).getNextStartedActivity();
        // Playback hands the URL to a viewer with ACTION_VIEW; without a URL the call fails with
        // "".
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://video.example/v.mp4", play.getDataString());
        assertEquals("", lua("ngvideo_play_video"));
    }

    @Test
    public void locationsAndHeadingReachLua() {
        // The location permission and a rotation-vector sensor are set up before launch, the GPS
        // provider after it.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        launch();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.5);
        here.setAccuracy(5f);
        here.setTime(1000);

        lua("location_start", "gps");
        shadowOf(lm).simulateLocation(here);
        idle();
        // The engine gets longitude first, so latitude 30.25, longitude 120.5 and accuracy 5
        // arrive as "120.5, 30.25, 5.0, default". get_location gives the provider, then latitude
        // and longitude.
        assertEquals(Arrays.asList("120.5, 30.25, 5.0, default"), EngineRecord.argsOf("location_pos_change"));
        assertEquals("gps:30.25 120.5", lua("get_location"));
        assertEquals("gps", lua("get_location_type"));
        assertEquals("success", lua("location_enable", "gps"));
        lua("location_stop");
        // After stop the type is the text "null", not "".
        assertEquals("null", lua("get_location_type"));
        // No provider named: the enabled GPS is picked.
        lua("location_start");
        idle();
        assertEquals("gps", lua("get_location_type"));
        lua("location_stop");

        // The wrapper: Android's provider, then AMap's client, each answering with the last fix.
        lua("init_location2", "android");
        lua("start_location2", "android", "gps");
        idle();
        // The wrapper's payload is provider:latitude,longitude,accuracy,time, here
        // "gps:30.25,120.5,5.0,1000".
        assertEquals(Arrays.asList("gps:30.25,120.5,5.0,1000"), toLua("OnAndroidLocationResult"));
        lua("stop_location2", "android");
        lua("init_location2", "amap", "key");
        lua("set_amap_location_args", "true", "false", "false", "true", "false", "1000", "3000", "2");
        lua("start_location2", "amap");
        // The second client gets its fix from a new simulated location, followed by an idle.
        shadowOf(lm).simulateLocation(here);
        idle();
        assertTrue(toLua("OnAMapResult").get(0).contains("30.25"));
        // No geocoder on this device, and a coordinate that is not a number: "null" both.
        assertEquals("null", lua("get_location2_info_by_coord", "30.25", "120.5"));
        assertEquals("null", lua("get_location2_info_by_coord", "north", "120.5"));

        lua("heading_start");
        // The vector (0, 0, 0, 1) is the identity rotation, so the azimuth is 0, sent as "0.0"; it
        // arrives without an idle.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[] {0f, 0f, 0f, 1f}).build());
        assertEquals(Arrays.asList("0.0"), EngineRecord.argsOf("heading_change"));
        lua("heading_stop");
    }

    @Test
    public void screenshotsAlbumAndImages() throws Exception {
        // The stub provider is registered under MediaStore's authority before launch, so album
        // inserts and queries have a provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        launch();
        File shots = new File(app.getExternalFilesDir(null), "shots");
        shots.mkdirs();
        // No folder named: the phone's Pictures/Screenshots.
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/", lua("init_file_observer"));
        // A folder given explicitly is echoed without the trailing slash the default has.
        assertEquals(shots.getPath(), lua("init_file_observer", shots.getPath()));
        lua("start_file_observer");
        File first = png(shots, "Screenshot_1.png", 40, 20);
        // The system's close-write event for it (Robolectric's file observer has no such event).
        ((FileObserver) ReflectionHelpers.getField(Efunction.getInstance(), "mXyqObserver"))
                .onEvent(FileObserver.CLOSE_WRITE, first.getName());
        // OnScreenShot carries the full path, the watched folder plus the event's file name.
        assertEquals(Arrays.asList(first.getPath()), toLua("OnScreenShot"));
        lua("stop_file_observer");

        // Saved to the album through the media store, which the media observer follows.
        lua("init_media_observer");
        lua("start_media_observer");
        // The returned URI is the new album row. Its file lands in the public Pictures folder with
        // the same name and size, and the media observer reports that path as the second
        // OnScreenShot.
        String uri = lua("picture_save_to_album", first.getPath());
        assertTrue(uri, uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        idle();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshot_1.png");
        assertEquals(first.length(), saved.length());
        assertEquals(saved.getPath(), toLua("OnScreenShot").get(1));
        String copy = lua("picture_save_to_album2", first.getPath());
        // The second album call returns a file path named XYQM, digits and .jpg; its length
        // matches the PNG, so the bytes are copied unchanged.
        assertTrue(copy, new File(copy).getName().matches("XYQM\\d+\\.jpg") && new File(copy).length() == first.length());
        // A missing source gives "".
        assertEquals("", lua("picture_save_to_album", new File(shots, "none.png").getPath()));

        // Scaled to cover the box: 40x20 into 10x10 is 20x10.
        File out = new File(shots, "small.png");
        // Worked: the factor that covers both sides is max(10/40, 10/20) = 0.5, and "1" means
        // success.
        assertEquals("1", lua("scale_image", first.getPath(), out.getPath(), "10", "10"));
        Bitmap small = BitmapFactory.decodeFile(out.getPath());
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());

        // The last picked image's times.
        assertEquals("", lua("get_last_img_picked_time"));
        // ImagePickerActivity asks for a pick on start; the test answers with the album URI saved
        // above.
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class).setup();
        ShadowActivity.IntentForResult pick = shadowOf(picker.get()).getNextStartedActivityForResult();
        shadowOf(picker.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        // Once an image is picked, the call gives two comma-joined times for it.
        assertEquals("1700000001,1700000101", lua("get_last_img_picked_time"));
    }

    @Test
    public void widgetsShowTheConfigAndOpenTheGame() {
        launch();
        lua("init_widget", "{\"server\":\"\"}");
        // The device lists the widget providers the manifest declares.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(app, MhxyhtbWidget1.class);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
        PackageManager pm = app.getPackageManager();
        // The widget component is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, MhxyhtbWidget1.class)));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget inflates simple_list_item_1, so the widget view has the text1 the check
        // reads.
        int id = shadowOf(widgets).createWidget(MhxyhtbWidget1.class, android.R.layout.simple_list_item_1);
        // update_widget stores server, roleId and extra as the JSON config; the refresh is posted,
        // so idle runs before anything is read.
        assertEquals("update_widget_finish", lua("update_widget", "s1", "r1", "e1"));
        idle();
        assertEquals("{\"server\":\"s1\",\"roleId\":\"r1\",\"extra\":\"e1\"}", WidgetApi.getConfig(app));
        TextView shown = (TextView) shadowOf(widgets).getViewFor(id).findViewById(android.R.id.text1);
        // The widget shows the stored config string itself.
        assertEquals(WidgetApi.getConfig(app), shown.getText().toString());
        // A tap opens the game.
        new MhxyhtbWidget1().onReceive(app, new Intent(WidgetApi.ACTION_CLICK));
        // The tap starts the game from the application rather than the activity, so the intent is
        // read from the app's shadow.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessiahNativeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void webViewOpensRunsAndCloses() {
        launch();
        // create, open, run_js and setrect all act on one web view; the third setrect field, 300,
        // becomes the dialog window's width.
        lua("msy_webview_create", "https://page.example/");
        lua("msy_webview_open", "https://page.example/2", "true");
        lua("msy_webview_run_js", "go()");
        lua("msy_webview_setrect", "10", "20", "300", "200");
        // idle runs the posted UI work, so the dialog exists before it is checked.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is the first child of a FrameLayout, which is the first child of the
        // dialog's content view.
        WebView page = (WebView) ((FrameLayout) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // open's URL replaces create's, so /2 is the last one loaded.
        assertEquals("https://page.example/2", shadowOf(page).getLastLoadedUrl());
        assertEquals("go()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(300, dialog.getWindow().getAttributes().width);
        lua("msy_webview_close");
        idle();
        assertFalse(dialog.isShowing());
        // setrect with one field fails with "".
        assertEquals("", lua("msy_webview_setrect", "10"));
        // show after close, then remove: after idle the dialog stays hidden.
        lua("msy_webview_show");
        lua("msy_webview_remove");
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stepsAreCountedUntilTheGameStops() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step counter is added before launch.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        launch();
        Sensor steps = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        lua("start_setp_count");
        // The counter reports running totals and the bridge counts from the first reading: 5012 -
        // 5000 = 12.
        for (float total : new float[] {5000f, 5012f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(steps)
                    .setValues(new float[] {total}).build());
        }
        assertEquals("12", lua("get_setp_count"));
        // Stopping the activity unregisters the listener but keeps the count at 12.
        controller.pause().stop();
        assertFalse(shadowOf(sensors).hasListener(getListener()));
        assertEquals("12", lua("get_setp_count"));
        controller.restart().resume();
        // A new start resets the baseline, so the count is "0" before any event; stop_setp_count
        // unregisters again.
        lua("start_setp_count");
        assertEquals("0", lua("get_setp_count"));
        lua("stop_setp_count");
        assertFalse(shadowOf(sensors).hasListener(getListener()));
    }

    private static XyqListener getListener() {
        // Reads the static listener by name; it is null after device() until start_setp_count.
        return ReflectionHelpers.getStaticField(Efunction.class, "mSetpListener");
    }

    @Test
    public void smsAfterPermissionAndDeviceStateFeed() {
        launch();
        // device()'s battery broadcast gives 45 of 50, which is 90 percent. So the first engine
        // event is "1, 90", get_battery_level gives it as a float, "90.0", and the state "2" is
        // the broadcast's status.
        assertEquals(Arrays.asList("1, 90"), EngineRecord.argsOf("NativeOnDeviceStateChanged"));
        assertEquals("90.0", lua("get_battery_level"));
        assertEquals("2", lua("get_battery_state"));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Events keep their order: the power disconnect adds "2, 0" and the state then reads "0";
        // the Wi-Fi connect adds "4, 1".
        assertEquals(Arrays.asList("1, 90", "2, 0", "4, 1"), EngineRecord.argsOf("NativeOnDeviceStateChanged"));
        assertEquals("0", lua("get_battery_state"));

        // SMS: each call asks for the permissions (answered through Android's dispatch); a refusal
        // leaves the listening off and asks nothing more, the grant of the next request starts it.
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Each round asks again and answers "success" whether or not the permission ends up
            // granted.
            assertEquals("success", lua("start_sms_retriever"));
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            assertEquals(XyqReceiver.REQUEST_SMS_PERMISSION, asked.requestCode);
            if (result == PackageManager.PERMISSION_GRANTED) {
                // Granting on the shadow before dispatch means permission checks made after the
                // answer see the grant.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            }
            // The answer gives the same result for both entries.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result});
            // Activity's own dispatcher routes the answer to onRequestPermissionsResult and clears
            // the pending-request flag, as a real system answer would.
            ReflectionHelpers.callInstanceMethod(Activity.class, game, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                    ReflectionHelpers.ClassParameter.from(Intent.class, answer));
            // Android drops a new permission request while that flag is set, so the second round
            // depends on it being false.
            assertFalse(ReflectionHelpers.<Boolean>getField(game, "mHasCurrentPermissionsRequest"));
        }
        // The system's SMS broadcast ("How are you?" from +31641600986, a GSM deliver PDU).
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
        // The "pdus" array and the "3gpp" format are the extras the platform's SMS parsing reads;
        // the decoded text reaches Lua after idle.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"), null);
        idle();
        assertEquals(Arrays.asList("How are you?"), toLua("OnAndroidReceiveSMS"));
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, and length/2 drops an odd trailing digit. parseInt with
        // radix 16 gives 0 to 255 and the cast wraps anything over 127, so "F0" is 240, stored as
        // -16.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void deviceSystemAndFileUtilities() throws Exception {
        // The package's info is reinstalled with a single signature of these three bytes before
        // launch.
        byte[] cert = {9, 8, 7};
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(info);
        launch();
        // The expected value is the lowercase hex MD5 of the certificate, two digits per byte.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), lua("get_signature_code"));
        // check_package answers "1" for an installed package and "" otherwise.
        assertEquals("1", lua("check_package", app.getPackageName()));
        assertEquals("", lua("check_package", "com.example.none"));
        assertEquals(app.getFilesDir().getAbsolutePath(), lua("get_internal_files_dir"));

        File dir = new File(app.getFilesDir(), "res");
        File a = file(dir, "a.png", new byte[1]);
        File b = file(new File(dir, "sub"), "b.png", new byte[1]);
        file(dir, "c.txt", new byte[1]);
        // The plain search looks only at the top level and finds a.png, not sub/b.png or c.txt.
        // The recursive form adds b.png, joined by ";". With no extension the search gives "".
        assertEquals(a.getPath(), lua("search_file_with_ext", dir.getPath(), "png"));
        assertEquals(a.getPath() + ";" + b.getPath(), lua("search_file_with_ext_recursive", dir.getPath(), "png"));
        assertEquals("", lua("search_file_with_ext", dir.getPath()));
        assertEquals("ok", lua("move_file", a.getPath(), new File(dir, "d.png").getPath()));
        assertTrue(new File(dir, "d.png").exists() && !a.exists());

        // Stream 3 is AudioManager.STREAM_MUSIC; the index 5 reads back.
        lua("set_current_volume", "3", "5", "0");
        assertEquals("5", lua("get_current_volume", "3"));
        lua("xyq_vibrate", "200");
        // The vibrator runs for the 200 ms given.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // set_shared_preferences answers "0" and the value reads back by the same file and key.
        assertEquals("0", lua("set_shared_preferences", "game", "server", "s1"));
        assertEquals("s1", lua("get_shared_preferences", "game", "server"));

        // JSON extras keep their types, so "hi" is a string extra and 3 an int; JSON that doesn't
        // parse gives "0".
        assertEquals("1", lua("start_activity_with_extra", Intent.ACTION_VIEW, "sms:10086", "{\"sms_body\":\"hi\",\"n\":3}"));
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals("hi", sms.getStringExtra("sms_body"));
        assertEquals(3, sms.getIntExtra("n", 0));
        assertEquals("0", lua("start_activity_with_extra", Intent.ACTION_VIEW, "sms:10086", "{bad"));
        // jump_to_setting adds this package as EXTRA_APP_PACKAGE.
        assertEquals("jump", lua("jump_to_setting", Settings.ACTION_APP_NOTIFICATION_SETTINGS));
        assertEquals(app.getPackageName(), shadowOf(game).getNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
        lua("go_intent_setting");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals("system_2", lua("is_cutout"));
        // get_pip_state is "0" then two numbers, and the screen size is two numbers, all separated
        // by "|".
        assertTrue(lua("get_pip_state").matches("0\\|\\d+\\|\\d+"));
        assertTrue(lua("get_physical_device_screen_size").matches("\\d+\\|\\d+"));
    }

    @Test
    public void luaCallRules() {
        launch();
        // Names are lower-cased; fields are split on "\b\n\b" and empty ones are kept.
        assertEquals(app.getPackageName(), lua("GET_PACKAGENAME"));
        assertArrayEquals(new String[] {"a", "", "b"}, Efunction.ParseArgs2("a\b\n\b\b\n\bb"));
        assertEquals(0, Efunction.ParseArgs2("").length);
        // 10 * 1024 + 1 = 10241 characters give no fields at all, not one long field.
        assertEquals(0, Efunction.ParseArgs2(new String(new char[10 * 1024 + 1])).length);
        // An unknown name and a failing bridge method both give "".
        assertEquals("", lua("no_such_call"));
        assertEquals("", lua("get_max_volume", "music"));
        // Only an "artificial:" failure goes back to the engine.
        assertEquals("ok", lua("raise_bug", "1"));
        try {
            lua("raise_bug", "1", "boom");
            // fail() turns a call that returns normally into a test failure.
            fail();
        } catch (RuntimeException e) {
            assertEquals("artificial:boom", e.getMessage());
        }
    }
}

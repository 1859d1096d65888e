/*
 * Runs assorted SDK service helpers in Robolectric, mostly as static utilities. It covers the lbs
 * location encryptor, the personal info list module reached through ModulesManager, the ngplugin
 * plug-in's config, text-server flag and cloud-phone checks, preshow activity routing,
 * NeteaseUtils signing helpers and CutoutUtil. setUp starts NetServers, whose stub collects posted
 * bodies in NetServers.logs for the reporter test. Several tests change global state such as
 * SdkMgr features and properties, Build fields and system properties, and their later assertions
 * rely on those changes.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Pair;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.external.protocol.data.SDKRuntime;
import com.netease.ntunisdk.external.protocol.utils.PreshowUtil;
import com.netease.ntunisdk.lbs.AESCryptoUtilsWrapper;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.AESCryptoUtils;
import com.netease.ntunisdk.modules.personalinfolist.ClientLogReporter;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.utils.CommonUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import stubs.net.NetServers;

/** lbs, personal info list, ngplugin, preshow routing, signing helpers and the cutout. */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NetServers.start();
    }

    @Test
    public void locationReportIsEncryptedWhenTheFeatureIsOn() throws Exception {
        String report = "{\"location\":{\"android\":{\"lat\":30.5,\"log\":120.1}}}";
        Pair<String, JSONObject> plain = AESCryptoUtilsWrapper.checkEncrypt(report, "", "https://lbs/up?a=1", "&s=1");
        // With the feature off, lat and log are appended as plain query parameters between the URL
        // and the suffix: "?a=1" + "&lat=30.5&log=120.1" + "&s=1".
        assertEquals("https://lbs/up?a=1&lat=30.5&log=120.1&s=1", plain.first);

        SdkMgr.getInst().setFeature("ENABLE_LOCATION_ENCRYPT", true);
        Pair<String, JSONObject> enc = AESCryptoUtilsWrapper.checkEncrypt(report, "", "https://lbs/up?a=1", "&s=1");
        JSONObject android = enc.second.getJSONObject("location").getJSONObject("android");
        String hex = android.getString("encrypted_lat_log");
        assertFalse(android.has("lat"));
        // With the feature on, the plain lat field leaves the JSON and encrypted_lat_log takes its
        // place; the URL carries encrypted=true and the same hex, and decrypt gives back
        // "30.5,120.1".
        assertEquals("https://lbs/up?a=1&encrypted=true&encrypted_lat_log=" + hex + "&s=1", enc.first);
        assertEquals("30.5,120.1", AESCryptoUtilsWrapper.decrypt(hex));
        // no location: url and report pass unchanged; bad JSON is the caller's error
        assertEquals("https://lbs/up", AESCryptoUtilsWrapper.checkEncrypt("{}", "", "https://lbs/up", "").first);
        // Malformed JSON must throw JSONException. Reaching the next line means nothing was
        // thrown, so the AssertionError fails the test.
        try {
            AESCryptoUtilsWrapper.checkEncrypt("{bad", "", "https://lbs/up", "");
            throw new AssertionError("bad JSON accepted");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void personalInfoEventIsReportedThroughTheModuleHost() throws Exception {
        // The reporter posts to the local stub, which stores each body in NetServers.logs.
        ClientLogReporter.setReportUrl(NetServers.httpBase() + "/log");
        String event = "{\"methodId\":\"uploadPersonalInfoEventDirectly\",\"info\":\"camera\"}";
        JSONObject answer = new JSONObject(ModulesManager.getInst().extendFunc("game", "personalInfoListModule", event));
        assertEquals(0, answer.getInt("respCode"));
        // The upload is asynchronous, so the test waits up to 100 times 50 ms for the stub to
        // receive it.
        for (int i = 0; i < 100 && NetServers.logs.isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject sent = new JSONObject(NetServers.logs.get(0));
        assertTrue(sent.getBoolean("encrypted"));
        // The body is marked encrypted, and its data field decrypts back to exactly the event
        // string the game sent.
        assertEquals(event, AESCryptoUtils.decrypt(sent.getString("data"), "YOUR_PIL_AES_KEY"));

        answer = new JSONObject(ModulesManager.getInst().extendFunc("game", "personalInfoListModule", "{\"methodId\":\"other\"}"));
        assertEquals(1, answer.getInt("respCode"));
        answer = new JSONObject(ModulesManager.getInst().extendFunc("game", "personalInfoListModule", "{bad"));
        assertEquals(2, answer.getInt("respCode"));
        // An unknown methodId answers 1 and malformed JSON answers 2. Neither sends anything, so
        // only the first upload is in the log.
        assertEquals(1, NetServers.logs.size());
    }

    @Test
    public void ngpluginSetsTheTextServerAndTakesConfig() throws Exception {
        // the host loads the plug-in and hands it the game's calls
        assertEquals(PluginManager.getVersion(), SdkMgr.getInst().getSDKVersion("channel_ngplugin"));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"updateConfig\",\"skin\":\"dark\"}");
        assertEquals("dark", PluginManager.getConfig().getString("skin"));
        SdkMgr.getInst().ntExtendFunc("{bad");
        // A malformed call leaves the config set by the earlier updateConfig unchanged.
        assertEquals("dark", PluginManager.getConfig().getString("skin"));

        // A one-element array, so that the lambda can write the init result code.
        final int[] code = {-1};
        SdkMgr.getInst().setPropStr("DYNAMIC_TEXT_DOMAIN", "5");
        new SdkNgplugin(app).init(c -> code[0] = c);
        // DYNAMIC_TEXT_DOMAIN sets the text-server flag. When it is empty, ReleaseArea is used
        // instead, giving "2".
        assertEquals("5", PluginManager.getTextServerFlag());
        assertEquals(0, code[0]);
        SdkMgr.getInst().setPropStr("DYNAMIC_TEXT_DOMAIN", "");
        SdkMgr.getInst().setPropStr("ReleaseArea", "2");
        new SdkNgplugin(app).init(c -> code[0] = c);
        assertEquals("2", PluginManager.getTextServerFlag());

        // a cloud phone: API 30, model venus, over 300 GB
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        ShadowBuild.setModel("venus");
        SdkMgr.getInst().setPropStr("IS_RUNNING_CLOUD", "1");
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L << 30, 400L << 30);
        assertTrue(CommonUtils.skipCreateBySelf(app));
        assertFalse(CommonUtils.shouldSkipByG37(app));
    }

    @Test
    public void preshowRoutingAndSigning() throws Exception {
        // no preshow in the manifest: the launcher activity is the real one
        assertFalse(PreshowUtil.shouldPreshow(app));
        // getRealGameActivityName is only read after SDKRuntime has been initialised with the app.
        SDKRuntime.getInstance().init(app);
        assertEquals("com.netease.game.MessiahNativeActivity", PreshowUtil.getRealGameActivityName());
        PreshowUtil.startActivityByName(app, Activity.class.getName());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // The start comes from the application context rather than an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK, and the test checks that it is set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PreshowUtil.startActivityByName(app, "no.such.Activity");
        // A class name that does not resolve starts nothing and throws nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        assertEquals("900150983cd24fb0d6963f7d28e17f72", NeteaseUtils.stringMD5("abc".getBytes()));
        assertFalse(NeteaseUtils.is3rdLoginChannel("netease"));
        assertTrue(NeteaseUtils.is3rdLoginChannel("other"));
        HTTPQueue.QueueItem item = new HTTPQueue.QueueItem();
        item.method = "POST";
        item.url = "https://api.invalid/pay";
        Map<String, String> headers = new HashMap<>();
        NeteaseUtils.addJFGasSign(item, "n1", headers, "uid1");
        // Without interface protection, X-Client-Sign is Crypto.hmacSHA256Signature over uid1 and
        // the sign source built from the method, the URL and n1.
        assertEquals(Crypto.hmacSHA256Signature("uid1", Crypto.getSignSrc("POST", item.url, "n1")), headers.get("X-Client-Sign"));
        SdkMgr.getInst().setFeature("FEATURE_HAS_INTERFACE_PROTECTION", true);
        headers.clear();
        NeteaseUtils.addJFGasSign(item, "n1", headers, "uid1");
        // With FEATURE_HAS_INTERFACE_PROTECTION on, X-Gas is sent and X-Client-Sign is left out.
        assertNotNull(headers.get("X-Gas"));
        assertNull(headers.get("X-Client-Sign"));
    }

    @Test
    public void cutoutOfTheWindowOrOfAMakersNotch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Robolectric activity has no cutout, and both size and position come back as all
        // zeros.
        assertFalse(CutoutUtil.hasCutout(activity));
        assertArrayEquals(new int[]{0, 0}, CutoutUtil.getCutoutWidthHeight(activity));
        assertArrayEquals(new int[]{0, 0, 0, 0}, CutoutUtil.getCutoutPosition(activity));
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // Setting the manufacturer and overriding the notch system property is enough for
        // hasCutout to report a notch.
        assertTrue(CutoutUtil.hasCutout(activity));
    }
}

/*
 * Drives the floating web view opened through NgWebView inside a Robolectric Activity. A JDK
 * HttpServer on a loopback port answers by path with a PNG, a whitelist JSON under /wl-ok/, an
 * HTML page, a PDF, or a JSON echo of the path. Each test opens /page.html and then acts as the
 * device, the page or the engine: rotate changes the shadow display and fires an accelerometer
 * event, post hands a message to the AndroidJSBridge interface, and loadFinished or the chrome
 * client callbacks drive the engine's events. Results are read back from the window manager's
 * views, the web view's last loaded URL or evaluated script, and the SdkMgr log lines that host
 * parses into the calls the SDK host received. Most helpers end by idling the main looper, so work
 * posted to the main thread runs before the checks. tearDown destroys any proxy still open and
 * stops the server.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.widget.ImageView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.engine.MediaStoreProvider;

/** The float web view (NgWebView → NgWebviewProxy2) on pages served from loopback. */
@RunWith(RobolectricTestRunner.class)
public class NgWebViewTest {
    /**
     * A new server for each test, on a port the OS picks, so base differs from test to test.
     */
    private HttpServer server;
    private String base;
    private Activity activity;
    private SensorManager sensorManager;

    @Before
    public void setUp() throws Exception {
        // Clears old log lines so that host() and the get(0) check on the WebViewProxy tag see
        // only this test's output.
        ShadowLog.clear();
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The checks run in order: .png first, then the /wl-ok/ prefix, .html, and .pdf. Any
            // other path, /wl-none included, gets the echo; for example, /api/v1 returns
            // {"path":"/api/v1"}.
            byte[] body = path.endsWith(".png") ? png() : (path.startsWith("/wl-ok/") ? "{\"ngshare\":{\"share\":[\"127.0.0.1\"]}}"
                    : path.endsWith(".html") ? "<html><body><h1>Notice</h1></body></html>"
                    : path.endsWith(".pdf") ? "%PDF-1.4\n%%EOF\n"
                    : "{\"path\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count, and the headers are sent before the body, as
            // HttpServer requires.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        // Gives the sensor manager an accelerometer for rotate to send events through; one test
        // removes it again.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every test starts in portrait at 1080 by 1920.
        display(Surface.ROTATION_0, 1080, 1920);
    }

    @After
    public void tearDown() {
        // Initialises again with an empty config; the white-screen test initialises with a monitor
        // config.
        NgWebViewInitializer.tryDoInitialize(activity, "{}", null);
        // getInstance is null once the view has been closed, as the close test checks, which is
        // why the guard is needed.
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onDestroy();
        }
        server.stop(0);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap. PNG is lossless, so the quality value of 100 is ignored.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private WebViewConfig config(int width, int height) {
        WebViewConfig config = new WebViewConfig();
        config.setSingleProcess(true);
        // Width 0 selects full screen. One test turns full screen off again after calling this.
        config.setFullScreen(width == 0);
        config.setWidth(width);
        config.setHeight(height);
        config.setNavigationBarVisible(true);
        config.setSupportBackKey(true);
        // "ctx1" comes back as webviewCtx in the close event.
        config.setWebviewCtx("ctx1");
        return config;
    }

    private void open(WebViewConfig config) {
        // The server answers /page.html with the small Notice page.
        NgWebView.getInst().openWebView(activity, base + "/page.html", config);
        idle();
    }

    private static void idle() {
        // Runs the main-thread tasks due within the next 200 ms of looper time; anything scheduled
        // later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    private static void display(int rotation, int width, int height) {
        // Sets both the size and the real size, so either way of reading the display gives the
        // same numbers.
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        display.setRotation(rotation);
        display.setWidth(width);
        display.setHeight(height);
        display.setRealWidth(width);
        display.setRealHeight(height);
    }

    /** The device turns: the display reports the rotation and the accelerometer sends an event. */
    private void rotate(int rotation, int width, int height) {
        display(rotation, width, height);
        // A reading of 9.8 on the y axis is gravity for a device held upright; the rotation itself
        // was set on the display just before.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 9.8f, 0f}).build());
        idle();
    }

    private ViewGroup root() {
        // Searches every window added through the activity's window manager and returns the first
        // one holding a UniWebView. It returns null once that window is gone, which the hide and
        // close checks rely on.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            if (view instanceof ViewGroup && find((ViewGroup) view, UniWebView.class) != null) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private UniWebView webView() {
        return find(root(), UniWebView.class);
    }

    /**
     * Searches depth-first over the children only, without testing the group itself, and returns
     * the first match in child order.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View view(String name) {
        // Ids are looked up by resource name at run time. root() must not be null here.
        return root().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The engine finished loading the page it was given (its start, from the stand-in's loadUrl, first). */
    private static void loadFinished(UniWebView webView) {
        // The URL is read before the looper is drained, then passed to onPageFinished by hand,
        // because no real page loading happens under Robolectric.
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(Looper.getMainLooper()).idle();
        webView.getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /** What the SDK host received from the page (extendFuncCall / ntExtendFunc), by methodId. */
    private static List<JSONObject> host(String methodId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            // The JSON starts at the first '{'. Only lines beginning with extendFuncCall or
            // ntExtendFunc are parsed; all others are skipped.
            int start = item.msg.indexOf('{');
            if (item.msg.startsWith("extendFuncCall") || item.msg.startsWith("ntExtendFunc")) {
                JSONObject json = new JSONObject(item.msg.substring(start));
                // optString gives "" when methodId is missing, so such entries never match.
                if (methodId.equals(json.optString("methodId"))) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    /** The page's call to native, as the JS bridge hands it over. */
    private void post(String json) {
        ((NgWebviewProxy2) shadowOf(webView()).getJavascriptInterface("AndroidJSBridge")).postMsgToNative(json);
        // Idles so that main-thread work posted by the handler has run before the caller checks.
        idle();
    }

    /** Idles the main looper until the page got the answer with this callback id. */
    private String answer(String id) throws Exception {
        // Up to 100 rounds of a 20 ms sleep plus 200 ms of looper time. The sleep lets work on
        // other threads, such as a native HTTP request, finish, and matching on the quoted id
        // picks out only this id's answer.
        for (int i = 0; i < 100; i++) {
            String js = shadowOf(webView()).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("window.UniSDKNativeCallback('" + id + "'")) {
                return js;
            }
            Thread.sleep(20);
            idle();
        }
        throw new AssertionError("no answer for " + id);
    }

    @Test
    public void bridgeCallsReachNativeAndAnswerThePage() throws Exception {
        WebViewConfig config = config(0, 0);
        // The close sent by the page is then expected at ngwebviewCallbackToChannel, which is
        // checked at the end of the test.
        config.setCallbackChannel("pay");
        config.setIntercept_schemes("idvurl://,unisdk-jsbridge://");
        open(config);
        rotate(Surface.ROTATION_0, 1080, 1920);

        post("{\"methodId\":\"copyToPasteboard\",\"identifier\":\"c1\",\"reqData\":{\"copyText\":\"code-42\"}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The copied text is on the clipboard, and the page is told success under id c1.
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(answer("c1").contains("\"result\":\"success\""));

        post("{\"methodId\":\"openBrowser\",\"reqData\":{\"webURL\":\"127.0.0.1/help.html\"}}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/help.html", browser.getDataString());

        post("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"hide\"}}");
        assertEquals(View.GONE, view("top_navigation_bar").getVisibility());

        // The server echoes the path, so the answer holds httpCode 200 and "/api/v1".
        post("{\"methodId\":\"nativeHttpRequest\",\"identifier\":\"h1\",\"reqData\":{\"url\":\"" + base + "/api/v1\"}}");
        String http = answer("h1");
        assertTrue(http, http.contains("\"httpCode\":200") && http.contains("v1"));

        // Status "0" stops back from closing the view: the proxy stays, and instead the page is
        // asked whether window.onClickDeviceBackKey exists.
        post("{\"methodId\":\"updateBackKeyStatus\",\"reqData\":{\"status\":\"0\"}}");
        NgWebView.getInst().onBackPressed();
        assertNotNull(NgWebviewProxy2.getInstance());
        assertEquals("typeof(window.onClickDeviceBackKey)", shadowOf(webView()).getLastEvaluatedJavascript());
        // evaluateJavascript returns its results as JSON, so a function type arrives as the quoted
        // string "function". Given that answer, the handler is called with false.
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        assertEquals("window.onClickDeviceBackKey(false);", shadowOf(webView()).getLastEvaluatedJavascript());

        UniWebView webView = webView();
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "unisdk-jsbridge://msg/toast?data={\"message\":\"saved\"}&random=7"));
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals("nativeCall: action=toast, data={\"message\":\"saved\"}",
                ShadowLog.getLogsForTag("UniSDK WebViewProxy").get(0).msg);

        // The page's reqData is passed on as the callbackData string with closeSource "js", and
        // the window is removed.
        post("{\"methodId\":\"closeWebView\",\"reqData\":{\"orderId\":\"o-1\"}}");
        JSONObject toChannel = host("ngwebviewCallbackToChannel").get(0);
        assertEquals("js", toChannel.getString("closeSource"));
        assertEquals("{\"orderId\":\"o-1\"}", toChannel.getString("callbackData"));
        assertNull(root());
    }

    @Test
    public void saveWebImageStoresThePictureInPhotos() throws Exception {
        // Registers MediaStoreProvider under the MediaStore authority, so the saved image can be
        // queried back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open(config(0, 0));
        // The image is sent as a data URL, and NO_WRAP keeps line breaks out of the JSON string.
        String image = "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
        post("{\"methodId\":\"saveWebImage\",\"identifier\":\"s1\",\"reqData\":{\"imageURL\":\"" + image + "\"}}");
        assertTrue(answer("s1").contains("\"result\":\"success\""));
        try (Cursor saved = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // The first row's DATA column is a file path; the file must have a .png name and some
            // content.
            assertTrue(saved.moveToFirst());
            File file = new File(saved.getString(0));
            assertTrue(file.getName().endsWith(".png"));
            assertTrue(file.length() > 0);
        }
    }

    @Test
    public void pdfVideoAndWindowSizeAskedByThePage() throws Exception {
        WebViewConfig config = config(0, 0);
        // Enables the PDF view that .pdf links open in.
        config.setHasPdfView(true);
        open(config);
        rotate(Surface.ROTATION_90, 1920, 1080);
        UniWebView webView = webView();

        // Worked example: h=0.8 of 1080 is 864, leaving 216 split evenly, so 108 goes above. w=0.5
        // of 1920 leaves 960, which all goes on the right because align=left, so the left margin
        // is 0.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, base + "/csa/set_window_size?w=0.5&h=0.8&align=left"));
        ViewGroup.MarginLayoutParams size = (ViewGroup.MarginLayoutParams) view("content_view").getLayoutParams();
        assertEquals(108, size.topMargin);
        assertEquals(0, size.leftMargin);
        assertEquals(960, size.rightMargin);

        View video = new View(activity);
        // onShowCustomView puts the view into flVideoContainer. onHideCustomView removes it and
        // leaves the container INVISIBLE rather than GONE.
        webView.getWebChromeClient().onShowCustomView(video, null);
        assertEquals(View.VISIBLE, view("flVideoContainer").getVisibility());
        assertEquals(video, ((ViewGroup) view("flVideoContainer")).getChildAt(0));
        webView.getWebChromeClient().onHideCustomView();
        assertEquals(View.INVISIBLE, view("flVideoContainer").getVisibility());
        assertEquals(0, ((ViewGroup) view("flVideoContainer")).getChildCount());

        // The .pdf link is intercepted, and the loop waits up to about 2 s for the web view to be
        // hidden.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, base + "/docs/terms.pdf"));
        for (int i = 0; i < 100 && webView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, ((View) view("pdfView").getParent()).getVisibility());
        // The download is saved in the cache directory under the link's file name.
        assertTrue(new java.io.File(activity.getCacheDir(), "terms.pdf").isFile());
    }

    @Test
    public void keyboardUpAndDownReachThePage() throws Exception {
        open(config(0, 0));
        rotate(Surface.ROTATION_0, 1080, 1920);
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        // The display height drops from 1920 to 1000 and a global layout is dispatched, which the
        // view takes as the keyboard opening.
        display.setHeight(1000);
        root().getViewTreeObserver().dispatchOnGlobalLayout();
        // The page is first asked, with typeof, whether the callback exists; the reply "function"
        // leads to the show call.
        assertEquals("typeof(window.webviewKeyboardStateChange)", shadowOf(webView()).getLastEvaluatedJavascript());
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        idle();
        assertEquals("window.webviewKeyboardStateChange('webviewKeyboardShow')", shadowOf(webView()).getLastEvaluatedJavascript());
        // The root height follows the shrunken display, to 1000.
        assertEquals(1000, root().getLayoutParams().height);

        // Back at full height, the hide call is made and the root height returns to MATCH_PARENT.
        display.setHeight(1920);
        root().getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        idle();
        assertEquals("window.webviewKeyboardStateChange('webviewKeyboardHide')", shadowOf(webView()).getLastEvaluatedJavascript());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root().getLayoutParams().height);
    }

    /** A prompt result as the engine hands it over (its receiver takes the page's answer back). */
    private static JsPromptResult promptResult() throws Exception {
        // JsResult.ResultReceiver is hidden from the SDK, so it is loaded by name. The proxy
        // returns null from every method, and the JsPromptResult constructor is called by
        // reflection.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object proxy = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (p, m, a) -> null);
        return ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, proxy));
    }

    /** Waits for the white-screen check to run its script, then answers what the page's DOM holds. */
    private void answerContentCheck(UniWebView webView, String content) throws Exception {
        // Up to 100 rounds of a 20 ms sleep plus 100 ms of looper time, so a delayed check has
        // time to fire. onJsPrompt runs after the loop either way.
        for (int i = 0; i < 100; i++) {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("PROMPT_WHITE_SCREEN_CHECK")) {
                break;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // The content JSON goes in as the prompt's default value, and true means the chrome client
        // handled the prompt.
        assertTrue(webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "PROMPT_WHITE_SCREEN_CHECK",
                content, promptResult()));
        idle();
    }

    @Test
    public void blankPageIsReportedAsWhiteScreenAndDrawnPageIsNot() throws Exception {
        // Turns the white-screen monitor on before opening.
        NgWebViewInitializer.tryDoInitialize(activity, "{\"performanceMonitor\":{\"wvWhiteScreen\":{\"enable\":true}}}", null);
        open(config(0, 0));
        UniWebView webView = webView();

        loadFinished(webView);
        // No text and no media gives one wv_whiteScreen trace event with checker jsContent.
        answerContentCheck(webView, "{\"text\":0,\"media\":0}");
        List<JSONObject> events = host("methodId_traceEvent");
        assertEquals(1, events.size());
        JSONObject event = new JSONObject(events.get(0).getString("event"));
        assertEquals("wv_whiteScreen", event.getString("event"));
        assertEquals("jsContent", event.getString("checker"));

        loadFinished(webView);
        // Text 6 and media 1 counts as a drawn page, so the event count stays at one.
        answerContentCheck(webView, "{\"text\":6,\"media\":1}");
        assertEquals(1, host("methodId_traceEvent").size());
    }

    @Test
    public void extendFunctionsAreCheckedAgainstTheWhitelists() throws Exception {
        WebViewConfig config = config(0, 0);
        config.setChannelMethodIDWhiteList("{\"ngshare\":[\"share\"]}");
        config.setRequestUrlWhitelist("{\"ngshare\":{\"share\":[\"127.0.0.1\"]}}");
        open(config);
        String share = "\"reqData\":{\"methodId\":\"share\",\"channel\":\"ngshare\"}}";

        post("{\"methodId\":\"execute_extend_func\",\"identifier\":\"e1\"," + share);
        // The identifier is passed to the host as callback_id.
        assertEquals("e1", host("share").get(0).getString("callback_id"));

        // The config object is changed after opening. The test expects the next call to read the
        // new values, with the URL whitelist now fetched from the CDN URL.
        config.setRequestUrlWhitelist(null);
        config.setUpdateCDNUrl(base + "/wl-none");
        post("{\"methodId\":\"execute_extend_func\",\"identifier\":\"e2\"," + share);
        // /wl-none returns the path echo with no ngshare entry, so the call is refused with 40301
        // and never reaches the host.
        assertTrue(answer("e2").contains("\"errorCode\":40301"));
        assertEquals(1, host("share").size());

        // /wl-ok/ returns a list that allows share on 127.0.0.1.
        config.setUpdateCDNUrl(base + "/wl-ok");
        post("{\"methodId\":\"execute_extend_func\",\"identifier\":\"e3\"," + share);
        // Polls the log for up to about 2 s, without idling the looper, until a second share call
        // appears.
        for (int i = 0; i < 100 && host("share").size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("e3", host("share").get(1).getString("callback_id"));

        // login is expected to reach the host as well, with callback_id e4.
        post("{\"methodId\":\"execute_extend_func\",\"identifier\":\"e4\",\"reqData\":{\"methodId\":\"login\",\"channel\":\"ngshare\"}}");
        assertEquals("e4", host("login").get(0).getString("callback_id"));
    }

    @Test
    public void sizedWindowIsPlacedAndDraggableWindowSnapsMaximizesAndRestores() throws Exception {
        WebViewConfig sized = config(600, 400);
        sized.setOriginX(100);
        sized.setOriginY(50);
        open(sized);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root().getLayoutParams();
        // The 600 by 400 window at origin 100,50 is placed with exactly those values and START|TOP
        // gravity.
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        // Closes it so the next open starts a new window.
        NgWebviewProxy2.getInstance().onDestroy();

        WebViewConfig draggable = config(0, 0);
        // Not full screen but draggable, and the device turns to landscape after opening.
        draggable.setFullScreen(false);
        draggable.setDraggable(true);
        open(draggable);
        rotate(Surface.ROTATION_90, 1920, 1080);
        params = (WindowManager.LayoutParams) root().getLayoutParams();
        // The expected draggable size is 633 by 1060, at x 50.
        assertEquals(633, params.width);
        assertEquals(1060, params.height);
        assertEquals(50, params.x);
        assertEquals(View.VISIBLE, view("top_navigation_bar").getVisibility());

        // Floating Right moves the window to the right edge at 1920 − 633 − 50 = 1237, keeping the
        // same 50 gap. The longer 400 ms idle lets delayed steps finish.
        post("{\"methodId\":\"NGWebViewUpdateLocation\",\"reqData\":{\"floating\":\"Right\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(1920 - 633 - 50, ((WindowManager.LayoutParams) root().getLayoutParams()).x);

        // max fills the screen width; restore brings back the width of 633 and the snapped x of
        // 1237.
        post("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"max\"}}");
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, root().getLayoutParams().width);
        post("{\"methodId\":\"navigation_bar_func\",\"reqData\":{\"action\":\"restore\"}}");
        params = (WindowManager.LayoutParams) root().getLayoutParams();
        assertEquals(633, params.width);
        assertEquals(1920 - 633 - 50, params.x);
    }

    @Test
    public void noticeDialogShowsThePictureAndOpensTheLinkOnTap() throws Exception {
        WebViewConfig config = config(0, 0);
        open(config);
        rotate(Surface.ROTATION_90, 1920, 1080);
        // A notice with a picture, a link and no delay.
        post("{\"methodId\":\"gmbridge_show_notice\",\"reqData\":{\"image_url\":\"" + base + "/notice.png\","
                + "\"redirect_url\":\"" + base + "/event.html\",\"delay\":0}}");
        // Waits up to 200 rounds of 20 ms for an OutJumpDialog to become the latest dialog.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof OutJumpDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        OutJumpDialog dialog = (OutJumpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 768 * 1080 / 750 in integer arithmetic is 1105, using the landscape height of 1080.
        assertEquals(768 * 1080 / 750, dialog.getWindow().getAttributes().width);
        ImageView picture = dialog.findViewById(activity.getResources().getIdentifier("out_jump_image", "id", activity.getPackageName()));
        // The picture from /notice.png is set on the image view.
        assertNotNull(picture.getDrawable());
        // Tapping the picture loads the link in the web view and dismisses the dialog.
        picture.performClick();
        idle();
        assertEquals(base + "/event.html", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void opensFullScreenShowsBarsReportsLoadAndCloses() throws Exception {
        open(config(0, 0));
        UniWebView webView = webView();
        assertEquals(base + "/page.html", shadowOf(webView).getLastLoadedUrl());
        // Opening reports NGWebViewOpenURL with the requested URL, and full screen gives a
        // MATCH_PARENT width.
        assertEquals(base + "/page.html", host("NGWebViewOpenURL").get(0).getString("inputURL"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);

        // Landscape shows the right bar and hides the top one; portrait swaps them.
        rotate(Surface.ROTATION_90, 1920, 1080);
        assertEquals(View.VISIBLE, view("right_navigation_bar").getVisibility());
        assertEquals(View.GONE, view("top_navigation_bar").getVisibility());
        rotate(Surface.ROTATION_0, 1080, 1920);
        assertEquals(View.VISIBLE, view("top_navigation_bar").getVisibility());
        assertEquals(View.GONE, view("right_navigation_bar").getVisibility());

        loadFinished(webView);
        idle();
        // One finished load gives exactly one NGWebViewLoadFinish.
        assertEquals(1, host("NGWebViewLoadFinish").size());

        // hide removes the window and sets NGWEBVIEW_STATUS to "0". show then puts back the same
        // UniWebView, and both calls are reported as NGWebViewControl.
        NgWebView.getInst().controlWebView(activity, "hide");
        idle();
        assertNull(root());
        assertEquals("0", SdkMgr.getInst().getPropStr("NGWEBVIEW_STATUS"));
        NgWebView.getInst().controlWebView(activity, "show");
        idle();
        assertEquals(webView, webView());
        assertEquals(2, host("NGWebViewControl").size());

        // Closing from native reports closeSource standaloneSDK with the context id, sets the
        // status to "-1" and clears the proxy singleton.
        NgWebView.getInst().closeWebView(activity);
        idle();
        assertNull(root());
        JSONObject close = host("NGWebViewClose").get(0);
        assertEquals("standaloneSDK", close.getString("closeSource"));
        assertEquals("ctx1", close.getString("webviewCtx"));
        assertEquals("-1", SdkMgr.getInst().getPropStr("NGWEBVIEW_STATUS"));
        assertNull(NgWebviewProxy2.getInstance());
    }

    @Test
    public void opensAndResumesOnADeviceWithoutAccelerometer() throws Exception {
        // Removes the only accelerometer, so no orientation sensor is left.
        shadowOf(sensorManager).removeSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        open(config(0, 0));
        assertNotNull(root());
        UniWebView webView = webView();
        assertEquals(base + "/page.html", shadowOf(webView).getLastLoadedUrl());

        // onStop followed by onResume still reaches the web view's onResume.
        NgWebView.getInst().onStop();
        NgWebView.getInst().onResume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }
}

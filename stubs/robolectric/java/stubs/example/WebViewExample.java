// Example: the SDK host's part for the web view module (ngwebviewgeneral). It opens a page through
// NgWebView with the config its caller gives as JSON, closes it, and starts the module's activities
// with their caller's intent data. What the module reports to the host (its callback, and its calls
// that the host stand-in logs) is printed as "  host:" lines. The page's part is the driver's
// (`page` commands).
package stubs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebViewInitializer;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackAdapter;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.WebViewLayeredConfigJsonManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.UniWeChatPayActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.StartDriver;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class WebViewExample {
    // The host's callback: what the module reports about its page.
    private static final WebViewCallbackAdapter HOST = new WebViewCallbackAdapter() {
        @Override
        public void open(String url, String target) {
            System.out.println("  host: open " + url + " ctx=" + target);
        }

        @Override
        public void close(String url, String source, String target, String floating) {
            System.out.println("  host: close " + url + " code=" + source + " ctx=" + target + " floating=" + floating);
        }

        @Override
        public void notifyNative(String mRegNo, String extra) {
            System.out.println("  host: notifyNative " + mRegNo + " " + extra);
        }
    };

    private static int hostSeen = 0;

    // The game activity, which the game hands the host.
    private static Activity game() {
        return ReflectionHelpers.getStaticField(MessiahNativeActivity.class, "instance");
    }

    /** The config from JSON, a key a field of WebViewConfig (as the host's JSON reader fills it). */
    private static WebViewConfig config(String json) throws Exception {
        WebViewConfig config = new WebViewConfig();
        JSONObject o = new JSONObject(json);
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field f = WebViewConfig.class.getDeclaredField(key);
            Class<?> t = f.getType();
            f.setAccessible(true);
            f.set(config, t == boolean.class ? o.getBoolean(key) : t == int.class ? o.getInt(key)
                    : t == float.class ? (float) o.getDouble(key) : t == String.class ? o.getString(key) : o.get(key));
        }
        return config;
    }

    /**
     * The module's init in the game's process, before any page: the network SDK's params and the
     * init config JSON (the layered config, e.g. the white-screen monitor's); NgWebviewActivityEx
     * gets the same as extras. Returns whether white-screen verdicts are reported to the host.
     */
    public static String init(String gameId, int area, String initConfigJson) {
        NgWebViewInitializer.setCommonNetParams(gameId, area);
        NgWebViewInitializer.tryDoInitialize(game(), initConfigJson, null);
        boolean reports = WebViewLayeredConfigJsonManager.getInstance().getPerformanceMonitorConfig().getWvWhiteScreen().isEnable();
        return "white-screen reports " + (reports ? "on" : "off");
    }

    /** Opens URL with the config; returns the page window, or the activity started for it. */
    public static String open(String url, String configJson) throws Exception {
        Activity game = game();
        WebViewConfig config = config(configJson);
        NgWebView.getInst().setWebViewCallback(HOST);
        NgWebView.getInst().openWebView(game, url, config);
        if (!config.isSingleProcess()) {
            return "started " + shadowOf(game).peekNextStartedActivity().getComponent().getClassName();
        }
        return window();
    }

    public static String close() {
        NgWebView.getInst().closeWebView(game());
        return "NGWEBVIEW_STATUS " + SdkMgr.getInst().getPropStr("NGWEBVIEW_STATUS");
    }

    /** The WeChat pay page with the URL its caller gives (extra "url"), started from the game. */
    public static String startWeChatPay(String url) {
        Activity game = game();
        game.startActivity(new Intent(game, UniWeChatPayActivity.class).putExtra("url", url));
        return "started " + UniWeChatPayActivity.class.getName();
    }

    /**
     * Prints, one "  host:" line each, the module's calls and the order answers that reached the
     * SDK host stand-in (its log) since the last time; returns how many.
     */
    public static int hostCalls() {
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("UniSDK SdkMgr");
        int count = 0;
        for (; hostSeen < log.size(); hostSeen++) {
            String msg = log.get(hostSeen).msg;
            if (msg.matches("(extendFuncCall|ntExtendFunc|onCheckOrderFinish|onRollback): .*")) {
                System.out.println("  host: " + msg);
                count++;
            }
        }
        return count;
    }

    /** The top page window: size, place, navigation bars, URL, and the PDF viewer when it shows. */
    public static String window() throws Exception {
        List<View> views = StartDriver.windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            View root = views.get(i);
            UniWebView page = root instanceof ViewGroup ? find((ViewGroup) root) : null;
            if (page != null) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
                return "window " + size(p.width) + "x" + size(p.height) + " at " + p.x + "," + p.y
                        + " top bar " + shown(root, "top_navigation_bar") + " right bar " + shown(root, "right_navigation_bar")
                        + " url " + page.getUrl() + (shown(root, "pdfView").equals("shown") ? " pdf viewer shown" : "");
            }
        }
        return "no page window";
    }

    private static String size(int px) {
        return px == ViewGroup.LayoutParams.MATCH_PARENT ? "full" : String.valueOf(px);
    }

    private static String shown(View root, String name) {
        View bar = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
        return bar != null && bar.isShown() ? "shown" : "hidden";
    }

    private static UniWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            UniWebView found = child instanceof UniWebView ? (UniWebView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Hosts a web page in a floating window that is added straight to the host activity's
 * WindowManager, and carries messages between that page, the host SDK (SdkBase) and ModulesManager
 * callbacks. openWebView builds the view tree once (layout, loading view, UniWebView, close
 * button, navigation bars, black borders), adds the root view with computed
 * WindowManager.LayoutParams and registers an accelerometer listener. Each rotation change then
 * re-lays out borders, navigation bars and the draggable window. Pages call in through the
 * AndroidJSBridge interface (postMsgToNative, nativeCall), and replies go back through
 * onJsCallback and evaluateJavascript. Outbound events are JSON objects that handleExtendFunc
 * routes by methodId. closeWebview sends the close notices, removes the window and calls
 * onDestroy, which resets the state so the next openWebView builds everything again.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.DownloadUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.FileUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;
import android.Manifest;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResourcePreloadingUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import org.json.JSONException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import java.io.File;
import java.lang.reflect.Field;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackAdapter;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;
import android.graphics.Rect;
import android.view.TouchDelegate;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;
import android.animation.ValueAnimator;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import com.bumptech.glide.request.transition.Transition;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEvent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.WebViewLayeredConfigJsonManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify.ChannelWhitelistVerify;
import java.util.ArrayList;
import org.json.JSONArray;
import com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.api.AbstractWebViewFallbackAgent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SaveImageUtil;
import java.io.FileOutputStream;

/**
 * 浮窗中webview的容器类
 */
public class NgWebviewProxy2 {
    /**
     * Activity that hosts the floating window. Every WindowManager call, runOnUiThread, Glide
     * request and resource lookup goes through it. onDestroy sets it to null, so code that can run
     * after a close (download callbacks, bridge calls, posted tasks) has to check it first.
     */
    private Activity mNgWebviewContext;

    private static final String TAG = "UniSDK NgWebviewProxy2";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    public static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    public static final String ACTION_OPENBROWSER = "openBrowser";
    public static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    public static final String ACTION_SURVEYSTATE = "surveyState";
    public static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    public static final String ACTION_DEBUG_JS_LOG = "debug_js_log";
    public static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";
    public static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";
    private static final long INTERVAL = 1000L;
    /**
     * Text sent as callbackData in the ngwebviewCallbackToChannel notice that closeWebview builds.
     * It is filled by setCallbackData or by a closeWebView message from the page, which stores its
     * reqData as text, and it is left out of the notice when empty.
     */
    private String callbackData;

    private ImageView gifImageView;
    private FrameLayout gifLoadingLayout;
    /**
     * Delayed task that shows the notice dialog once its background image has loaded. closeWebview
     * removes it from mainHandler, so a notice cannot pop up after the window has closed.
     */
    private Runnable loadOutJumpDialogRunnable;
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private RelativeLayout mContentView;
    /**
     * Glide target that receives the notice dialog image. closeWebview clears it through
     * mGameActivityRequestManager before dropping both.
     */
    private CustomTarget<Drawable> mCustomTarget;
    /**
     * Glide request manager shared by the loading GIF and the notice image. closeWebview clears
     * the targets that are still set and then drops it.
     */
    private RequestManager mGameActivityRequestManager;
    /**
     * Identifier of the last saveWebImage request, kept together with mImageURL so that the
     * permission callback registered in openWebView can finish the save and reply once the user
     * has answered the permission dialog.
     */
    private String mIdentifier;
    private String mImageURL;
    /**
     * Exists only when the config asks for a PDF view (see initLayout). handleOnInterceptUrlOfPDF
     * loads cached or downloaded files into it.
     */
    public PDFView mPdfView;
    private View mPdfViewRoot;
    /**
     * Non-null while the refresh icon is spinning. The refresh button ignores clicks while it is
     * set, and the animation listener restarts the spin only while it is non-null, so
     * cancelRotateAnimation setting it to null is what ends the loop.
     */
    private RotateAnimation mRefreshRotateAnimation;
    private RelativeLayout mRightNavigationBar;
    /**
     * Screen width and height in pixels, oriented by the last known rotation and filled by
     * updateScreenSize. Almost all default sizes, margins, snap targets and full-screen checks are
     * derived from these two values.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Set only while the accelerometer listener is registered. It stays null when the config turns
     * the sensor off or the device has no accelerometer, and onResume, onStop and onDestroy touch
     * the listener only when it is set.
     */
    private SensorManager mSensorManager;
    private RelativeLayout mTopNavigationBar;
    private FrameLayout mUniWvContainer;
    private FrameLayout mUniWvRootView;
    /**
     * Main-looper handler created by openWebView, used for the delayed page-finish work and the
     * delayed notice dialog. closeWebview sets it to null only when a notice runnable was pending.
     */
    private Handler mainHandler;
    private ModulesManager modulesManager;
    private ProgressBar nativeProgressBar;
    /**
     * Notice dialog, created on the first gmbridge_show_notice message, reused for later ones and
     * destroyed in onDestroy.
     */
    OutJumpDialog outJumpDialog;
    /**
     * Raw text of the last gmbridge_show_notice message. When the notice carries share data, the
     * dialog's confirm button sends this text again through handleExtendFunc.
     */
    private String outJumpDialogJsonStr;
    private String outJumpDialogRedirectUrl;
    private JSONObject outJumpDialogReqShareData;
    private RelativeLayout qstLoadingView;
    private ImageView rBack;
    private ImageView rClose;
    private ImageView rForward;
    private ImageView rRefresh;
    private ImageView rRestore;
    /**
     * Last display rotation handled by the sensor listener, as a Surface.ROTATION_* value.
     * openWebView sets it to 999, which matches none of them: updateScreenSize then uses raw
     * metrics and the first sensor callback takes its first-update branch.
     */
    private int rotation;
    /**
     * Host SDK handle, fetched from SdkMgr on every handleExtendFunc call when the host SDK class
     * was found. It stays null until the first outbound message, so status updates made before
     * that are skipped.
     */
    private SdkBase sdkBase;
    private ImageView tBack;
    private ImageView tClose;
    private ImageView tDrag;
    private ImageView tForward;
    private ImageView tMaxSize;
    private ImageView tRefresh;

    /**
     * Set once by the first openWebView call and set to null by onDestroy. Many handlers return
     * early when it is null, which is how they detect a closed window.
     */
    private WebViewConfig wvParams;  // 前端传来的配置参数
    /**
     * Color and alpha parsed from the config's "color,alpha" background setting. handleViewDisplay
     * turns the alpha fraction into 0-255; initWebview applies the color.
     */
    private String webviewBackgroundAlpha;
    private String webviewBackgroundColor;

    /**
     * Time of the last accepted closeWebview call, used to drop close requests that arrive within
     * one second of it. It is atomic because closes come both from the UI thread and from the
     * JavaScript bridge thread.
     */
    private AtomicLong lastExecutedTime = new AtomicLong(0L);
    /**
     * Window layout parameters of the root view. Most methods re-read them from mUniWvRootView
     * before changing them, so that edits apply to the params the view currently uses.
     * hideFloatView keeps them so that showFloatView can add the view back with the same bounds.
     */
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    /**
     * Layout params of the navigation bars and their buttons, cached by initNavigationView and
     * updateNavigationSizeAndLocation. updateNavigationSizeAndLocation fills them and applies them
     * to whichever bar matches the rotation.
     */
    RelativeLayout.LayoutParams rBackLayoutParams = null;
    RelativeLayout.LayoutParams rForwardLayoutParams = null;
    RelativeLayout.LayoutParams rRefreshLayoutParams = null;
    RelativeLayout.LayoutParams rCloseLayoutParams = null;
    RelativeLayout.LayoutParams rRestoreLayoutParams = null;
    RelativeLayout.LayoutParams tBackLayoutParams = null;
    RelativeLayout.LayoutParams tForwardLayoutParams = null;
    RelativeLayout.LayoutParams tRefreshLayoutParams = null;
    RelativeLayout.LayoutParams tCloseLayoutParams = null;
    RelativeLayout.LayoutParams tMaxSizeLayoutParams = null;
    RelativeLayout.LayoutParams tDragLayoutParams = null;
    RelativeLayout.LayoutParams mTopNavigationBarParams = null;
    RelativeLayout.LayoutParams mRightNavigationBarParams = null;
    /**
     * Whether the notice dialog keeps its default landscape or portrait size. This decides whether
     * its close button is sized from the dialog (default size) or from fixed design values.
     */
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private final String brand = Build.BRAND;
    /**
     * False when the constructor cannot load the host SDK base class. Every call into SdkBase or
     * WebViewProxy is guarded by it, so the window also works without the host SDK.
     */
    private boolean isHasUnisdk = true;
    /**
     * True until openWebView has built the window; later openWebView calls only switch the URL.
     * closeWebview sets it back to true, so the next open builds a fresh window.
     */
    private boolean isFistOpen = true;
    /**
     * URL given to the first openWebView call, or the last new URL it switched to. A later call
     * compares its URL with this to decide whether to load anything.
     */
    private String oldUrl = "";
    /**
     * True while restoreX, restoreY, restoreWidth and restoreHeight hold bounds the restore action
     * can return to. Maximizing and the default-restore helpers set it; a completed restore clears
     * it.
     */
    private boolean isReadyToRestore = false;
    /**
     * Page-controlled switch from the navigation_bar_func show and hide actions. The show helpers
     * display a bar only when both this and the config's navigation-bar flag allow it.
     */
    public boolean isShowNavigationBar = true;
    private String imagePath = "";
    /**
     * Bounds a maximized draggable window returns to when restored, saved by the maximize actions
     * or filled with defaults by setDefaultDraggableRestoreSize.
     */
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private int mTargetSdkVersion = 0;
    /**
     * True while multi-window mode has turned the cutout black borders off. It is set by
     * handleOnBlackBorderOfMultiWindow or by the first sensor update, and while true every place
     * that would show a border skips it.
     */
    private boolean isCloseBlackBorderOfMultiWindow = false;

    /**
     * Instance whose window is open. It is set in openWebView and cleared in onDestroy, so
     * getInstance returns null before the first open and after a close.
     */
    private static NgWebviewProxy2 mProxy;

    /**
     * Records whether updateSizeAndLocation last made the window full screen or not. The sensor
     * listener uses it to recompute isRealFullScreen, and onDestroy resets it to NO_UPDATE.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    // 全屏相关
    private boolean isRealFullScreen = false;

    /**
     * Last position and size parsed by updateSizeAndLocation. When a string does not split into
     * exactly two parts, the previous value is kept.
     */
    private int updateLocationX = 0;
    private int updateLocationY = 0;

    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;

    // 拖拽相关
    private boolean isDraggableFullScreen = false;
    private boolean isSetFirstLandscapeDragSize = true; // 标记第一次打开网页横屏拖动的多窗口
    private boolean isSetFistPortraitDragSize = true; // 标记第一次打开网页竖屏拖动的多窗口
    /**
     * Scale factors for the navigation bar dp sizes, each equal to the window size divided by the
     * screen size. updateNavigationSizeAndLocation overwrites both whenever it gets a non-zero
     * size.
     */
    double navigationWidthRatio = 1;
    double navigationHeightRatio = 1;

    /**
     * Press animations for the drag handle, created only in draggable mode. They are null
     * otherwise, and every helper that cancels them checks for null first.
     */
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

    /**
     * The page view. onDestroy sets it to null, so posted tasks and callbacks check it again
     * before using it.
     */
    private UniWebView uniWv;

    /**
     * False when the window is shown over an activity other than the game's. openWebView then
     * re-initializes ModulesManager with that activity, and closeWebview sends ModuleBaseReInit
     * before the other close notices.
     */
    private boolean isDisplayedOnGameActivity = true;

    /**
     * Told once on close and then dropped, so it never hears about a second close.
     */
    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    /**
     * Keyboard helper created by openWebView. It is told the orientation, full-screen state,
     * border height and whether the page hid the navigation bar, and is released in onDestroy.
     */
    private KeyboardUtil2 mKeyboardUtil2;

    /**
     * Container and view for a page element shown full screen, such as an HTML5 video. The view
     * from the show event is kept so the hide event removes that same view.
     */
    private FrameLayout flVideoContainer;
    private View webFullScreenView;

    /**
     * Hooks that UniWebView calls for page finish, PDF links, window-size requests and full-screen
     * page elements. Each hook returns a boolean to UniWebView: page finish returns false, and the
     * other hooks return true on the path they handle.
     */
    private WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK = new WebViewCallbackOfUniSDK() {

        @Override
        public boolean handleOnPageFinished(WebView view, String url) {

            NgWebviewLog.d(TAG, "handleOnPageFinished...");

            // The back and forward icons depend on the new history state, so they are refreshed on
            // every finished load.
            refreshNavigationBar();

            // The load-finish notice and the hiding of the loading indicators run 100 ms later on
            // the main handler; an exception there is only logged.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "NGWebViewLoadFinish");
                        // NGWebViewLoadFinish has no special case in handleExtendFunc, so it goes
                        // out as a plain event to SdkBase or ModulesManager.
                        handleExtendFunc(jsonObject.toString());
                        if (getGifLoadingLayout() != null) {
                            getGifLoadingLayout().setVisibility(View.GONE);
                        }
                        // 关闭页面加载过程中的进度条
                        if (nativeProgressBar != null) {
                            nativeProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        NgWebviewLog.e(TAG, "onPageFinished mUniWebView.post exception:" + e.getMessage());
                    }
                }
            }, 100);

            // 页面加载完成后停止动画
            cancelRotateAnimation();
            return false;
        }

        // Shows a PDF link in the embedded PDFView instead of the page. A file already in the
        // cache directory opens at once; otherwise it is downloaded there first while the loading
        // view is shown. Returns true once the display or the download has started, and false when
        // any step throws, which includes the case where the config created no PDFView.
        @Override
        public boolean handleOnInterceptUrlOfPDF(String url) {
            try {
                NgWebviewLog.d(TAG, "open pdf with url=" + url);
                // 缓存目录中以url最后一段命名的pdf文件
                final String filePath = mNgWebviewContext.getCacheDir() + url.substring(url.lastIndexOf("/"));
                NgWebviewLog.d(TAG, "filePath = " + filePath);
                // The cache file is named after the last URL segment: a URL ending in /docs/a.pdf
                // gives <cacheDir>/a.pdf, and a query string stays part of the name. A URL without
                // "/" makes substring throw, which ends in the catch and returns false.
                if (FileUtil.fileIsExists(filePath)) {
                    NgWebviewLog.d(TAG, "filePath exist");
                    mPdfView.fromUri(FileUtil.getFileUri(mNgWebviewContext, filePath))
                            .enableSwipe(true)
                            .defaultPage(0)
                            .onLoad(new OnLoadCompleteListener() {
                                public void loadComplete(int nbPages) {
                                    NgWebviewLog.d(TAG, "PdfView loadComplete");
                                }
                            })
                            .load();
                    // The PDF root is raised first and the close button after it, so the close
                    // button stays on top. The page view is hidden until a back, forward or
                    // refresh action shows it again.
                    mPdfViewRoot.bringToFront();
                    mPdfViewRoot.setVisibility(View.VISIBLE);
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "ngwebview_close")).bringToFront();
                    uniWv.setVisibility(View.GONE);
                } else {
                    NgWebviewLog.d(TAG, "filePath no exist");
                    // The loading view is raised and shown during the download and hidden only on
                    // success, so it stays visible after a failed download.
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "qst_loading_view")).bringToFront();
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "qst_loading_view")).setVisibility(View.VISIBLE);
                    // The download goes to the same path that the existence check used, so a later
                    // tap on the same link finds the file and skips the download.
                    DownloadUtil.download(url, mNgWebviewContext.getCacheDir() + url.substring(url.lastIndexOf("/")),
                            new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            try {
                                NgWebviewLog.d(TAG, "onDownloadSuccess: " + path);
                                // View changes are posted with runOnUiThread because they must run
                                // on the UI thread.
                                mNgWebviewContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The views may be gone by the time the download ends;
                                            // the task then only logs and returns.
                                            if (mUniWvContainer == null || mPdfView == null || mPdfViewRoot == null) {
                                                NgWebviewLog.d(TAG, "onDownloadSuccess view has recycled");
                                                return;
                                            }
                                            mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "qst_loading_view")).setVisibility(View.GONE);
                                            mPdfView.fromUri(FileUtil.getFileUri(mNgWebviewContext, filePath))
                                                    .enableSwipe(true)
                                                    .defaultPage(0)
                                                    .onLoad(new OnLoadCompleteListener() {
                                                        public void loadComplete(int nbPages) {
                                                            NgWebviewLog.d(TAG, "PdfView loadComplete");
                                                        }
                                                    })
                                                    .load();
                                            mPdfViewRoot.bringToFront();
                                            mPdfViewRoot.setVisibility(View.VISIBLE);
                                            mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "ngwebview_close")).bringToFront();
                                            uniWv.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            NgWebviewLog.e(TAG, "onDownloadSuccess activity.runOnUiThread Exception: " + e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                NgWebviewLog.e(TAG, "onDownloadSuccess Exception: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                            NgWebviewLog.d("MainActivity", "onDownloading: " + progress);
                        }

                        // A failed download is only logged: the loading view stays up and the page
                        // view stays as it was.
                        @Override
                        public void onDownloadFailed(String message) {
                            NgWebviewLog.d("MainActivity", "onDownloadFailed: " + message);
                        }
                    });
                }
                return true;
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "open pdf Exception: " + e.getMessage());
                return false;
            }
        }

        // Resizes the content view from a URL carrying w, h and align query parameters. w and h
        // are fractions of the screen; a missing value counts as 0. Parsing stops at the first
        // unparsable value, and any ratio not yet parsed keeps 1. Example: on a 2400x1080 screen,
        // w=0.5, h=0.8 and align=right give 1200x864, top and bottom margins of (1080-864)/2=108,
        // a left margin of 1200 and a right margin of 0.
        @Override
        public boolean handleOnInterceptUrlOfSetWindowSize(String url) {
            // 设置悬浮窗前端窗口宽度与对齐方式，宽度百分比，
            float wRatio = 1;   // 新的窗口宽度占屏幕宽度的比例
            float hRatio = 1;
            try {
                String wStr = UriUtil.getQueryParameter(url, "w");
                String hStr = UriUtil.getQueryParameter(url, "h");
                if (TextUtils.isEmpty(wStr)) wStr = "0";
                if (TextUtils.isEmpty(hStr)) hStr = "0";
                wRatio = Float.parseFloat(wStr);
                hRatio = Float.parseFloat(hStr);
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "csa/set_window_size Exception : " + e.getMessage());
            }
            String align = UriUtil.getQueryParameter(url, "align");
            int w = (int) (mScreenWidth * wRatio);
            int h = (int) (mScreenHeight * hRatio);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Equal top and bottom margins center the content vertically whatever the alignment.
            params.bottomMargin = params.topMargin = (mScreenHeight - h) / 2;
            if ("left".equals(align)) {
                params.leftMargin = 0;
                params.rightMargin = mScreenWidth - w;
            } else if ("right".equals(align)) {
                params.rightMargin = 0;
                params.leftMargin = mScreenWidth - w;
            } else {
                // Any align value other than left or right, including none, centers the content
                // horizontally.
                params.leftMargin = params.rightMargin = (mScreenWidth - w) / 2;
            }
            mContentView.setLayoutParams(params);
            return true;
        }

        // Shows the page's full-screen element (for example an HTML5 video) in flVideoContainer,
        // filling it, and keeps the view so that handleOnHideCustomView removes the same one.
        @Override
        public boolean handleOnShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            NgWebviewLog.d(TAG, "handleOnShowCustomView...");
            view.setVisibility(View.VISIBLE);
            webFullScreenView = view;
            flVideoContainer.setVisibility(View.VISIBLE);
            flVideoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return true;
        }

        // Removes the full-screen element kept by handleOnShowCustomView, hides its container and
        // makes the content view visible again.
        @Override
        public boolean handleOnHideCustomView() {
            NgWebviewLog.d(TAG, "handleOnHideCustomView...");
            mContentView.setVisibility(View.VISIBLE);
            flVideoContainer.removeView(webFullScreenView);
            flVideoContainer.setVisibility(View.INVISIBLE);
            return true;
        }
    };

    /**
     * Passes keyboard show and hide events from KeyboardUtil2 to the page through
     * webviewKeyboardStateChangeCallBack. Exceptions are logged so that a page error cannot break
     * keyboard handling.
     */
    private KeyboardListener mKeyboardListener = new KeyboardListener() {
        @Override
        public void up() {
            // 这个方法是在键盘触发后执行
            NgWebviewLog.d(TAG, "up()...");
            try {
                webviewKeyboardStateChangeCallBack(true);
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "mKeyboardListener up() Exception: " + e.getMessage());
            }
        }

        @Override
        public void down() {
            // 这个方法是在键盘关闭后执行
            NgWebviewLog.d(TAG, "down()...");
            try {
                // When the keyboard closes, the immersive system UI flags are applied again before
                // the page is told.
                setImmersiveLayout();
                // 回调给前端键盘收起了
                webviewKeyboardStateChangeCallBack(false);
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "mKeyboardListener down() Exception: " + e.getMessage());
            }
        }
    };

    /**
     * 监听键盘事件
     */
    public interface KeyboardListener {
        void up();
        void down();
    }

    /**
     * Uses accelerometer events only as a trigger. Each event reads the display rotation and acts
     * only when it differs from the stored one and the device is not a problem device or emulator.
     * The first change after open (rotation still 999) only decides whether multi-window borders
     * stay off; later changes post a resize notice and, in draggable mode, reset the restore
     * bounds. In both cases the listener then recomputes isRealFullScreen and the screen size and
     * re-lays out borders, bars and the draggable window.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (rotation != ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() && !ModelAdapterUtil.isProblemDeviceOrMulator()) {// 发生旋转

                int rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay().getRotation();

                // 分屏独立处理
                if (NgWebviewProxy2.this.rotation == 999) { // 分屏之后的第一次更新
                    // Rotations 270 and 180 pass true to the multi-window helper and the others
                    // pass false; its answer decides whether the cutout borders stay off.
                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180) {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mNgWebviewContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mNgWebviewContext, false);
                    }

                    if (isCloseBlackBorderOfMultiWindow) {
                        // With the borders turned off, both border views are reset to the 90 px
                        // thickness that initBlackBorder uses as its default.
                        mBlackBorderRight.setLayoutParams(new RelativeLayout.LayoutParams(90, RelativeLayout.LayoutParams.MATCH_PARENT));
                        mBlackBorderTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 90));
                    }
                    NgWebviewProxy2.this.rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().getRotation();
                } else {
                    NgWebviewProxy2.this.rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().getRotation();
                    // The resize notice is posted to the page view's queue and checks uniWv again,
                    // because the window may close before the task runs.
                    if (uniWv != null) {
                        uniWv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (uniWv != null) {
                                    ngwebviewResizeEndCallBack();
                                }
                            }
                        });
                    }
                    // A draggable window gets default restore bounds for the new orientation, so
                    // that restore after a rotation has a target.
                    if (wvParams.isDraggable()) {
                        setDefaultDraggableRestoreSize();
                    }
                }

                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + NgWebviewProxy2.this.rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + NgWebviewProxy2.this.isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                // With no size update yet, this follows the config's full-screen flag. After
                // updateSizeAndLocation it is true only if the last update made the window full
                // screen, the config asked for full screen or a size, and
                // full-screen-without-adaptation is off. Example: config width 800, last state
                // UPDATE_OF_FULLSCREEN and no-adaptive off give true; UPDATE_OF_NO_FULLSCREEN
                // gives false.
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState) ?
                        wvParams.isFullScreen() :
                        ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0)
                                && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);

                // Screen size is recomputed before the rotation branches below, because their
                // default window sizes and margins are derived from it.
                updateScreenSize();
                if (NgWebviewProxy2.this.rotation == Surface.ROTATION_270) { // 代表上偏右（当成倒置的屏幕）
                    // Rotation 270: the black border moves to the parent's right edge and the
                    // right navigation bar to the left edge, and the page container is placed
                    // between them.
                    RelativeLayout.LayoutParams bbRightParams = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    bbRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    bbRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(bbRightParams);

                    RelativeLayout.LayoutParams rightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(rightNavigationBarParams);

                    // The container is laid out between the border and the bar. In multi-window
                    // mode (API 24 and later) it is also pinned to the parent's bottom.
                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    containerParams.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    containerParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNgWebviewContext.isInMultiWindowMode()) {
                        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    mUniWvContainer.setLayoutParams(containerParams);

                    // 更新键盘
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }

                    // 右边黑边
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        // The side border shows only for a real full-screen, non-survey window
                        // with a cutout outside multi-window mode. A draggable window qualifies
                        // only while it is maximized.
                        showRightBlackBorder();
                    }

                    // 如果是小窗需要根据宽高调整黑边
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                        // A fixed-size window that allows orientation adaptation is re-laid out
                        // for landscape; draggable windows manage their own size and are skipped.
                        handleNoFullScreenRotateOfLandscape();
                    }

                    // 更新返回键位置
                    if (wvParams.isNavigationBarVisible()) {
                        // A draggable window that is not maximized uses the top bar with its drag
                        // handle; all other windows use the right bar.
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }

                    // 可拖动模式
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            int originX = 0, originY = 0, width = 0, height = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) { // 0,0
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");

                                // With no configured size, the window defaults to a third of the
                                // screen width and the screen height minus 20 px; for example,
                                // 2400x1080 gives 792x1060.
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);

                                width = (int) (mScreenWidth * 0.33);
                                height = mScreenHeight - 20;
                                // Default x: 50 when floating is Left or empty and no origin is
                                // set. For Right with no origin, the window is placed against the
                                // right edge minus 100 px with a cutout (the cutout side in this
                                // rotation) or 50 px without. Otherwise the configured originX is
                                // used. Example: 2400 wide, width 792, Right with a cutout gives
                                // 2400-792-100=1508.
                                originX = ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0
                                        ? 50 : (wvParams.getOriginX() == 0 && "Right".equals(wvParams.getFloating())
                                        ? (mScreenWidth - width - (wvParams.isHasCutout() ? 100 : 50)) : wvParams.getOriginX());
                                // Default y is 10 px when no origin is configured.
                                originY = wvParams.getOriginY() == 0 ? 10 : wvParams.getOriginY();
                            } else {
                                // When both dimensions are configured, the navigation bar sizes
                                // are scaled to them.
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }
                            // Position and size are passed as "x,y" and "w,h" strings, the format
                            // that updateSizeAndLocation parses.
                            updateSizeAndLocation(new StringBuffer().append(originX).append(",").append(originY).toString(),
                                    new StringBuffer().append(width).append(",").append(height).toString());
                        } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                            // A draggable window configured to open maximized ("Full") gets
                            // default restore bounds here, so that its restore button has a
                            // target.
                            setDefaultDraggableRestoreSize();
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (NgWebviewProxy2.this.rotation == Surface.ROTATION_90) { // 代表上偏左（当成正立的屏幕）
                    // Rotation 90 mirrors rotation 270: the border is on the left edge, the
                    // navigation bar on the right edge, and the container between them.
                    RelativeLayout.LayoutParams blackBorderRightParams = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(blackBorderRightParams);

                    RelativeLayout.LayoutParams rightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(rightNavigationBarParams);

                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    containerParams.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                    containerParams.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNgWebviewContext.isInMultiWindowMode()) {
                        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    mUniWvContainer.setLayoutParams(containerParams);

                    // 更新键盘
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }

                    // 右边黑边
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showRightBlackBorder();
                    }

                    // 如果是小窗需要根据宽高调整黑边
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }

                    // 更新返回键位置
                    if (wvParams.isNavigationBarVisible()) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }

                    // 可拖动模式
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                            int originX = 0, originY = 0, width = 0, height = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) { // 0,0
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                width = (int) (mScreenWidth * 0.33);
                                height = mScreenHeight - 20;
                                // Here the extra 100 px margin for a cutout is on the left edge,
                                // so a Left window with no origin starts at x 100 with a cutout,
                                // while a Right window keeps a 50 px gap to the right edge.
                                // Example: 2400 wide, width 792, Right gives 2400-792-50=1558.
                                originX = ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0
                                        ? (wvParams.isHasCutout() ? 100 : 50) : (wvParams.getOriginX() == 0 && "Right".equals(wvParams.getFloating())
                                        ? (mScreenWidth - width - 50) : wvParams.getOriginX());
                                originY = wvParams.getOriginY() == 0 ? 10 : wvParams.getOriginY();
                            } else {
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }
                            updateSizeAndLocation(new StringBuffer().append(originX).append(",").append(originY).toString(),
                                    new StringBuffer().append(width).append(",").append(height).toString());
                        } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                            setDefaultDraggableRestoreSize();
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (NgWebviewProxy2.this.rotation == Surface.ROTATION_0) { // 代表上方屏幕
                    // 更新键盘
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }

                    // 顶部黑边
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        // In portrait the cutout border goes on top. Unlike landscape, a draggable
                        // window does not have to be maximized to get it.
                        showTopBlackBorder();
                    }

                    // 如果是小窗需要根据宽高调整黑边
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                        // A fixed-size window that allows adaptation is re-laid out for portrait,
                        // swapping its width and height if it is landscape-shaped.
                        handleNoFullScreenRotateOfPortrait();
                    }

                    // 更新返回键位置
                    if (wvParams.isNavigationBarVisible()) {
                        showBottomNavigationBar();
                    }

                    // Portrait always maximizes a draggable window. After the first portrait
                    // layout it is resized with "0,0" and "9999,9999", which updateSizeAndLocation
                    // treats as full screen because the size exceeds the screen. On the very first
                    // layout only the navigation sizes are set for the full screen.
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;

                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        } else {
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                } else if (NgWebviewProxy2.this.rotation == Surface.ROTATION_180) { // 代表上方屏幕（倒置）
                    // 更新键盘
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }

                    // 顶部黑边
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showTopBlackBorder();
                    }

                    // 如果是小窗需要根据宽高调整黑边
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && !wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }

                    // 更新返回键位置
                    if (wvParams.isNavigationBarVisible()) {
                        showBottomNavigationBar();
                    }

                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;

                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        } else {
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                }

                // Cleared after any rotation change, so only the first one can take the
                // first-portrait path above.
                isSetFistPortraitDragSize = false;

            }
        }

        // Accuracy changes play no part in rotation detection and are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

    };

    /**
     * Property key written to SdkBase: 1 when the window is shown, 0 when hidden and -1 after
     * close. The open and close paths write the same key as a literal.
     */
    private static final String WEBVIEW_STATUS = "NGWEBVIEW_STATUS";

    /**
     * Null unless initLoadingView set up the GIF loading layout; handleOnPageFinished checks for
     * null before hiding it.
     */
    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }

    /**
     * Callback given to the first constructor. It hears about open, show and hide, close,
     * notifyNative, click tips, survey actions, extend-function calls and script results, and it
     * stays null when the second constructor is used.
     */
    private WebViewCallback mWebViewCallbackOfIndependent;

    /**
     * Checks whether the host SDK base class can be loaded; if not, all host SDK calls are
     * skipped. A null callback is only logged, and a context that is not an Activity leaves
     * mNgWebviewContext null, while openWebView needs an Activity.
     */
    public NgWebviewProxy2(Context context, WebViewCallback webViewCallback) {
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e(TAG, "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }

        if (webViewCallback != null) {
            mWebViewCallbackOfIndependent = webViewCallback;
        } else {
            NgWebviewLog.d(TAG, "webViewCallback is null");
        }

        if (context != null && context instanceof Activity) {
            this.mNgWebviewContext = (Activity) context;
        } else {
            NgWebviewLog.d(TAG, "context is null or not Activity");
        }
    }

    /**
     * Second constructor: there is no independent callback. Passing false marks the window as
     * shown over an activity other than the game's, which changes how openWebView and closeWebview
     * talk to ModulesManager.
     */
    public NgWebviewProxy2(Context context, boolean isDisplayedOnGameActivity) {
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e(TAG, "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }

        this.isDisplayedOnGameActivity = isDisplayedOnGameActivity;

        if (context != null && context instanceof Activity) {
            this.mNgWebviewContext = (Activity) context;
        } else {
            NgWebviewLog.d(TAG, "context is null or not Activity");
        }
    }

    /**
     * The text is sent as callbackData with the channel notice when the window closes.
     */
    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    /**
     * Returns the instance whose window is open, or null when none is; the page view's back-key
     * listener reaches onBackPressed through it.
     */
    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d(TAG, "getInstance...");
        return mProxy;
    }

    /**
     * Clears the page view's disk cache when a view exists, then removes all cookies (flushed once
     * removal reports back) and deletes all Web Storage data. Cookies and storage are cleared even
     * without a view, and any throwable is logged and swallowed.
     */
    public void onClearCache() {
        NgWebviewLog.d(TAG, "onClearCache: WebView is running, use active uniWv");
        try {
            if (uniWv != null) {
                uniWv.clearCache(true);
                NgWebviewLog.d(TAG, "onClearCache: disk cache cleared via active uniWv");
            } else {
                NgWebviewLog.w(TAG, "onClearCache: uniWv is null");
            }

            // 清理 Cookies
            final CookieManager cookieManager = CookieManager.getInstance();
            // The flush runs inside the removal callback, so it happens only after removal has
            // finished.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.flush();
                    NgWebviewLog.d(TAG, "onClearCache: cookies flushed, result=" + value);
                }
            });
            NgWebviewLog.d(TAG, "onClearCache: cookies cleared");

            // 清理 WebStorage
            android.webkit.WebStorage.getInstance().deleteAllData();
            NgWebviewLog.d(TAG, "onClearCache: WebStorage cleared");

        } catch (Throwable t) {
            NgWebviewLog.e(TAG, "onClearCache exception: " + t.getMessage());
        }
    }

    /**
     * Stops the refresh spin. Clearing the field matters as much as cancel(): the listener in
     * initNavigationItem restarts the animation only while the field is non-null.
     */
    public void cancelRotateAnimation() {
        if (mRefreshRotateAnimation != null) {
            mRefreshRotateAnimation.cancel();
            mRefreshRotateAnimation = null;
        }
    }

    /**
     * True when the root view was never built or currently has no parent, which is the case when
     * it is not added through the WindowManager (hidden or closed). Layout code uses this to
     * choose between updateViewLayout and a temporary add and remove.
     */
    public boolean isNoDisplayedScreen() {
        return mUniWvRootView == null || mUniWvRootView.getParent() == null;
    }

    /**
     * 切换 UniWebView 窗口与游戏窗口之间的焦点
     *
     * @param ischange true 时焦点在 ngwebview 窗口，false 时焦点在游戏窗口
     */
    public boolean changeFocus(boolean ischange) {
        // Switches the root window between two flag values: one for focus on the page window
        // (ischange true) and one for focus on the game. Returns false without any window update
        // when the root view or config is missing or the flags already hold the wanted value, and
        // true after updateViewLayout.
        NgWebviewLog.d(TAG, "changeFocus...");
        if (mUniWvRootView == null) {
            NgWebviewLog.e(TAG, "mUniWvRootView is null , changeFocus failed...");
            return false;
        }

        if (wvParams == null) {
            NgWebviewLog.e(TAG, "wvParams is null , changeFocus failed...");
            return false;
        }
        // The live params are read so that only the flags change and the current position and size
        // are kept.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (ischange) {
            NgWebviewLog.d(TAG, "Focus on the ngwebview window");
            if (mUniWvRootViewLayoutParams.flags == 262176) {
                NgWebviewLog.d(TAG, "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = 262176;
        } else {
            NgWebviewLog.d(TAG, "Focus on the game window");
            if (mUniWvRootViewLayoutParams.flags == 262184) {
                NgWebviewLog.d(TAG, "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = 262184;
        }

        // The WindowManager applies the new flags only through updateViewLayout, which this method
        // calls only when they actually changed.
        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        return true;
    }

    /**
     * Adds the root view back with the params kept by hideFloatView, then reports "show" to the
     * host, sets the status property to 1 and tells the independent callback. Does nothing when
     * the view is already shown or was never built.
     */
    public void showFloatView() {
        NgWebviewLog.d(TAG, "showFloatView...");
        if (mUniWvRootView != null && isNoDisplayedScreen()) {
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "NGWebViewControl");
                json.put("action", "show");
                json.put("respCode", 0);
                json.put("respMsg", "success");
                handleExtendFunc(json.toString());
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "showFloatView JSONException: " + e.getMessage());
            }

            if (isHasUnisdk && sdkBase != null) {
                sdkBase.setPropInt(WEBVIEW_STATUS, 1);
            }

            if (mWebViewCallbackOfIndependent != null) {
                mWebViewCallbackOfIndependent.control("show");
            }
        }
    }

    /**
     * Keeps the current params before removing the view, so showFloatView restores the same
     * bounds. It then reports "hidden", sets the status to 0 and tells the independent callback;
     * it does nothing when already hidden.
     */
    public void hideFloatView() {
        NgWebviewLog.d(TAG, "hideFloatView...");
        if (mUniWvRootView != null && !isNoDisplayedScreen()) {
            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
            mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);

            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "NGWebViewControl");
                json.put("action", "hidden");
                json.put("respCode", 0);
                json.put("respMsg", "success");
                handleExtendFunc(json.toString());
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "hideFloatView JSONException: " + e.getMessage());
            }

            if (isHasUnisdk && sdkBase != null) {
                sdkBase.setPropInt(WEBVIEW_STATUS, 0);
            }

            if (mWebViewCallbackOfIndependent != null) {
                mWebViewCallbackOfIndependent.control("hidden");
            }
        }
    }

    /**
     * The proxy callback is stored even when the window is already open, so a repeat call replaces
     * it while only switching the URL.
     */
    public void openWebView(WebViewConfig param, NgwebviewProxy2Callback ngwebviewProxy2Callback) {
        mNgwebviewProxy2Callback = ngwebviewProxy2Callback;
        openWebView(param);
    }

    /**
     * 根据配置参数生成并显示 webview；已打开时仅在 url 变化时加载新 url
     *
     * @param param
     */
    public void openWebView(WebViewConfig param) {
        // A null config is ignored. After the first open, a later call only loads its URL when it
        // differs from the current one, and the rest of its config is ignored.
        if (param == null) {
            NgWebviewLog.e(TAG, "WebViewConfig is null");
            return;
        }
        if (!isFistOpen) {
            if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(param.getUrl())) {
                oldUrl = param.getUrl();
                onLoadNewUrl(param.getUrl());
            }
            return;
        }
        // First open: the config, the static instance and the main handler are set before the init
        // steps below, which read wvParams and post to mainHandler.
        oldUrl = param.getUrl();
        wvParams = param;
        mProxy = this;
        mainHandler = new Handler(mNgWebviewContext.getMainLooper());

        // Turns on hardware acceleration for the host activity's window.
        mNgWebviewContext.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        isFistOpen = false;

        NgWebviewLog.d(TAG, "wvParams: " + wvParams);
        // The 999 value makes updateScreenSize use raw metrics and makes the first sensor callback
        // take its first-update branch.
        rotation = 999;

        // When the config allows permission tips, the shared LanguageUtil flag is switched on;
        // saveWebImage sends it as showDialog in its permission request.
        if (wvParams.isEnablePermissionTip()){
            LanguageUtil.enablePermissionTip = "true";
        }

        // A draggable window configured as "Full" starts maximized.
        if ("Full".equals(wvParams.getFloating())) {
            isDraggableFullScreen = true;
        }

        // Shown over another activity, ModulesManager is re-initialized with that activity so that
        // module calls use it.
        if (!isDisplayedOnGameActivity) {
            ModulesManager.getInst().reInit(mNgWebviewContext);
        }

        // 存储权限申请结果回调，用于保存网页图片
        ModulesManager.getInst().addModuleCallback("NgWebViewProxy2", "permission", new ModulesCallback() {
            // Result of the storage permission request sent by saveWebImage. Only messages naming
            // WRITE_EXTERNAL_STORAGE with extra "webSave" are handled. A single result "0" counts
            // as granted and saves the remembered image; any other result calls saveWebImg with
            // false, which does nothing, so the page gets no reply. Immersive flags are applied
            // again after every permission message.
            @Override
            public void extendFuncCallback(String source, String target, String message) {
                NgWebviewLog.d(TAG, "Source: " + source);
                NgWebviewLog.d(TAG, "Target: " + target);
                NgWebviewLog.d(TAG, "permission extendFuncCallback: " + message);

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String result = jsonObject.optString("result");
                    String extra = jsonObject.optString("extra");
                    String permissionName = jsonObject.optString("permissionName");

                    // Example: result "0" counts as granted, while "0,-1" does not, because
                    // exactly one result is required.
                    String[] results = result.split(",");

                    if (permissionName.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if ("webSave".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d(TAG, "request storage Permission success...");
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                NgWebviewLog.d(TAG, "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d(TAG, "request permission JSONException:" + e.getMessage());
                }
                setImmersiveLayout();
            }
        });

        NgWebviewLog.d(TAG, "wvParams.isTurnOffSensor: " + wvParams.isTurnOffSensor());
        // The listener is registered at most once, and only when the sensor is not turned off.
        // Without an accelerometer registration is skipped, mSensorManager stays null as with the
        // sensor turned off, and the layout is still built.
        if (mSensorManager == null && !wvParams.isTurnOffSensor()) {
            mSensorManager = (SensorManager) mNgWebviewContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e(TAG, "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                mSensorManager = null;
            } else {
                // Registration goes through HookManager at the game rate; onStop unregisters the
                // listener and onResume registers it again.
                HookManager.registerSensorListener(mSensorManager, mSensorEventListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }

        // 获取 webview 背景色，格式为 "颜色,透明度"
        String webviewBackgroundColorSetting = wvParams.getWebviewBackgroundColor();
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            // Example: "#000000,0.5" gives color #000000 and alpha 0.5. Parts after the second are
            // ignored, and a value without a comma is rejected, leaving both unset.
            String[] retval = webviewBackgroundColorSetting.split(",");
            if (retval.length < 2) {
                NgWebviewLog.e(TAG, "webviewBackgroundColorSetting Format error, failed to set webview background color");
            } else {
                webviewBackgroundColor = retval[0];
                webviewBackgroundAlpha = retval[1];
                NgWebviewLog.d(TAG, "webviewBackgroundColor: " + webviewBackgroundColor);
                NgWebviewLog.d(TAG, "webviewBackgroundAlpha: " + webviewBackgroundAlpha);
            }
        }

        mTargetSdkVersion = DeviceUtil.getTargetSdkVersion(mNgWebviewContext);

        handleOnPreLoadingResPaths();
        // 机型适配初始化
        ModelAdapterUtil.init(wvParams);
        // 多语言初始化
        LanguageUtil.init(mNgWebviewContext, wvParams);

        // The order matters: initLayout inflates the views and measures the screen that the later
        // steps use, and initWebview creates uniWv before KeyboardUtil2 receives it.
        initLayout();
        initLoadingView();
        initWebview();
        initNgwebviewCloseBtn();
        initNavigationView();

        // The keyboard helper treats the window as full screen only when no size is configured.
        mKeyboardUtil2 = KeyboardUtil2.assistActivity(mNgWebviewContext, mUniWvRootView, uniWv, mKeyboardListener);
        mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
        mKeyboardUtil2.setWebViewConfig(wvParams);
        mKeyboardUtil2.setFullScreen(wvParams.getWidth() == 0 && wvParams.getHeight() == 0);

        // KeyboardUtil2 exists by now, so initBlackBorder can pass it the border height.
        // handleViewDisplay then adds the finished view tree to the window.
        initBlackBorder();
        handleViewDisplay();
        initDraggableAnimation();
        setImmersiveLayout();

        // 问题机型/模拟器的优化处理
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            // On problem devices and emulators the sensor listener ignores rotation, so the layout
            // for the current screen shape is applied here once; onConfigurationChanged applies it
            // again later.
            handleProblemDeviceOrMulator();
        }
    }

    /**
     * 解析配置中的预加载资源路径
     */
    private void handleOnPreLoadingResPaths() {
        // Passes the config's preload path string to ResourcePreloadingUtil. An empty value is
        // skipped and any exception is only logged.
        try {
            NgWebviewLog.d(TAG, "handleOnPreLoadingResPaths...");
            if (TextUtils.isEmpty(wvParams.getPreLoadingResPaths())) {
                NgWebviewLog.d(TAG, "preLoadingResPaths is null...");
                return;
            }

            ResourcePreloadingUtil.parseConfig(wvParams.getPreLoadingResPaths());
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "handleOnPreLoadingResPaths Exception: " + e.getMessage());
        }
    }

    /**
     * Builds the root window params from the config, adds the root view to the WindowManager,
     * tells the independent callback and the host that the URL opened, and sets the status to 1.
     * Any exception is logged and swallowed.
     */
    private void handleViewDisplay() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay...");

            mUniWvRootViewLayoutParams = new WindowManager.LayoutParams();
            mUniWvRootView.setPadding(0, 0, 0, 0);
            // A sized window needs both dimensions non-zero. When only one is set, the window
            // keeps the default full-size params of WindowManager.LayoutParams.
            if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                // With a cutout on API 28 and later, the window may extend into the cutout area:
                // ALWAYS mode on API 30 and later, SHORT_EDGES on 28 and 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wvParams.isHasCutout()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    } else {
                        mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                }

                // An origin of exactly a tenth of the screen on both axes counts as the default
                // and centers the window, as does a survey without its own position. Example: on
                // 2400x1080, origin (240,108) centers while (240,100) places the window at that
                // point.
                if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY())
                        || ((wvParams.getOriginY() == (mScreenHeight / 10))
                        && (wvParams.getOriginX() == (mScreenWidth / 10)))) {
                    // Survey页需要由游戏参数决定是否centered
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
                    mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
                } else {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
                    mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                    mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

                }
                mUniWvRootViewLayoutParams.width = wvParams.getWidth();
                mUniWvRootViewLayoutParams.height = wvParams.getHeight();
            } else {
                // Full screen without adaptation sets SHORT_EDGES by reflection, so on APIs
                // without the field the failure is only logged.
                if (wvParams.isFullScreenNoAdaptive()) {
                    try {
                        Field layoutInDisplayCutoutMode = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        layoutInDisplayCutoutMode.setInt(mUniWvRootViewLayoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
                    }
                } else if (wvParams.isFullScreen()) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "isHasCutout=" + wvParams.isHasCutout());
                    if (wvParams.isHasCutout() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "brand: " + brand);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                }
            }

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getIsFloatView(): " + wvParams.isFloatView());
            // Float views let touches outside the window reach the windows behind and receive
            // outside-touch events, which the root touch listener uses to return focus to the
            // game.
            if (wvParams.isFloatView()) {
                mUniWvRootViewLayoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }

            // With an alpha set, the window format becomes transparent and the three backgrounds
            // get alpha = value × 255, so 0.5 gives 127. A value that does not parse is logged and
            // leaves the backgrounds unchanged.
            if (!TextUtils.isEmpty(webviewBackgroundAlpha)) {
                mUniWvRootViewLayoutParams.format = PixelFormat.TRANSPARENT;
                try {
                    mUniWvRootView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mContentView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mUniWvContainer.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                } catch (RuntimeException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha Format error: " + e.getMessage());
                }

            }
            // The window resizes when the soft keyboard opens.
            mUniWvRootViewLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            // The view is attached from here on, so isNoDisplayedScreen becomes false and the open
            // notices follow.
            if (null != this.mWebViewCallbackOfIndependent) {
                this.mWebViewCallbackOfIndependent.open(wvParams.getUrl(), wvParams.getWebviewCtx());
            }
            JSONObject args = new JSONObject();
            try {
                args.put("methodId", "NGWebViewOpenURL");
                args.put("inputURL", wvParams.getUrl());
                args.put("webviewCtx", wvParams.getWebviewCtx());
                handleExtendFunc(args.toString());

                if (isHasUnisdk && null != sdkBase) {
                    sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
                }
            } catch (JSONException e) {
                // A JSONException here is rethrown and caught by the outer handler, so it ends up
                // only as a log line.
                throw new RuntimeException(e);
            }

        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
        }
    }

    /**
     * Creates the drag handle's press animations in draggable mode only: a horizontal shrink to 80
     * % around the center over 100 ms and the matching grow back. Neither keeps its end state.
     */
    private void initDraggableAnimation() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation....");
        if (!wvParams.isDraggable()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation failed");
            return;
        }
        // 缩小动画
        shrinkAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(100); // 动画持续时间 100 毫秒
        shrinkAnimation.setFillAfter(false);

        // 放大动画
        growAnimation = new ScaleAnimation(0.8f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(100); // 动画持续时间 100 毫秒
        growAnimation.setFillAfter(false);
    }

    /**
     * Measures the screen, inflates the root layout and finds the container views. It adds the PDF
     * layer when the config asks for one and none exists yet. The root touch listener returns
     * focus to the game on an outside touch, which the window receives only when it is a float
     * view.
     */
    private void initLayout() {
        int sdk_init = Build.VERSION.SDK_INT;
        int targetSdkVersion = mNgWebviewContext.getApplicationInfo().targetSdkVersion;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + sdk_init + ", targetSdkVersion=" + targetSdkVersion);

        // The screen is measured first; rotation is still 999 here, so raw metrics are used.
        updateScreenSize();

        mUniWvRootView = (FrameLayout) LayoutInflater.from(mNgWebviewContext).inflate(R.layout.ng_wv_main_act,
                null);
        mContentView = (RelativeLayout) mUniWvRootView.findViewById(R.id.content_view);

        /* webViewContainer用于承载不同的 WebView窗口*/
        mUniWvContainer = (FrameLayout) mUniWvRootView.findViewById(R.id.webview_Container);

        // 顶部导航栏、右方导航栏
        mTopNavigationBar = (RelativeLayout) mUniWvRootView.findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = (RelativeLayout) mUniWvRootView.findViewById(R.id.right_navigation_bar);

        // 用于承载H5的视频全屏播放
        flVideoContainer = (FrameLayout) mUniWvRootView.findViewById(R.id.flVideoContainer);

        //pdf reader
        if (wvParams.isHasPdfView() && mPdfViewRoot == null) {
            // The PDF layer sits in the same container as the page view and is shown only when a
            // PDF link is opened.
            mPdfViewRoot = LayoutInflater.from(mNgWebviewContext).inflate(ResIdReader.getLayoutId(mNgWebviewContext,"unisdk_webview_pdf"), null);
            mPdfView = mPdfViewRoot.findViewById(ResIdReader.getId(mNgWebviewContext,"pdfView"));
            mUniWvContainer.addView(mPdfViewRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mUniWvRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "v: " + v);
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "event: " + event);
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    changeFocus(false);
                }
                // Returning false lets the touch continue to the child views.
                return false;
            }
        });
    }

    /**
     * 获取屏幕宽高
     */
    private void updateScreenSize() {
        // Stores the real display size oriented by the stored rotation: portrait rotations take
        // the smaller side as width and landscape rotations the larger, while 999 keeps the raw
        // metrics. Example: metrics of 1080x2400 at ROTATION_90 give 2400x1080. Any other rotation
        // value leaves both sizes unchanged.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateScreenSize...");
        if (null == mNgWebviewContext) return;
        DisplayMetrics dm = new DisplayMetrics();
        mNgWebviewContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        switch (rotation) {
            case 999:
                mScreenWidth = (int) dm.widthPixels;
                mScreenHeight = (int) dm.heightPixels;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mScreenWidth = (int) Math.min(dm.widthPixels, dm.heightPixels);
                mScreenHeight = (int) Math.max(dm.widthPixels, dm.heightPixels);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mScreenWidth = (int) Math.max(dm.widthPixels, dm.heightPixels);
                mScreenHeight = (int) Math.min(dm.widthPixels, dm.heightPixels);
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth=" + mScreenWidth + ", mScreenHeight=" + mScreenHeight);
    }

    /**
     * Shows at most one loading indicator, checked in this order: the survey loading view, the GIF
     * loading layout, then the native progress bar. The survey view hides when the page calls
     * nativeCall with "loaded"; the GIF layout and progress bar are hidden by
     * handleOnPageFinished.
     */
    private void initLoadingView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initLoadingView...");


        if (wvParams.isSurvey()) {
            qstLoadingView = (RelativeLayout) mUniWvRootView.findViewById(R.id.qst_loading_view);
            if (null != qstLoadingView) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "qstLoadingView: VISIBLE");
                ImageView close = (ImageView) mUniWvRootView.findViewById(R.id.qst_loading_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The survey close button first sends an OnWebViewNativeCall "close"
                        // notice and then closes with source "button".
                        JSONObject args = new JSONObject();
                        try {
                            args.put("methodId", "OnWebViewNativeCall");
                            args.put("action", "close");
                            args.put("data", "manual close");
                            handleExtendFunc(args.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
                        }
                        closeWebview("button");
                    }
                });

                TextView text = (TextView) mUniWvRootView.findViewById(R.id.qst_loading_text);
                text.setText(LanguageUtil.getStringForLanguageCode(mNgWebviewContext, R.string.uni_wv_loading));

                qstLoadingView.setVisibility(View.VISIBLE);
            }
        } else if (wvParams.isShowGifLoading()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "gifLoadingLayout: VISIBLE");
            gifLoadingLayout = (FrameLayout) mUniWvRootView.findViewById(R.id.loading_content_view);
            // The empty click listener makes the layout clickable, so taps during loading stop at
            // it.
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    return;
                }
            });
            gifImageView = (ImageView) mUniWvRootView.findViewById(R.id.gif_loading);
            // Sizing is posted so that the layout already has its measured size: 30 % of each
            // dimension by default, or the config's loading scale. Example: a 2400x1080 layout
            // gives 720x324, or 1200x540 with scale 0.5.
            gifImageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int frameLayoutWidth = gifLoadingLayout.getWidth();
                        int frameLayoutHeight = gifLoadingLayout.getHeight();

                        int layoutWidth = (int) (frameLayoutWidth * 0.3d); //默认
                        int layoutHeight = (int) (frameLayoutHeight * 0.3d);

                        if (wvParams.getLoadingScale() != 0) {
                            layoutWidth = (int) (frameLayoutWidth * (wvParams.getLoadingScale()));
                            layoutHeight = (int) (frameLayoutHeight * (wvParams.getLoadingScale()));
                        }

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "frameLayoutWidth: " + frameLayoutWidth);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "frameLayoutHeight: " + frameLayoutHeight);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "loadingScale(): " + wvParams.getLoadingScale());

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gifImageView.getLayoutParams();
                        layoutParams.width = layoutWidth;
                        layoutParams.height = layoutHeight;
                        gifImageView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "GifLoadingDialog Exception: " + e.getMessage());
                    }

                }
            });
            // A custom animation file is used only for independent webviews with a path set; if
            // the file is missing the image stays hidden.
            if (wvParams.isIndependentWebview()
                    && !TextUtils.isEmpty(wvParams.getAnimationPath())) {
                File gifFile = new File(wvParams.getAnimationPath());
                if (gifFile.exists()) {
                    mGameActivityRequestManager = Glide.with(mNgWebviewContext);
                    mGameActivityRequestManager.load(gifFile).into(gifImageView);
                    gifImageView.setVisibility(View.VISIBLE);
                } else {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "get animationPath error!!!!");
                }

            } else {
                // Otherwise the bundled GIF is looked up by resource name; an id of 0 or less
                // means it was not found, and the image stays hidden.
                int mGIFResourceId = ResIdReader.getDrawableId(mNgWebviewContext, "ng_wv_gif_loading");
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGIFResourceId: " + mGIFResourceId);
                if (mGIFResourceId > 0) {
                    mGameActivityRequestManager = Glide.with(mNgWebviewContext);
                    mGameActivityRequestManager.load(Integer.valueOf(mGIFResourceId)).into(gifImageView);
                    gifImageView.setVisibility(View.VISIBLE);
                } else {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "get mGIFResourceId error!!!!");
                }
            }
            // Background choice: a custom image file for independent webviews, otherwise the
            // bundled background resource, otherwise the platform's dark background color.
            int mBGResourceId = ResIdReader.getDrawableId(mNgWebviewContext, "ng_wv_loading_bg");
            if (wvParams.isIndependentWebview()
                    && !TextUtils.isEmpty(wvParams.getLoadingBackgroundPath())) {
                Bitmap bitmap = BitmapFactory.decodeFile(wvParams.getLoadingBackgroundPath());
                gifLoadingLayout.setBackground(new BitmapDrawable(mNgWebviewContext.getResources(), bitmap));
            } else if (mBGResourceId > 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mBGResourceId: " + mBGResourceId);
                gifLoadingLayout.setBackgroundResource(mBGResourceId);
            } else {
                gifLoadingLayout.setBackgroundResource(android.R.color.background_dark);
            }
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else if (wvParams.isShowProgressbBar()) {
            nativeProgressBar = mContentView.findViewById(ResIdReader.getId(mNgWebviewContext, "native_progressBar"));
            if (null != nativeProgressBar) {
                nativeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the UniWebView with a trace reporter, puts it at the bottom of the container and
     * wires key, focus and touch listeners. It then applies the background color, registers this
     * object as the "AndroidJSBridge" JavaScript interface, installs both UniWebView callbacks and
     * finally loads the configured URL.
     */
    private void initWebview() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (((( Activity )mNgWebviewContext) != null) ? true : null));

        // Trace events go out as methodId_traceEvent, which handleExtendFunc passes to
        // SdkBase.ntExtendFunc when the host SDK is present.
        WVTraceEventManager traceEventManager = new WVTraceEventManager() {
            @Override
            protected void report(String event) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("methodId", "methodId_traceEvent");
                    jsonObj.put("event", event);
                    NgWebviewProxy2.this.handleExtendFunc(jsonObj.toString());
                } catch (Exception e) {
                    Log.e("UniSDK NgWebviewProxy2", "WVTraceEventManager report error", e);
                }

            }
        };

        uniWv = new UniWebView(mNgWebviewContext, wvParams, traceEventManager);

        // Initial zoom of 10 percent.
        uniWv.setInitialScale(10);

        // Index 0 places the page view beneath the other children of the container, such as the
        // close button, loading views and PDF layer.
        mUniWvContainer.addView(uniWv, 0, layoutParams);
        mUniWvContainer.requestLayout();

        uniWv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                // For float views, releasing the back key goes to onBackPressed through the static
                // instance and is consumed; in every other case the key is left to the page view.
                if (wvParams.isFloatView() && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    NgWebviewProxy2.getInstance().onBackPressed();
                    return true;
                }
                return false;
            }
        });


        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + view + " hasFocus: " + hasFocus);
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        uniWv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                NgWebviewLog.d("uniWv onTouch", "v: " + view);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);

                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                // A touch down on the page gives the window focus. A release sends a click notice
                // when the config asks for one, and the touch is never consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeFocus(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (wvParams.isCallBackWhenClickWebview()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewClickTips JSONException: " + e.getMessage());
                            }

                            if (mWebViewCallbackOfIndependent != null) {
                                mWebViewCallbackOfIndependent.clickTips();
                            }else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview_callback clickTips is null");
                            }

                            // The click notice is sent after the independent callback;
                            // ngwebviewClickTips goes out through handleExtendFunc's plain-event
                            // branch.
                            handleExtendFunc(jsonObject.toString());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if (!TextUtils.isEmpty(webviewBackgroundColor)) {
            try {
                // The page view gets color 0, which is fully transparent, so the color given to
                // the root, content and container shows through.
                uniWv.setBackgroundColor(0);
                mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
            } catch (RuntimeException iae) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + iae.getMessage());
            }
        }

        //注册js bridge
        uniWv.addJavascriptInterface(NgWebviewProxy2.this, "AndroidJSBridge");
        uniWv.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
            @Override
            public void callback(String json, String jsMethod) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "UniWebview callback, json=" + json + ", jsMethod=" + jsMethod);
                if (wvParams == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebview callback, wvParams is null");
                    return;
                }


                String intercept_schemes = wvParams.getIntercept_schemes();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("methodId", "NGWebViewOpenURL");
                    JSONObject jsonObject = new JSONObject(json);
                    String func = jsonObject.optString("func");
                    if (func.contains("GameMusic")) {
                        String params = jsonObject.optString("params");
                        jo.put("func", func);
                        jo.put("params", params);
                        jo.put("callback", jsMethod);
                        handleExtendFunc(jo.toString());
                    } else if (func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)) {
                        String[] split = intercept_schemes.split(",");
                        String params = jsonObject.optString("params");
                        for (String intercept_scheme : split) {
                            if (params.startsWith(intercept_scheme)) {
                                if (params.startsWith("idvurl://")) {
                                    jo.put("gameHandleURL", params);
                                    handleExtendFunc(jo.toString());
                                } else if (params.startsWith("unisdk-jsbridge://")) {
                                    // url form: unisdk-jsbridge://msg/<action>?data=<data>&random=...
                                    int index = params.indexOf("://msg/");
                                    int start = index + 7;
                                    int end = params.indexOf("?data=");
                                    String action = params.substring(start, end);

                                    int startData = end + 6;
                                    int endData = params.indexOf("&random=");
                                    String data = params.substring(startData, endData);
                                    nativeCall(action, data);
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebViewCallback JSONException: " + e.getMessage());
                }
            }
        });

        // Page-finish, PDF, window-size and full-screen element hooks are installed before the
        // load starts.
        uniWv.setWebViewCallbackOfUniSDK(mWebViewCallbackOfUniSDK);


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview begin loadUrl...");
        // The load starts last, after every listener and callback is in place.
        uniWv.loadUrl(wvParams.getUrl());
    }

    /**
     * Routes an outbound JSON message by its methodId. A reqData with both source and module set
     * goes to ModulesManager; otherwise SdkBase is used when present. Extend-function calls,
     * notify-native, notice sharing, re-init, trace, channel and native-call messages have their
     * own handling, and everything else is a plain event carrying the webview context. JSON errors
     * are logged and the message is dropped.
     */
    private void handleExtendFunc(String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "json: " + json);
        JSONObject jsonObject;
        try {
            // Both handles are fetched on every call, so sdkBase becomes available as soon as the
            // host SDK exists.
            modulesManager = ModulesManager.getInst();
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            // With neither ModulesManager nor SdkBase there is nowhere to send the message.
            if(modulesManager == null && sdkBase == null){
                return;
            }

            jsonObject = new JSONObject(json);


            JSONObject reqData = jsonObject.optJSONObject("reqData");
            String inputMethodId = jsonObject.optString("methodId");


            String source = "";
            String module = "";

            if (reqData != null) {
                source = reqData.optString("source");
                module = reqData.optString("module");
            }

            switch (inputMethodId) {
                // Extend-function call from the page. The page's identifier is added as
                // callback_id, and the request goes to a WebViewCallbackAdapter if one is set.
                // Without source or module it goes to SdkBase: with the activity for the "ngshare"
                // channel, and otherwise only when ModulesManager exists. With both set it goes to
                // ModulesManager. An empty inner methodId sends nothing further.
                case "execute_extend_func":
                    if (reqData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                        return;
                    }

                    if (wvParams == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func wvParams is null");
                        return;
                    }

                    String inputData = reqData.optString("methodId");
                    String channel = reqData.optString("channel");
                    reqData.put("callback_id", jsonObject.optString("identifier"));

                    // 回调给WebViewCallbackAdapter
                    if (mWebViewCallbackOfIndependent instanceof WebViewCallbackAdapter) {
                        ((WebViewCallbackAdapter) mWebViewCallbackOfIndependent).executeExtendFunc(reqData.toString());
                    }

                    if (!TextUtils.isEmpty(inputData)) {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            if ("ngshare".equals(channel)) {
                                sdkBase.ntExtendFunc(reqData.toString(), mNgWebviewContext);
                            } else {
                                if (modulesManager != null) {
                                    sdkBase.ntExtendFunc(reqData.toString());
                                }
                            }
                            return;
                        } else {
                            modulesManager.extendFunc(source, module, reqData.toString());
                            return;
                        }
                    }
                    break;
                // With an inner methodId the whole message, carrying callback_id, goes to
                // SdkBase.ntExtendFunc or ModulesManager.extendFunc. Without one it is treated as
                // an event: SdkBase.extendFuncCall with the webview context, or
                // ModulesManager.callback. The independent callback is told in every case.
                case "ngwebview_notify_native":
                    String methodId = null;
                    if (reqData != null) {
                        methodId = reqData.optString("methodId");
                    }

                    jsonObject.put("callback_id", jsonObject.optString("identifier"));

                    if (!TextUtils.isEmpty(methodId)) {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            sdkBase.ntExtendFunc(jsonObject.toString());
                        } else {
                            if (modulesManager != null) {
                                modulesManager.extendFunc(source, module, jsonObject.toString());
                            }
                        }
                    } else {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            if (wvParams != null && wvParams.getWebviewCtx() != null) {
                                jsonObject.put("webviewCtx", wvParams.getWebviewCtx());
                            }

                            sdkBase.extendFuncCall(jsonObject.toString());
                        } else {
                            if (modulesManager != null) {
                                modulesManager.callback(source, module, jsonObject.toString());
                            }
                        }
                    }

                    if (mWebViewCallbackOfIndependent != null) {
                        mWebViewCallbackOfIndependent.notifyNative(jsonObject.optString("identifier"), reqData != null ? reqData.toString() : null);
                    } else {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview_callback notifyNative is null");
                    }
                    break;
                // Share data from the notice dialog's confirm button. Its req_share_data gets
                // callback_id and goes to SdkBase only when source or module is empty; when both
                // are set nothing is sent.
                case "gmbridge_show_notice":
                    if (reqData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice reqData is null");
                        return;
                    }

                    JSONObject reqShareNoticeData = reqData.optJSONObject("req_share_data");
                    if (reqShareNoticeData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice req_share_data is null");
                        return;
                    }
                    reqShareNoticeData.put("callback_id", jsonObject.optString("identifier"));

                    if (TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) {
                        if (sdkBase != null) {
                            sdkBase.ntExtendFunc(reqShareNoticeData.toString());
                        }
                    }
                    break;
                // ModuleBaseReInit is passed unchanged to SdkBase, and only when the host SDK
                // class was found.
                case "ModuleBaseReInit":
                    if (isHasUnisdk) {
                        this.sdkBase.ntExtendFunc(json);
                    }
                    break;
                // methodId_traceEvent has no break, so it shares the ngwebviewCallbackToChannel
                // handling and goes unchanged to SdkBase.ntExtendFunc.
                case "methodId_traceEvent":

                case "ngwebviewCallbackToChannel":
                    if (isHasUnisdk) {
                        this.sdkBase.ntExtendFunc(json);
                    }
                    break;

                // Native-call notices go to the host WebViewProxy's callback interface, only when
                // the host SDK exists.
                case "OnWebViewNativeCall":
                    String action = jsonObject.optString("action");
                    String data = jsonObject.optString("data");
                    if (isHasUnisdk) {
                        WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                    }
                    break;

                default:

                    // Plain events. The SdkBase path gets the message with webviewCtx added, while
                    // the ModulesManager path gets the original text without it.
                    if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                        if (wvParams != null && wvParams.getWebviewCtx() != null) {
                            jsonObject.put("webviewCtx", wvParams.getWebviewCtx());
                        }

                        sdkBase.extendFuncCall(jsonObject.toString());
                    } else {
                        if (modulesManager != null) {
                            modulesManager.callback(source, module, json);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleExtendFunc JSONException: " + e.getMessage());
        }

    }

    private void initNavigationView() {
        //Right
        rClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_close"));
        // Finds the right-bar buttons by resource name, then wires them through
        // initNavigationItem.
        rBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_back"));
        rForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_forward"));
        rRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_refresh"));
        rRestore = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_restore"));

        // On the first open, tMaxSize and tDrag have not been looked up yet, so this call wires
        // the right-bar buttons and rRestore only. The second call below wires the top bar,
        // tMaxSize and tDrag, and sets the rRestore listener again.
        initNavigationItem(rClose, rBack, rForward, rRefresh);

        //Top
        tClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_close"));
        tBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_back"));
        tForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_forward"));
        tRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_refresh"));
        tMaxSize = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_maxSize"));

        // 标注：用于处理浮窗的拖动
        tDrag = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_drag"));


        initNavigationItem(tClose, tBack, tForward, tRefresh);


        //是否显示全屏按钮
        if (wvParams.isShowFullScreenBtn()) {
            // The maximize and restore buttons appear only when the config enables the full-screen
            // button.
            tMaxSize.setVisibility(View.VISIBLE);
            rRestore.setVisibility(View.VISIBLE);
        }


        // layout option 1: right bar laid out from bottom to top
        if (1 == wvParams.getNavigationBarLayoutOption()) {
            rBackLayoutParams = (RelativeLayout.LayoutParams) rBack.getLayoutParams();
            rForwardLayoutParams = (RelativeLayout.LayoutParams) rForward.getLayoutParams();
            rRefreshLayoutParams = (RelativeLayout.LayoutParams) rRefresh.getLayoutParams();
            rCloseLayoutParams = (RelativeLayout.LayoutParams) rClose.getLayoutParams();

            rRestoreLayoutParams = (RelativeLayout.LayoutParams) rRestore.getLayoutParams();

            //rBack的layout
            rBackLayoutParams.addRule(RelativeLayout.BELOW, 0);
            // Back sits above forward, which sits above refresh; together with the rules below
            // this builds the bottom-up stack.
            rBackLayoutParams.addRule(RelativeLayout.ABOVE, rForward.getId());
            rBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            //rForward的layout
            rForwardLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rForwardLayoutParams.addRule(RelativeLayout.ABOVE, rRefresh.getId());
            rForwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            //rRefresh的layout
            rRefreshLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            //rClose的layout
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            rRestoreLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            rRestoreLayoutParams.addRule(RelativeLayout.BELOW, rClose.getId());
            rRestoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
    }

    /**
     * Scales navigation bar and button sizes to a window of navWidth x navHeight pixels. A
     * full-size floating window (no configured size, not maximized) uses SizeUtil helpers driven
     * by the screen size, and other windows use dp values times the size ratios. The params are
     * applied only to the bar the rotation shows: the right bar in rotations 0 and 180, the top
     * bar in 90 and 270, and neither while rotation is still 999.
     */
    private void updateNavigationSizeAndLocation(int navWidth, int navHeight) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation width: "+navWidth);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation height: "+navHeight);

        // The current params of every button are read first, so only the fields changed below
        // differ from the layout.
        rBackLayoutParams = (RelativeLayout.LayoutParams) rBack.getLayoutParams();
        rForwardLayoutParams = (RelativeLayout.LayoutParams) rForward.getLayoutParams();
        rRefreshLayoutParams = (RelativeLayout.LayoutParams) rRefresh.getLayoutParams();
        rCloseLayoutParams = (RelativeLayout.LayoutParams) rClose.getLayoutParams();
        rRestoreLayoutParams = (RelativeLayout.LayoutParams) rRestore.getLayoutParams();

        tBackLayoutParams = (RelativeLayout.LayoutParams) tBack.getLayoutParams();
        tForwardLayoutParams = (RelativeLayout.LayoutParams) tForward.getLayoutParams();
        tRefreshLayoutParams = (RelativeLayout.LayoutParams) tRefresh.getLayoutParams();
        tCloseLayoutParams = (RelativeLayout.LayoutParams) tClose.getLayoutParams();
        tMaxSizeLayoutParams = (RelativeLayout.LayoutParams) tMaxSize.getLayoutParams();
        tDragLayoutParams = (RelativeLayout.LayoutParams) tDrag.getLayoutParams();

        mTopNavigationBarParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        mRightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();

        // In draggable mode the width ratio is scaled by 0.33 and the height ratio is reset to 1;
        // a non-zero size below replaces both.
        if (wvParams.isDraggable()) {
            navigationWidthRatio *= 0.33;
            navigationHeightRatio = 1.0;
        }

        // Example: a 792x1060 window on 2400x1080 gives ratios 0.33 and about 0.981, and the right
        // bar becomes dpToPx((int)(45×0.33)) = 14 dp wide.
        if (navWidth != 0 || navHeight != 0) {
            navigationWidthRatio = (double) navWidth / mScreenWidth;
            navigationHeightRatio = (double) navHeight / mScreenHeight;
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationWidthRatio));
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationWidthRatio: " + navigationWidthRatio);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationHeightRatio: " + navigationHeightRatio);
        if (!isDraggableFullScreen && wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
            //全屏浮窗
            mTopNavigationBarParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 89);
            // Full-size floating window: bar and button sizes come from SizeUtil helpers that take
            // the screen size and a design value (89 for the bar height, 44 for the buttons).
            tBackLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tBackLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);

            tForwardLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tForwardLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);

            tRefreshLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tRefreshLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);

            tCloseLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tCloseLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);

            tMaxSizeLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 44);
            tMaxSizeLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 44);

            tDragLayoutParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 8);
            tDragLayoutParams.width = (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 80);

            tBackLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 15), 0, 0, 0);
            tForwardLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0, 0, 0);
            tRefreshLayoutParams.setMargins((int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 15), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 30), 0);
            tDragLayoutParams.setMargins(0, (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 14), 0, 0);

            // A TouchDelegate on the handle's parent sends touches in an adjusted rectangle to the
            // drag handle. The rectangle is the handle's hit rect with each edge moved by the
            // amounts below, and it is built in a posted task so that the hit rect comes from a
            // finished layout.
            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    public void run() {
                        try {
                            Rect bounds = new Rect();
                            //获取视图tDrag在它Parent中的边界位置
                            tDrag.getHitRect(bounds);
                            //修改top、bottom、left、right的值，单位是像素
                            bounds.top += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 14);
                            bounds.bottom += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 67);
                            bounds.left += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);
                            bounds.right += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);

                            TouchDelegate touchDelegate = new TouchDelegate(bounds, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        } else {
            // Other windows: the bar height is 45 dp times the height ratio, so a ratio of 0.98
            // gives (int)44.1 = 44 dp; buttons fill the bar's height and wrap their width.
            mTopNavigationBarParams.height = SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationHeightRatio));

            tBackLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tBackLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            tForwardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tForwardLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            tRefreshLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tRefreshLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            tCloseLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tCloseLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            tMaxSizeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tMaxSizeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            // The drag handle is 4 dp high times the ratio, with a 7 dp scaled top margin.
            tDragLayoutParams.height = SizeUtil.dpToPx(mNgWebviewContext,(int)(4 * navigationHeightRatio));
            tDragLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            tBackLayoutParams.setMargins(SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationWidthRatio)), 0, 0, 0);
            tForwardLayoutParams.setMargins(SizeUtil.dpToPx(mNgWebviewContext, (int) (40 * navigationWidthRatio)), 0, 0, 0);
            tRefreshLayoutParams.setMargins(SizeUtil.dpToPx(mNgWebviewContext, (int) (40 * navigationWidthRatio)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (40 * navigationWidthRatio)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (40 * navigationWidthRatio)), 0);
            tDragLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (7 * navigationHeightRatio)), 0, 0);

            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    public void run() {
                        try {
                            Rect bounds = new Rect();

                            //获取视图tDrag在它parent中的边界位置
                            tDrag.getHitRect(bounds);

                            //修改top、bottom、left、right的值，单位是像素
                            bounds.top += SizeUtil.dpToPx(mNgWebviewContext,(int)(7 * navigationHeightRatio));
                            bounds.bottom += SizeUtil.dpToPx(mNgWebviewContext,(int)(17 * navigationHeightRatio));

                            bounds.left += SizeUtil.dpToPx(mNgWebviewContext,(int)(10 * navigationHeightRatio));
                            bounds.right += SizeUtil.dpToPx(mNgWebviewContext,(int)(10 * navigationHeightRatio));

                            TouchDelegate touchDelegate = new TouchDelegate(bounds, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mTopNavigationBarParams.height "+SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationHeightRatio)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mRightNavigationBarParams.width "+SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationWidthRatio)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.width "+tDragLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.height "+tDragLayoutParams.height);

        // Option 1 puts margins on the bottom of back, forward and refresh and on the top of close
        // and restore, matching the bottom-up order set in initNavigationView. The default order
        // uses the opposite sides.
        if(1 == wvParams.getNavigationBarLayoutOption()){
            rBackLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)));
            rForwardLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)));
            rRefreshLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)));
            rCloseLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)), 0, 0);
            rRestoreLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)), 0, 0);
        }else {
            rBackLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)), 0, 0);
            rForwardLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)), 0, 0);
            rRefreshLayoutParams.setMargins(0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)), 0, 0);
            rCloseLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)));
            rRestoreLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mNgWebviewContext, (int) (20 * navigationHeightRatio)));
        }

        // Only the bar that the current rotation shows gets its new params applied.
        if (wvParams.isNavigationBarVisible() && (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0)) {
            mRightNavigationBar.setLayoutParams(mRightNavigationBarParams);
            rBack.setLayoutParams(rBackLayoutParams);
            rForward.setLayoutParams(rForwardLayoutParams);
            rRefresh.setLayoutParams(rRefreshLayoutParams);
            rClose.setLayoutParams(rCloseLayoutParams);
            rRestore.setLayoutParams(rRestoreLayoutParams);
        }
        if (wvParams.isNavigationBarVisible() && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
            mTopNavigationBar.setLayoutParams(mTopNavigationBarParams);
            tClose.setLayoutParams(tCloseLayoutParams);
            tBack.setLayoutParams(tBackLayoutParams);
            tForward.setLayoutParams(tForwardLayoutParams);
            tRefresh.setLayoutParams(tRefreshLayoutParams);
            tMaxSize.setLayoutParams(tMaxSizeLayoutParams);
            tDrag.setLayoutParams(tDragLayoutParams);
        }
    }

    /**
     * 初始化黑边View
     */
    private void initBlackBorder() {
        // Sizes both cutout border views to the smaller configured cutout dimension, or to 90 px
        // when a cutout is flagged without a size, and applies a custom color when one is set.
        // Example: a cutout of 80x120 gives 80 px, 0x0 with a cutout gives 90, and 0x0 without one
        // gives 0.
        mBlackBorderRight = mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext,"black_border_right"));
        mBlackBorderTop = mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext,"black_border_top"));

        int cutoutSize = 0;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutWidth(): " + wvParams.getCutoutWidth());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutHeight(): " + wvParams.getCutoutHeight());
        cutoutSize = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());

        boolean isUseDefaultSize = (cutoutSize == 0 && wvParams.isHasCutout());

        //设置自定义黑边颜色
        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            // A color that Color.parseColor rejects is logged with the raw value, and the default
            // background is kept.
            try {
                mBlackBorderRight.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
                mBlackBorderTop.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder：" + e.getMessage());
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder, params: " + wvParams.getBlackBorderColor());
            }
        }

        //同步黑边高度给键盘工具
        if (null != mKeyboardUtil2) {
            // The keyboard helper gets the same thickness as the border views.
            mKeyboardUtil2.setBlackBorderHeight(isUseDefaultSize ? 90 : cutoutSize);
        }
        //有刘海但刘海尺寸为0时，使用默认值(90)
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(isUseDefaultSize ? 90 : cutoutSize, ViewGroup.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isUseDefaultSize ? 90 : cutoutSize);
        mBlackBorderTop.setLayoutParams(paramsTop);
    }

    /**
     * Minimum distance in pixels kept from the top and bottom edges when a dragged window is
     * animated back onto the screen.
     */
    private static final int TOP_NAVIGATION_MARGIN = 10;

    /**
     * Wires one bar's close, back, forward and refresh buttons, plus restore, maximize and the
     * drag handle when they have been looked up. With RTL the back and forward buttons swap roles.
     * While a PDF is shown they do not navigate, and when the config has a PDF view each tap on
     * back, forward or refresh hides the PDF and shows the page again.
     */
    private void initNavigationItem(ImageView ivClose, ImageView ivBack, ImageView ivForward, ImageView ivRefresh) {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify the page before closing
                jsCallbackOfGmbridge("", "gmbridge_close");
                // The gmbridge close notice goes to the page before the window closes with source
                // "button".
                closeWebview("button");
            }
        });

        if (rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restore works only after a maximize or a default-restore helper saved
                    // bounds. It returns the window to those bounds, switches to the top bar and
                    // hides the cutout borders.
                    if (isReadyToRestore) {
                        isDraggableFullScreen = false;
                        // go back to the bounds saved before maximizing
                        updateSizeAndLocation(new StringBuffer().append(restoreX).append(",")
                                .append(restoreY).toString(), new StringBuffer()
                                .append(restoreWidth).append(",").append(restoreHeight).toString());
                        updateNavigationSizeAndLocation(restoreWidth, restoreHeight);

                        showTopNavigationBar();
                        hideAllBlackBorder();
                        isReadyToRestore = false;

                        NgWebviewLog.d(TAG, "restoreX: " + restoreX);
                        NgWebviewLog.d(TAG, "restoreY: " + restoreY);
                        NgWebviewLog.d(TAG, "restoreWidth: " + restoreWidth);
                        NgWebviewLog.d(TAG, "restoreHeight: " + restoreHeight);
                    }
                }
            });
        }

        if (tMaxSize != null) {
            tMaxSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember the current bounds so that restore can return to them
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    // The current bounds are saved so that restore can return to them; 9999x9999
                    // then exceeds any screen, so updateSizeAndLocation takes its full-screen
                    // path.
                    restoreWidth = layoutParams.width;
                    restoreHeight = layoutParams.height;
                    restoreX = layoutParams.x;
                    restoreY = layoutParams.y;
                    isDraggableFullScreen = true;
                    isReadyToRestore = true;
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            });
        }


        if (tDrag != null) {
            // Moves the window by the finger's raw movement on every MOVE event. On UP it puts
            // back the normal flags and either snaps the window to a side (adsorbable windows) or
            // animates it back inside the screen. The listener always consumes the touch.
            tDrag.setOnTouchListener(new View.OnTouchListener() {
                private float tempX;
                private float tempY;
                private float startX;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // startX keeps where the drag began, so UP can tell the direction of
                            // the whole gesture; tempX and tempY keep the last position for the
                            // per-move deltas.
                            startX = event.getRawX();
                            tempX = event.getRawX();
                            tempY = event.getRawY();
                            tDrag.startAnimation(shrinkAnimation);
                            // allow the window to be moved past the screen edges while dragging
                            mUniWvRootViewLayoutParams.flags = 262688;
                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            float moveX = x - tempX;
                            float moveY = y - tempY;
                            tempX = x;
                            tempY = y;
                            // Example: with params x 300 and a finger move of +25, x becomes 325
                            // and the window follows at once through updateViewLayout.
                            float wvX = mUniWvRootViewLayoutParams.x + moveX;
                            float wvY = mUniWvRootViewLayoutParams.y + moveY;
                            mUniWvRootViewLayoutParams.x = (int) wvX;
                            mUniWvRootViewLayoutParams.y = (int) wvY;
                            NgWebviewLog.d(TAG, "move X: " + wvX);
                            NgWebviewLog.d(TAG, "move Y: " + wvY);
                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // On release the flags return to the value that changeFocus uses for
                            // page focus.
                            mUniWvRootViewLayoutParams.flags = 262176;
                            tDrag.startAnimation(growAnimation);

                            // keep a wider margin on the side of a display cutout
                            int topPosX = 50;
                            int sidePosX = 50;
                            // In rotation 90 with a cutout the left margin grows to 100 px, and in
                            // rotation 270 with a cutout the right margin does.
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                topPosX = 100;
                            }
                            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                sidePosX = 100;
                            }
                            // Snap direction: a rightward gesture snaps right when the window's
                            // right edge is at or past the screen middle, and left otherwise. A
                            // leftward or zero gesture snaps left when the left edge is before the
                            // middle, and right otherwise. Each snap animates x over 300 ms and
                            // pins y at 10. Example: 2400 wide, x 900, width 792, moved right:
                            // 1692 ≥ 1200, so x animates to 2400-792-50=1558.
                            if (wvParams.isAdsorbable()) {
                                // snap to the left or right edge of the screen
                                float upActionMoveDeltaX = event.getRawX() - startX;
                                NgWebviewLog.d(TAG, "deltaX: " + upActionMoveDeltaX);
                                if (upActionMoveDeltaX > 0) {
                                    if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= mScreenWidth / 2) {
                                        ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width - sidePosX);
                                        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        xAnimator.setDuration(300);
                                        xAnimator.start();
                                    } else {
                                        ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, topPosX);
                                        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        xAnimator.setDuration(300);
                                        xAnimator.start();
                                    }

                                } else {
                                    if (mUniWvRootViewLayoutParams.x < mScreenWidth / 2) {
                                        ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, topPosX);
                                        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        xAnimator.setDuration(300);
                                        xAnimator.start();
                                    } else {
                                        ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width - sidePosX);
                                        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        xAnimator.setDuration(300);
                                        xAnimator.start();
                                    }
                                }
                            } else {
                                // move the window back inside the screen if it was dragged out of it
                                if (mUniWvRootViewLayoutParams.x < 0 ||
                                        mUniWvRootViewLayoutParams.y < 0 ||
                                        mUniWvRootViewLayoutParams.x > (mScreenWidth - mUniWvRootView.getWidth()) ||
                                        mUniWvRootViewLayoutParams.y > (mScreenHeight - mUniWvRootView.getHeight())) {

                                    // Clamps x into [left margin, screen width - view width -
                                    // right margin] and y into [10, screen height - view height -
                                    // 10]. Example: 2400 wide, a 792-wide view at x -40 animates
                                    // to 50. The out-of-screen check uses 0 as its limits, while
                                    // the clamp uses the margins.
                                    int finalX = Math.max(topPosX, Math.min(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootView.getWidth() - sidePosX));
                                    ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, finalX);
                                    xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    xAnimator.setDuration(300);
                                    xAnimator.start();

                                    int finalY = Math.max(TOP_NAVIGATION_MARGIN, Math.min(mUniWvRootViewLayoutParams.y, mScreenHeight - mUniWvRootView.getHeight() - TOP_NAVIGATION_MARGIN));
                                    ValueAnimator yAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.y, finalY);
                                    yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            mUniWvRootViewLayoutParams.y = (Integer) animator.getAnimatedValue();
                                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    yAnimator.setDuration(300);
                                    yAnimator.start();
                                }
                            }
                            // This update applies the restored flags at once; the animators keep
                            // moving the window after it.
                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                    }
                    return true;
                }
            });
        }


        // back button; with RTL layout it goes forward instead
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvParams == null) {
                    NgWebviewLog.d(TAG, "backIv onClick() wvParams is null...");
                    return;
                }
                // With RTL, back goes forward in history; in both modes the gmbridge notice and
                // icon refresh happen only when navigation actually took place.
                if (wvParams.isEnableRtl()) {
                    if (uniWv != null && uniWv.canGoForward()) {
                        if (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE) {
                            uniWv.goForward();
                            jsCallbackOfGmbridge("", "gmbridge_forward");
                            refreshNavigationBar();
                        }

                    }
                } else {
                    if (uniWv != null && uniWv.canGoBack()) {
                        if (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE) {
                            uniWv.goBack();
                            jsCallbackOfGmbridge("", "gmbridge_back");
                            refreshNavigationBar();
                        }
                    }
                }
                // Checking the config flag first keeps mPdfViewRoot from being touched when no PDF
                // layer exists.
                if (wvParams.isHasPdfView() && uniWv != null) {
                    // hide the pdf view and show the webview again
                    uniWv.showWebview();
                    mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // forward button; with RTL layout it goes back instead
        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvParams == null) {
                    NgWebviewLog.d(TAG, "forwardIv onClick() wvParams is null...");
                    return;
                }
                if (wvParams.isEnableRtl()) {
                    if (uniWv != null && uniWv.canGoBack()) {
                        if (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE) {
                            uniWv.goBack();
                            jsCallbackOfGmbridge("", "gmbridge_back");
                            refreshNavigationBar();
                        }
                    }
                } else {
                    if (uniWv != null && uniWv.canGoForward()) {
                        if (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE) {
                            uniWv.goForward();
                            jsCallbackOfGmbridge("", "gmbridge_forward");
                            refreshNavigationBar();
                        }
                    }
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    // hide the pdf view and show the webview again
                    uniWv.showWebview();
                    mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // refresh button: reloads the page while the icon keeps rotating
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkType = NetWorkUtil.getNetworkType();
                NgWebviewLog.d(TAG, "networkType: " + networkType);
                if (wvParams == null) {
                    NgWebviewLog.d(TAG, "refreshIv onClick() wvParams is null...");
                    return;
                }

                // Refresh is skipped while a PDF is displayed; the check also keeps mPdfViewRoot
                // from being used when the config has no PDF layer.
                if (uniWv != null && (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE)) {

                    // a refresh is already running
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }
                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    // Spins 0 to 360 degrees around the icon's center each second. The listener
                    // starts it again at every end until cancelRotateAnimation clears the field
                    // when the page finishes loading.
                    mRefreshRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // keep rotating as long as the animation has not been cleared
                            if (mRefreshRotateAnimation != null) {
                                ivRefresh.startAnimation(mRefreshRotateAnimation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    ivRefresh.setAnimation(mRefreshRotateAnimation);
                    ivRefresh.startAnimation(mRefreshRotateAnimation);

                    uniWv.reload();
                }
                if (wvParams.isHasPdfView() && uniWv != null) {
                    // hide the pdf view and show the webview again
                    uniWv.showWebview();
                    mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Closes the window at most once per second: calls within 1000 ms of the last accepted one are
     * dropped. On the UI thread it sends ModuleBaseReInit (other activity only), NGWebViewClose
     * with URL, source and floating state, the independent close callback, status -1, onWebClose
     * (gmbridge pages), NtCloseWebView, the channel notice and a notify-native closeWebView. It
     * then removes the window, releases Glide and the pending notice, tells the proxy callback and
     * calls onDestroy.
     */
    public void closeWebview(String closeSource) {
        try {
            long currentTime = System.currentTimeMillis();
            long lastTime = lastExecutedTime.get();
            // 检查当前时间与上次执行时间的间隔
            if (currentTime - lastTime < 1000L) {
                // 时间间隔小于1秒，不执行操作
                return;
            }
            // 更新最后执行时间
            lastExecutedTime.set(currentTime);


            NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——closeSource :" + closeSource);
            // The close work is posted to the UI thread because closes also come from the
            // JavaScript bridge thread.
            if (mNgWebviewContext != null) {
                // 在主线程（UI线程）中执行
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wvParams == null) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() wvParams is null");
                                return;
                            }

                            if (mUniWvRootView == null) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() mUniWvRootView is null");
                                return;
                            }

                            // Reset first, so the next openWebView builds a fresh window.
                            isFistOpen = true;

                            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();

                            // 不在游戏Activity上显示时，关闭前通知ModuleBase重新初始化
                            if (!isDisplayedOnGameActivity) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("methodId", "ModuleBaseReInit");
                                    handleExtendFunc(obj.toString());
                                } catch (Exception e1) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "ModuleBaseReInit JSONException " + e1.getMessage());
                                }
                            }

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("methodId", "NGWebViewClose");
                                obj.put("func", "webview_close");
                                if (uniWv != null) {
                                    obj.put("URL", uniWv.getUrl());
                                }
                                obj.put("closeSource", closeSource);
                                obj.put("webviewCtx", wvParams.getWebviewCtx());
                                // 可拖动时，关闭时回传悬浮状态
                                String floatState = "";
                                // Floating state is "Full" in portrait rotations or when the width
                                // fills the screen; otherwise it is Right when the right edge is
                                // at or past the middle, and Left when it is not. Example: 2400
                                // wide and width 792: x 1558 gives Right, x 50 gives 842 < 1200
                                // and so Left.
                                if (wvParams.isDraggable() && mUniWvRootViewLayoutParams != null) {
                                    // 旋转角度为0或180，或小窗宽度占满屏幕时为Full
                                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0 || (mUniWvRootViewLayoutParams.width >= mScreenWidth || mUniWvRootViewLayoutParams.width == WindowManager.LayoutParams.MATCH_PARENT)) {
                                        floatState = "Full";
                                    } else {
                                        if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= mScreenWidth / 2) {
                                            floatState = "Right";
                                        } else {
                                            floatState = "Left";
                                        }
                                    }
                                    obj.put("floating", floatState);
                                }
                                handleExtendFunc(obj.toString());

                                if (mWebViewCallbackOfIndependent != null) {
                                    int resultCode = 0;
                                    // Result codes for the independent callback: 1 for the button,
                                    // 2 for the page, 3 for the standalone SDK, and 1 for any
                                    // other source such as "onBackPressed".
                                    switch (closeSource) {
                                        case "button":
                                            resultCode = 1; // 点击关闭按钮：1
                                            break;
                                        case "js":
                                            resultCode = 2; // JS回调关闭：2
                                            break;
                                        case "standaloneSDK":
                                            resultCode = 3; // 独立SDK，webview被关闭
                                            break;
                                        default:
                                            resultCode = 1;
                                    }
                                    mWebViewCallbackOfIndependent.close(uniWv != null ? uniWv.getUrl() : null, String.valueOf(resultCode), wvParams.getWebviewCtx(), floatState);
                                } else {
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview_callback close is null");
                                }

                                if (isHasUnisdk) {
                                    if (sdkBase != null) {
                                        sdkBase.setPropInt("NGWEBVIEW_STATUS", -1);
                                    }
                                }
                            } catch (Exception e1) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e1.getMessage());
                            }

                            // Each notice has its own try, so a failure building one does not stop
                            // the ones after it.
                            if (wvParams.isGmbridge()) {
                                JSONObject obj1 = new JSONObject();
                                try {
                                    obj1.put("methodId", "onWebClose");
                                    handleExtendFunc(obj1.toString());
                                } catch (Exception e1) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "onWebClose JSONException: " + e1.getMessage());
                                }
                            }

                            try {
                                JSONObject objOld = new JSONObject();
                                objOld.put("methodId", "NtCloseWebView");
                                objOld.put("result", "0");
                                handleExtendFunc(objOld.toString());
                            } catch (Exception e1) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NtCloseWebView JSONException: " + e1.getMessage());
                            }

                            if (!TextUtils.isEmpty(wvParams.getCallbackChannel())) {
                                JSONObject objChannel = new JSONObject();
                                try {
                                    objChannel.put("methodId", "ngwebviewCallbackToChannel");
                                    objChannel.put("channel", wvParams.getCallbackChannel());
                                    objChannel.put("closeSource", closeSource);
                                    objChannel.put("extraData", wvParams.getExtraData());
                                    if (!TextUtils.isEmpty(callbackData)) {
                                        objChannel.put("callbackData", callbackData);
                                    }
                                    handleExtendFunc(objChannel.toString());
                                } catch (Exception e1) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewCallbackToChannel JSONException: " + e1.getMessage());
                                }
                            }

                            try {
                                JSONObject obj2 = new JSONObject();
                                obj2.put("methodId", "ngwebview_notify_native");

                                JSONObject obj2_data = new JSONObject();
                                obj2_data.put("methodId", "closeWebView");
                                obj2_data.put("closeSource", closeSource);
                                obj2_data.put("webviewCtx", wvParams.getWebviewCtx());

                                obj2.put("reqData", obj2_data);
                                handleExtendFunc(obj2.toString());
                            } catch (Exception e1) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebview_notify_native JSONException: " + e1.getMessage());
                            }


                            if (mNgWebviewContext != null) {
                                // The view is removed only while it is attached and shown; a
                                // hidden window has nothing to remove.
                                if (mUniWvRootView != null && mUniWvRootView.isAttachedToWindow()) {
                                    if (!isNoDisplayedScreen()) {
                                        // 使用WindowManager从上下文中移除视图
                                        NgWebviewLog.i("UniSDK NgWebviewProxy2", "floatView remove()");
                                        mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
                                    }
                                }
                            }

                            // 释放图片加载相关资源
                            if (mGameActivityRequestManager != null) {
                                // Glide targets are cleared so that a late image load cannot reach
                                // the closed views.
                                if (mCustomTarget != null) {
                                    mGameActivityRequestManager.clear(mCustomTarget);
                                }
                                if (gifImageView != null) {
                                    mGameActivityRequestManager.clear(gifImageView);
                                }
                                mGameActivityRequestManager = null;
                                mCustomTarget = null;
                            }

                            // The pending notice is cancelled only when both the handler and the
                            // runnable exist; the handler is then dropped, and openWebView creates
                            // a new one.
                            if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                                mainHandler.removeCallbacks(loadOutJumpDialogRunnable);
                                mainHandler = null;
                                loadOutJumpDialogRunnable = null;
                            }
                            if (mNgwebviewProxy2Callback != null) {
                                mNgwebviewProxy2Callback.close();
                                mNgwebviewProxy2Callback = null;
                            }
                            // onDestroy releases the page view and resets the remaining state.
                            onDestroy();
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose Exception: " + e.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e2) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "closeWebview Exception: " + e2.getMessage());
        }
    }

    /**
     * @Desc 顶部导航栏的展示控制
     */
    private void showTopNavigationBar() {
        // Puts the bar at the top with the container below it and hides the right bar; this is the
        // layout of a draggable window that is not maximized. The drag handle becomes visible with
        // its animations cancelled first, and the maximize button appears when the config enables
        // it.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");
        if (tMaxSize != null) {
            // 处理全屏图标
            if (wvParams.isShowFullScreenBtn()) {
                tMaxSize.setVisibility(VISIBLE);
            }
        }

        if (tDrag != null) {
            if (tDrag.getVisibility() == GONE) {
                if (shrinkAnimation != null) {
                    shrinkAnimation.cancel();
                }
                if (growAnimation != null) {
                    growAnimation.cancel();
                }
                tDrag.setVisibility(VISIBLE);
            }
        }
        // 1.设置顶部导航栏
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        // A rule value of 1 is non-zero, so it enables top alignment, and 0 clears bottom
        // alignment.
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        mTopNavigationBar.setLayoutParams(topLayoutParams);

        // 2.设置内容容器
        ViewGroup.LayoutParams contentLayoutParams = mUniWvContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.BELOW, R.id.top_navigation_bar);
        ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ABOVE, 0);
        // 多窗口模式下内容容器贴齐父容器底部
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNgWebviewContext.isInMultiWindowMode()) {
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // In multi-window mode (API 24 and later) the container is also pinned to the parent's
        // bottom.
        mUniWvContainer.setLayoutParams(contentLayoutParams);
        // The bar shows only when both the config and the page allow it.
        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(GONE);
        }
        // 3.设置右侧导航栏
        mRightNavigationBar.setVisibility(GONE);
    }

    /**
     * Portrait layout. It hides maximize and the drag handle, and for a maximized draggable window
     * moves the same top bar view to the bottom with the container between the top border and the
     * bar. Other windows keep their current bar position rules.
     */
    private void showBottomNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showBottomNavigationBar...");
        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showBottomNavigationBar wvParams is null");
            return;
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDrag.getVisibility(): " + tDrag.getVisibility());
        // 开启了拖拽布局时，停止拖动按钮的动画
        if (wvParams.isDraggable() && tDrag != null) {
            if (tDrag.getVisibility() == VISIBLE) {
                if (shrinkAnimation != null) {
                    shrinkAnimation.cancel();
                }
                if (growAnimation != null) {
                    growAnimation.cancel();
                }
            }
        }

        if (wvParams.isDraggable() && isDraggableFullScreen) {
            //1.设置顶部导航栏
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
            // Top alignment is cleared and bottom alignment set, so the bar moves to the bottom
            // edge.
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(topLayoutParams);

            // 2. 设置内容容器
            ViewGroup.LayoutParams contentLayoutParams = mUniWvContainer.getLayoutParams();
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.BELOW, R.id.black_border_top);
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ABOVE, R.id.top_navigation_bar);
            // 多窗口模式下内容容器贴齐父容器底部
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNgWebviewContext.isInMultiWindowMode()) {
                ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            // The container goes below the top cutout border and above the moved bar.
            mUniWvContainer.setLayoutParams(contentLayoutParams);
        }

        // 设置按钮栏的显隐状况
        if (tMaxSize != null) {
            tMaxSize.setVisibility(GONE);
        }

        if (tDrag != null) {
            if (tDrag.getVisibility() == VISIBLE) {
                if (shrinkAnimation != null) {
                    shrinkAnimation.cancel();
                }
                if (growAnimation != null) {
                    growAnimation.cancel();
                }
                tDrag.setVisibility(GONE);
            }
        }

        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(GONE);
        }
        // 3.设置右侧导航栏
        mRightNavigationBar.setVisibility(GONE);
    }

    /**
     * Landscape layout for full-size windows: hides the drag handle, shows restore in draggable
     * mode when configured, shows the right bar when allowed and hides the top bar.
     */
    private void showRightNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightNavigationBar...");
        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showRightNavigationBar wvParams is null");
            return;
        }
        if (wvParams.isDraggable() && tDrag != null) {
            if (tDrag.getVisibility() == VISIBLE) {
                if (shrinkAnimation != null) {
                    shrinkAnimation.cancel();
                }
                if (growAnimation != null) {
                    growAnimation.cancel();
                }
                tDrag.setVisibility(GONE);
            }
        }

        if (wvParams.isDraggable() && rRestore != null) {
            if (wvParams.isShowFullScreenBtn()) {
                rRestore.setVisibility(VISIBLE);
            }
        }

        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            // 1.设置右侧导航栏
            mRightNavigationBar.setVisibility(VISIBLE);
        } else {
            mRightNavigationBar.setVisibility(GONE);
        }


        // 2.设置顶部导航栏
        mTopNavigationBar.setVisibility(GONE);
    }

    /**
     * Hides both bars; navigation_bar_func "hide" uses it after clearing isShowNavigationBar.
     */
    private void hideNavigationBar() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "hideNavigationBar...");
        if (mTopNavigationBar != null) {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        if (mRightNavigationBar != null){
            mRightNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape border: the side border is shown and the top border hidden.
     */
    private void showRightBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "showRightBlackBorder...");
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait border: the top border is shown and the side border hidden.
     */
    private void showTopBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "showTopBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both borders, as used by every windowed (not full-screen) layout.
     */
    private void hideAllBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "hideAllBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * Called with true when entering multi-window mode: it hides the cutout borders and keeps them
     * off. With false it shows the border matching the current rotation again for real
     * full-screen, non-survey windows with a cutout. Does nothing after a close.
     */
    public void handleOnBlackBorderOfMultiWindow(boolean value) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "handleOnBlackBorderOfMultiWindow...");
        if (wvParams == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "ngwebview has closed...");
            return;
        }
        if (!value) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "out MultiWindow...");
            if (wvParams.isHasCutout()) {

                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey() &&
                        (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90)) {
                    showRightBlackBorder();

                }

                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey()&&
                        (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0)) {
                    showTopBlackBorder();
                }

            }
            isCloseBlackBorderOfMultiWindow = false;

        } else {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "enter MultiWindow...");
            if (wvParams.isHasCutout()) {
                hideAllBlackBorder();
            }
            isCloseBlackBorderOfMultiWindow = true;
        }
    }

    /**
     * Sets sticky immersive mode on the root view, hiding the status and navigation bars. It is
     * applied again after keyboard hide, permission results, resume and full-screen updates.
     */
    public void setImmersiveLayout() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "setImmersiveLayout...");
        if (mUniWvRootView == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2","setImmersiveLayout mUniWvRootView is null");
            return;
        }

        mUniWvRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    /**
     * Measures the screen again and resizes a notice dialog that is showing. On problem devices
     * and emulators, where the sensor listener ignores rotation, it also sets default restore
     * bounds for draggable windows and reruns the orientation layout through
     * handleProblemDeviceOrMulator.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onConfigurationChanged...");
        if (wvParams == null) {
            return;
        }
        updateScreenSize();
        updateDialogSize();

        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            if (wvParams.isDraggable()) {
                NgWebviewLog.d( "UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
                if (wvParams.isDraggable()) {
                    if (wvParams.getWidth() == 0) {
                        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                        // Example: on a 2400-wide screen the default restore width is 792, the
                        // height is the screen height minus 20, and the position is (50,20) unless
                        // configured.
                        restoreWidth = (int) (mScreenWidth * 0.33);
                    } else {
                        restoreWidth = wvParams.getWidth();
                    }

                    if (wvParams.getHeight() == 0) {
                        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                        restoreHeight = mScreenHeight - 20;
                    } else {
                        restoreHeight = wvParams.getHeight();
                    }

                    if (wvParams.getOriginX() == 0) {
                        restoreX = 50;
                    } else {
                        restoreX = wvParams.getOriginX();
                    }

                    if (wvParams.getOriginY() == 0) {
                        restoreY = 20;
                    } else {
                        restoreY = wvParams.getOriginY();
                    }

                    NgWebviewLog.d( "UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                    NgWebviewLog.d( "UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                    NgWebviewLog.d( "UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                    NgWebviewLog.d( "UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);


                    isReadyToRestore = true;
                }
            }

            handleProblemDeviceOrMulator();
        }


    }

    /**
     * Applies immersive flags again to an open window, registers the sensor listener again when a
     * sensor manager exists, and resumes the page view. When the accelerometer cannot be found it
     * returns before resuming the page view; errors are logged.
     */
    public void onResume() {
        try {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onResume...");
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "rotation: " + rotation);
            if (!isFistOpen) {
                setImmersiveLayout();
            }
            if (mSensorManager != null && !wvParams.isTurnOffSensor()) {
                mSensorManager = (SensorManager) mNgWebviewContext.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor == null) {
                    NgWebviewLog.e( "UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                    return;
                }
                HookManager.registerSensorListener(mSensorManager, mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uniWv != null) {
                uniWv.onResume();
            }

        } catch (Exception e) {
            NgWebviewLog.e( "UniSDK NgWebviewProxy2", "onResume error: ", e);

        }

    }

    /**
     * Unregisters the sensor listener so no rotation events arrive while stopped, and stops the
     * page view.
     */
    public void onStop() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onStop...");
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "rotation: " + rotation);
        if (mSensorManager != null && !wvParams.isTurnOffSensor()) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }

        if (uniWv != null) {
            uniWv.onStop();
        }

    }

    /**
     * False when no page view exists.
     */
    public boolean canGoBack() {
        return uniWv != null && uniWv.canGoBack();
    }

    /**
     * Handles the back key only when the config supports it and the page is neither a survey nor a
     * secure-verify page. With history it goes back (unless a PDF is shown) and hides the PDF
     * layer; without history it closes the window. The page is then told through
     * onClickDeviceBackKey whenever a page view still exists.
     */
    public void onBackPressed() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed...");
        if (uniWv == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed() uniWv is null...");
        }
        if (wvParams == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed() wvParams is null...");
        }
        if (uniWv != null && wvParams != null && !wvParams.isSurvey()
                    && wvParams.isSupportBackKey() && !wvParams.isSecureVerify()) {

                NgWebviewLog.d( "UniSDK NgWebviewProxy2", "uniWv.canGoBack(): " + uniWv.canGoBack());
                NgWebviewLog.d( "UniSDK NgWebviewProxy2", "wvParams.isSurvey(): " + wvParams.isSurvey());
                NgWebviewLog.d( "UniSDK NgWebviewProxy2",
                        "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
                if (uniWv.canGoBack()) {
                    if (uniWv != null && uniWv.canGoBack()) {
                        // While the PDF layer is visible, back only hides it and does not navigate
                        // the page.
                        if (!(wvParams.isHasPdfView() && mPdfViewRoot.getVisibility() == View.VISIBLE)) {
                            uniWv.goBack();
                        }

                    }
                    if (wvParams.isHasPdfView()) {
                        if (uniWv != null) {
                            uniWv.showWebview();
                            mPdfViewRoot.setVisibility(View.GONE);

                        }

                    }
                } else {
                    closeWebview("onBackPressed");
                }

        }

        if (uniWv != null) {
            onClickDeviceBackKeyCallBack();
        }

    }

    /**
     * Releases what openWebView created and resets state for the next open. It unregisters the
     * sensor, releases the keyboard helper, detaches and destroys the page view after loading
     * empty content, destroys the notice dialog, and clears the config, activity and static
     * instance. The page view is torn down only while it is attached.
     */
    public void onDestroy() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onDestroy...");

        if (mSensorManager != null && !wvParams.isTurnOffSensor()) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorManager = null;
        }
        if (mKeyboardUtil2 != null) {
            mKeyboardUtil2.release();
            mKeyboardUtil2 = null;
        }



        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "uniWv: " + uniWv);
        if (uniWv != null && uniWv.isAttachedToWindow()) {
            uniWv.clearHistory();
            ((ViewGroup) uniWv.getParent()).removeView(uniWv);
            // Empty HTML is loaded into the detached view before onDestroy is called on it.
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.onDestroy();
            uniWv = null;
        }

        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }

        // From here on, methods that check mNgWebviewContext or wvParams return early.
        mNgWebviewContext = null;
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        // Draggable flags go back to their start values so that the next open sizes the window
        // from scratch.
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        wvParams = null;
        mProxy = null;
        oldUrl = "";
        shrinkAnimation = null;
        growAnimation = null;




    }

    /**
     * Forwards activity results to the page view, which handles them itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onActivityResult...");
        if (uniWv != null) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Called by page JavaScript as AndroidJSBridge.nativeCall, and from native code for survey
     * messages and jsbridge URLs. "close" closes the window with source "js", "loaded" hides the
     * survey loading view, "log" writes the page's tag and message, and "toast" shows a short
     * message. Every action, known or not, also goes to the independent callback on the UI thread
     * and to the host as OnWebViewNativeCall.
     */
    @JavascriptInterface
    public void nativeCall(final String action, final String data) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "$NGRemoteService.callback.call2, action:"+action+", data:"+data);
        if (action.equals("close")) {
            closeWebview("js");
        } else if (action.equals("loaded")) {
            mNgWebviewContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (qstLoadingView != null) {
                        qstLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }else if (action.equals("log")){
            try {
                // The log data must be JSON with "tag" and "message"; anything else throws a
                // JSONException, which is printed and skipped.
                JSONObject jsonObject=new JSONObject(data);
                NgWebviewLog.i(jsonObject.getString("tag"),jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("toast")){
            if (mNgWebviewContext == null) {
                return;
            }
            try {
                JSONObject jsonObject=new JSONObject(data);
                String message=jsonObject.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(mNgWebviewContext,message,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The independent callback is called on the UI thread, because bridge calls arrive on a
        // background thread.
        mNgWebviewContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NgWebviewLog.i("UniSDK NgWebviewProxy2", "WebViewProxy [CallbackInterface] OnWebViewListener.OnAction, current thread=" + Thread.currentThread().getId());
                if (mWebViewCallbackOfIndependent != null) {
                    mWebViewCallbackOfIndependent.surveyNotifyNative(action, data);
                } else {
                    NgWebviewLog.d( "UniSDK NgWebviewProxy2", "webview_callback surveyNotifyNative is null");
                }
            }
        });

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("methodId","OnWebViewNativeCall");
            jsonObject.put("action",action);
            jsonObject.put("data",data);
            handleExtendFunc(jsonObject.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
        }
    }

    /**
     * Main entry for page messages, passed as JSON with methodId, reqData and identifier. Android
     * calls JavascriptInterface methods off the UI thread, so view work is posted to it. methodId
     * is matched case-insensitively, and replies go back through onJsCallback with the identifier.
     * An unknown methodId is ignored and any exception is logged.
     */
    @JavascriptInterface
    public void postMsgToNative(String msg){
        long receiveTime = System.currentTimeMillis();

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "postMsgToNative, json=" + msg);
        String methodID;
        JSONObject reqData;
        String identifier;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            methodID = jsonObject.optString("methodId");
            reqData = jsonObject.optJSONObject("reqData");
            identifier = jsonObject.optString("identifier");

            // A second parse of the same message: replies echo the request fields with a result
            // added.
            JSONObject respJson = new JSONObject(msg);

            // J2N 耗时统计上报
            WebViewLayeredConfigJsonManager layeredConfig = WebViewLayeredConfigJsonManager.getInstance();
            // When J2N timing is enabled and the page sent _jsSendTime, a delay at or above the
            // threshold is reported as a wv_j2n trace event. Example: sent at 1000 and received at
            // 1250 with a threshold of 200 gives 250 ≥ 200, so it is reported.
            long jsSendTime = jsonObject.optLong("_jsSendTime", 0);
            if (layeredConfig.isJ2nEffectiveEnabled() && jsSendTime > 0) {
                long duration = receiveTime - jsSendTime;
                if (duration >= layeredConfig.getJ2nConfig().getReportThresholdMs()) {
                    if (uniWv != null && uniWv.getEventManager() != null) {
                        WVTraceEventManager eventManager = uniWv.getEventManager();
                        WVTraceEvent event = eventManager.createEvent("wv_j2n");
                        event.put("sendTime", jsSendTime);
                        event.put("receiveTime", receiveTime);
                        event.put("apiName", methodID);
                        eventManager.report(event);
                    }
                }
            }

            // 关闭webview
            if ("closeWebView".equalsIgnoreCase(methodID)) {
                // The close request's reqData becomes callbackData for the channel notice sent
                // during close.
                if (reqData != null) {
                    callbackData = reqData.toString();
                }
                closeWebview("js");
            }
            // 复制到剪贴板
            else if ("copyToPasteboard".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "copyToPasteboard reqData is null");
                    return;
                }

                String copyText = reqData.optString("copyText");
                ClipboardManager cmb = (ClipboardManager) mNgWebviewContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The reply result is "success" when the clipboard holds a clip after setting it.
                cmb.setPrimaryClip(ClipData.newPlainText("UniSDK NgWebviewProxy2", copyText));
                respJson.put("result", cmb.hasPrimaryClip()?"success":"failed");
                onJsCallback(identifier, respJson.toString());
            }
            //打开浏览器
            else if ("openBrowser".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "openBrowser reqData is null");
                    return;
                }

                String url = reqData.optString("webURL");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent openbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The browser intent is started through HookManager.
                HookManager.startActivity(mNgWebviewContext, openbrowser);
            }
            // web下载图片
            else if ("saveWebImage".equalsIgnoreCase(methodID)) {

                // Ignored for independent webviews, with no reply sent.
                if (wvParams.isIndependentWebview()) {
                    return;
                }

                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImage reqData is null");
                    return;
                }

                // Kept in fields so that the permission callback registered in openWebView can
                // finish the save later.
                mImageURL = reqData.optString("imageURL");
                mIdentifier = identifier;

                // Without write permission, the permission module is asked through ModulesManager
                // with extra "webSave", and the answer arrives at the callback registered in
                // openWebView. With permission the image is saved at once.
                if (!PermissionUtil.hasWritePermission(mNgWebviewContext)) {

                    // 获取保存权限
                    LanguageUtil.getPermissionText(mNgWebviewContext,329, wvParams);

                    JSONObject json5 = new JSONObject();
                    try {
                        json5.put("methodId", "requestPermission");
                        json5.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        json5.put("firstText", LanguageUtil.msg);
                        json5.put("retryText", LanguageUtil.msg);
                        json5.put("positiveText", LanguageUtil.sure);
                        json5.put("negativeText", LanguageUtil.cancel);
                        json5.put("refuseTip", LanguageUtil.refuseTip);

                        json5.put("firstTwoBtn", "true");
                        json5.put("shouldRetry", "false");
                        // showDialog carries the shared flag that openWebView switches on when
                        // permission tips are enabled.
                        json5.put("showDialog", LanguageUtil.enablePermissionTip);
                        json5.put("gotoSetting", "true");
                        json5.put("gotoSettingReason", LanguageUtil.settingTip);

                        json5.put("extra", "webSave");
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2","requestPermission save image JSONException: " + e.getMessage());
                    }
                    ModulesManager.getInst().extendFunc("NgWebViewProxy2", "permission", json5.toString());

                } else {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "no need to request storage Permission...");

                    saveWebImg(mIdentifier, mImageURL, true);
                }
            }
            //问卷调查
            else if ("surveyUserAction".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                // Survey messages reuse nativeCall: surveyUserAction passes its action, and
                // surveyState passes its state as the action.
                nativeCall(reqData.optString("action"), reqData.optString("data"));
            } else if ("surveyState".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                nativeCall(reqData.optString("state"), reqData.optString("data"));
            } else if ("ngwebview_notify_native".equalsIgnoreCase(methodID)) {

                // The whole message goes to handleExtendFunc's notify-native branch.
                handleExtendFunc(msg);

            } else if ("debug_js_log".equalsIgnoreCase(methodID)) {

                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "jsLogStr: " + reqData.optString("reqData"));

            } else if ("nativeHttpRequest".equalsIgnoreCase(methodID)) {

                // HTTP requests from the page go to the page view's fallback agent.
                handleNativeHttpRequest(reqData, identifier);

            } else if ("execute_extend_func".equalsIgnoreCase(methodID)) {
                // Extend-function calls are checked against the channel method whitelist on the UI
                // thread. Without a whitelist, for a channel not listed or for a channel with an
                // empty list, the call goes through. A method that is not in the channel's list
                // also goes through; only a listed method is checked by domain, either against the
                // config's URL whitelist (host equal or a subdomain) or against a whitelist file
                // fetched by ChannelWhitelistVerify.
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (reqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                                return;
                            }
                            if (wvParams == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func wvParams is null");
                                return;
                            }

                            String methodId = reqData.optString("methodId");
                            String channel = reqData.optString("channel");
                            reqData.put("callback_id", identifier);

                            if (!TextUtils.isEmpty(wvParams.getChannelMethodIDWhiteList())) {
                                JSONObject json = new JSONObject(wvParams.getChannelMethodIDWhiteList());
                                if (json.has(channel)) {
                                    JSONArray methodIDJsonArray = json.optJSONArray(channel);
                                    if (methodIDJsonArray == null || methodIDJsonArray.length() == 0) {
                                        handleExtendFunc(msg);
                                        return;
                                    }
                                    boolean isFlag = false;
                                    for (int i = 0; i < methodIDJsonArray.length(); i++) {
                                        if (methodId.equals((String) methodIDJsonArray.get(i))) {
                                            isFlag = true;
                                        }
                                    }
                                    if (isFlag) {
                                        // The local domain check runs only when the config has a
                                        // URL whitelist and both the page URL and the methodId are
                                        // present; otherwise the remote file decides.
                                        if (uniWv != null && !TextUtils.isEmpty(wvParams.getRequestUrlWhitelist()) && !TextUtils.isEmpty(uniWv.getUrl()) && !TextUtils.isEmpty(methodId)) {
                                            ArrayList<String> arrayList = ChannelWhitelistVerify.parseWhiteListOfDomain(wvParams.getRequestUrlWhitelist(), channel, methodId);
                                            if (arrayList.size() > 0) {
                                                String host = Uri.parse(uniWv.getUrl()).getHost();
                                                for (String url : arrayList) {
                                                    // Example: with entry d, host d and host x.d pass,
                                                    // but host xd does not, because a subdomain must end
                                                    // with "." plus the entry.
                                                    if (host != null && (host.equals(url) || host.endsWith("." + url))) {
                                                        // Only the first matching entry sends the message;
                                                        // with no match nothing is sent and the page gets no
                                                        // reply.
                                                        handleExtendFunc(msg);
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {

                                            // The whitelist file location is the config's update
                                            // CDN address plus a fixed path, or a fixed default
                                            // chosen by the overseas flag.
                                            String whiteListUrl = null;
                                            String boxgCDNWhiteList = "dm0.webview_whitelist.json";
                                            if (!TextUtils.isEmpty(wvParams.getUpdateCDNUrl())){
                                                whiteListUrl = wvParams.getUpdateCDNUrl() + "/" + "feature2"+"/"+ boxgCDNWhiteList;
                                            }else{
                                                if(wvParams.isOverseas()){
                                                    whiteListUrl = "https://whitelist-overseas.example/" + "feature2"+"/"+ boxgCDNWhiteList;
                                                }else{
                                                    whiteListUrl = "https://whitelist.example/" + "feature2"+"/"+ boxgCDNWhiteList;
                                                }
                                            }
                                            if (uniWv != null) {
                                                ChannelWhitelistVerify.verifyChannelWhitelist(whiteListUrl, channel, methodId, uniWv.getUrl(), new MethodIDWhiteListVerifyCallback() {
                                                    @Override
                                                    public void onVerifySuccess() {
                                                        handleExtendFunc(msg);
                                                    }

                                                    @Override
                                                    public void onVerifyFailed() {
                                                        try {
                                                            // A failed domain check replies with errorCode 40301
                                                            // and its message, while respCode stays 0 and
                                                            // respMsg "success".
                                                            reqData.put("errorCode", 40301);
                                                            reqData.put("errorMsg", "The domain is not in the whitelist");
                                                            reqData.put("respCode", 0);
                                                            reqData.put("respMsg", "success");
                                                            onJsCallback(identifier, reqData.toString());
                                                        } catch (Exception e) {
                                                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "MethodIDWhiteListVerifyCallback onVerifyFailed(): " + e.getMessage());
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        handleExtendFunc(msg);
                                    }
                                } else {
                                    handleExtendFunc(msg);
                                }
                            } else {
                                handleExtendFunc(msg);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func() Exception: " + e.getMessage());
                        }
                    }
                });

            } else if ("navigation_bar_func".equalsIgnoreCase(methodID)) {

                // Lets the page drive the navigation bar: the action string maps to a number, and
                // each case runs on the UI thread. An unknown action maps to -1 and does nothing.
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func reqData is null");
                    return;
                } else if (mNgWebviewContext == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func mGameContext is null");
                    return;
                }

                String actionStr = reqData.optString("action");
                int actionNum = -1;
                switch(actionStr){
                    case "goForward":
                        actionNum = 1;
                        break;
                    case "goBack":
                        actionNum = 0;
                        break;
                    case "close":
                        actionNum = 2;
                        break;
                    case "show":
                        actionNum = 3;
                        break;
                    case "hide":
                        actionNum = 4;
                        break;
                    case "refresh":
                        actionNum = 5;
                        break;
                    case "restore":
                        actionNum = 6;
                        break;
                    case "max":
                        actionNum = 7;
                        break;
                    case "refreshBtnStatus":
                        actionNum = 8;
                        break;
                }

                switch(actionNum) {

                    // 返回上一页
                    case 0:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The gmbridge notice goes out before navigating, even when
                                    // there is no history to go back to.
                                    jsCallbackOfGmbridge("", "gmbridge_back");

                                    if (uniWv != null && uniWv.canGoBack()) {
                                        uniWv.goBack();
                                        refreshNavigationBar();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func goBack Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 跳转下一页
                    case 1:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_forward");

                                    if (uniWv != null && uniWv.canGoForward()) {
                                        uniWv.goForward();
                                        refreshNavigationBar();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func goForward Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 退出浮层
                    case 2:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_close");
                                    closeWebview("js");
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func close Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 显示导航条
                    case 3:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Landscape rotations show the top bar for a draggable window
                                    // that is not real full screen and the right bar otherwise;
                                    // portrait rotations use the bottom bar. The keyboard helper
                                    // is told the page's choice.
                                    isShowNavigationBar = true;

                                    if (mKeyboardUtil2 != null) {
                                        mKeyboardUtil2.setHideNavigationBarByWeb(false);
                                    }

                                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                        if (wvParams!= null && wvParams.isDraggable() && !isRealFullScreen){
                                            showTopNavigationBar();
                                        }else{
                                            showRightNavigationBar();
                                        }
                                    } else {
                                        showBottomNavigationBar();
                                    }
                                    mContentView.invalidate();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func show Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 隐藏导航条
                    case 4:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Hiding is remembered in isShowNavigationBar, so later layout
                                    // changes keep the bars hidden until the page shows them.
                                    isShowNavigationBar = false;

                                    if (mKeyboardUtil2 != null) {
                                        mKeyboardUtil2.setHideNavigationBarByWeb(true);
                                    }

                                    hideNavigationBar();
                                    mContentView.invalidate();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func hide Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 刷新页面
                    case 5:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_refresh");
                                    if (uniWv != null) {
                                        uniWv.reload();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func refresh Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 还原最大化前的大小和位置
                    case 6:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Restore works only in draggable mode, only in a landscape
                                    // rotation, and only after bounds were saved.
                                    if (wvParams != null && !wvParams.isDraggable()){
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "This is not DraggableMode. This function does not support usage.");
                                        return;
                                    }

                                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "The interface cannot be restored in the vertical screen mode.");
                                        return;
                                    }

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "isReadyToRestore: " + isReadyToRestore);
                                    if (isReadyToRestore){
                                            isDraggableFullScreen = false;
                                            updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),
                                                    new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());
                                            updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
                                            showTopNavigationBar();
                                            hideAllBlackBorder();

                                            isReadyToRestore = false;
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                                    }

                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func restore Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 最大化，记录当前大小和位置以便还原
                    case 7:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (wvParams != null && !wvParams.isDraggable()){
                                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "This is not DraggableMode. This function does not support usage.");
                                        return;
                                    }

                                    // The current bounds are saved; 9999x9999 then makes
                                    // updateSizeAndLocation take its full-screen path.
                                    WindowManager.LayoutParams layoutParams =
                                            (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                                    restoreWidth = layoutParams.width;
                                    restoreHeight = layoutParams.height;
                                    restoreX = layoutParams.x;
                                    restoreY = layoutParams.y;

                                    isDraggableFullScreen = true;
                                    isReadyToRestore = true;
                                    updateSizeAndLocation("0,0", "9999,9999");
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func max Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    case 8:
                        // The icons are refreshed 100 ms later on a new main-looper handler.
                        Handler handler2 = new Handler(mNgWebviewContext.getMainLooper());
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshNavigationBar();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func refreshBtnStatus Exception: " + e.getMessage());
                                }
                            }
                        }, 100);
                        break;
                }
            } else if ("gmbridge_show_notice".equalsIgnoreCase(methodID)) {
                // Shows a notice dialog with a downloaded background image after a delay. The
                // default landscape and portrait design sizes are scaled by SizeUtil; size_scale
                // together with adaptive_scale replaces the landscape size, and explicit
                // width_h/height_h or width_v/height_v pairs override each orientation. Glide
                // loads the image, and once it is ready a runnable shows the dialog after delay
                // seconds.
                outJumpDialogJsonStr = msg;
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr: " + outJumpDialogJsonStr);

                            JSONObject showNoticeObject = null;
                            try {
                                showNoticeObject = new JSONObject(outJumpDialogJsonStr);
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice JSONException: " + e.getMessage());
                            }
                            // A message that does not parse is logged and no dialog is shown.
                            if (showNoticeObject == null) return;

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr Obj: " + showNoticeObject);


                            JSONObject showNoticeReqData = showNoticeObject.optJSONObject("reqData");
                            if (showNoticeReqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice showNoticeReqData is null");
                                return;
                            }

                            String imageURL = showNoticeReqData.optString("image_url");
                            outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");
                            outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");

                            int delayTime = showNoticeReqData.optInt("delay", -1); // 延迟秒数，未传时默认5s
                            double widthFactorOfDialog = showNoticeReqData.optDouble("size_scale"); // 未传时为 Double.NaN
                            double heightCoefficientOfDialog = showNoticeReqData.optDouble("adaptive_scale"); // 宽高系数，未传时为 Double.NaN

                            int widthOfLandscape = showNoticeReqData.optInt("width_h"); // 横屏时宽px
                            int heightOfLandscape = showNoticeReqData.optInt("height_h"); // 横屏时高px
                            int widthOfPortrait = showNoticeReqData.optInt("width_v"); // 竖屏时宽px
                            int heightOfPortrait = showNoticeReqData.optInt("height_v"); // 竖屏时高px

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogReqShareData: " + outJumpDialogReqShareData);

                            if (outJumpDialog == null) outJumpDialog = new OutJumpDialog(mNgWebviewContext);

                            isLandscapeDefaultSize = true;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape default size...");
                            outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 768);
                            outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 500);

                            isPortraitDefaultSize = true;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait default size...");
                            outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 556);
                            outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 670);

                            // Example: screen height 1080, size_scale 0.5 and adaptive_scale 1.6
                            // give a landscape height of 540 and a width of 864. Both branches
                            // compute the same values, and the portrait size is not changed here.
                            if ((!Double.isNaN(widthFactorOfDialog)) && (!Double.isNaN(heightCoefficientOfDialog))) { // 都传 一起生效
                                isLandscapeDefaultSize = false;
                                isPortraitDefaultSize = false;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
                                if (mScreenHeight < mScreenWidth) {
                                    outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * widthFactorOfDialog * heightCoefficientOfDialog);
                                    outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * widthFactorOfDialog);
                                } else {
                                    outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * widthFactorOfDialog * heightCoefficientOfDialog);
                                    outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * widthFactorOfDialog);
                                }
                            }

                            // 传0 取默认 | 都传 一起生效
                                if ((widthOfLandscape != 0) && (heightOfLandscape != 0)) {
                                    // A pair counts only when both values are non-zero; a single
                                    // value is ignored and the size from the earlier steps stays.
                                    isLandscapeDefaultSize = false;

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape Specific size...");
                                    outJumpDialog.dialogLandscapeWidth = widthOfLandscape;
                                    outJumpDialog.dialogLandscapeHeight = heightOfLandscape;
                                }
                                if ((widthOfPortrait != 0) && (heightOfPortrait != 0)) {
                                    isPortraitDefaultSize = false;

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait Specific size...");
                                    outJumpDialog.dialogPortraitWidth = widthOfPortrait;
                                    outJumpDialog.dialogPortraitHeight = heightOfPortrait;
                                }

                            if (isLandscapeDefaultSize) {
                                // A default-size dialog gets a close button whose side is the
                                // longer dialog side / 15 and whose margin is that side / 30.
                                // Example: a 1152x750 dialog gives 76 and 38.
                                int dialogCloseButtonWidthAndHeight = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                                int dialogCloseButtonTopAndRightMargin = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(dialogCloseButtonWidthAndHeight, dialogCloseButtonWidthAndHeight, dialogCloseButtonTopAndRightMargin, dialogCloseButtonTopAndRightMargin);
                            } else {
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                            }

                            if (isPortraitDefaultSize) {
                                int dialogCloseButtonWidthAndHeight = Math.max(outJumpDialog.dialogPortraitWidth, outJumpDialog.dialogPortraitHeight) / 15;
                                int dialogCloseButtonTopAndRightMargin = Math.max(outJumpDialog.dialogPortraitWidth, outJumpDialog.dialogPortraitHeight) / 30;
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(dialogCloseButtonWidthAndHeight, dialogCloseButtonWidthAndHeight, dialogCloseButtonTopAndRightMargin, dialogCloseButtonTopAndRightMargin);
                            } else {
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                            }

                            // CurrentScreenStatus is 0 in landscape rotations and 1 in portrait
                            // ones; while rotation is still 999 it is left as it was.
                            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                outJumpDialog.CurrentScreenStatus = 0;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
                            } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                                outJumpDialog.CurrentScreenStatus = 1;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
                            }

                            mCustomTarget = new CustomTarget<Drawable>() {

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                    loadOutJumpDialogRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                outJumpDialog.outJumpDialogBackground = resource;
                                                outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tempReqShareData: " + outJumpDialogReqShareData);
                                                        if (outJumpDialogReqShareData != null) {
                                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialog json2: " + outJumpDialogJsonStr);
                                                            // With share data the original message goes through
                                                            // handleExtendFunc's notice case; otherwise the
                                                            // redirect URL is loaded in the page. Both paths
                                                            // dismiss the dialog.
                                                            handleExtendFunc(outJumpDialogJsonStr);
                                                            outJumpDialog.dismiss();
                                                        } else {
                                                            onLoadNewUrl(outJumpDialogRedirectUrl);
                                                            outJumpDialog.dismiss();
                                                        }
                                                    }
                                                }, new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        if (outJumpDialog != null) {
                                                            outJumpDialog.dismiss();
                                                        }
                                                    }

                                                });

                                            } catch (Exception e) {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice Exception: " + e.getMessage());
                                            }
                                        }
                                    };
                                    if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                                        // With no delay given, the dialog shows after 5 s. If
                                        // closeWebview has already dropped the handler, nothing is
                                        // scheduled.
                                        mainHandler.postDelayed(loadOutJumpDialogRunnable, delayTime != -1? delayTime * 1000L : 5000);
                                    }
                                }

                                @Override
                                public void onLoadCleared( Drawable placeholder) {

                                }
                            };

                            // Glide is bound to the activity, and closeWebview clears the target
                            // through this manager.
                            mGameActivityRequestManager = Glide.with((Activity) mNgWebviewContext);
                            mGameActivityRequestManager
                                    .load(imageURL)
                                    .into(mCustomTarget);
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice Exception: " + e.getMessage());
                        }
                    }
                });

            } else if ("getAllUniSdkChannelVersion".equalsIgnoreCase(methodID)) {
                // Replies with the channel version map from the config. With a non-empty channels
                // array, only string entries that have a non-empty version are kept: channels
                // ["a","b"] with versions {"a":"1"} give {"a":"1"}. Without the host SDK the reply
                // carries errorCode -1.
                JSONArray channels = null;
                if (reqData != null) {
                    channels = reqData.optJSONArray("channels");
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "channels: " + channels);
                }
                if (isHasUnisdk) {
                    JSONObject json1 = new JSONObject(wvParams.getAllUNISDKVersion());
                    if (channels != null && channels.length() != 0) {
                        JSONObject json2 = new JSONObject();
                        for (int i = 0; i < channels.length(); i++) {
                            Object object = channels.get(i);
                            if (object instanceof String) {
                                if (!TextUtils.isEmpty(json1.optString((String) object))) {
                                    json2.put((String) object, json1.optString((String) object));
                                }
                            }
                        }

                        try {
                            respJson.put("result", json2);
                            onJsCallback(identifier, respJson.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                        }
                    } else {
                        try {
                            respJson.put("result", new JSONObject(wvParams.getAllUNISDKVersion()));
                            onJsCallback(identifier, respJson.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                        }
                    }
                } else {
                    try {
                        respJson.put("errorCode", -1);
                        respJson.put("errorMessage", "The product package is not integrated with UNISDK.");
                        onJsCallback(identifier, respJson.toString());
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                    }
                }

            } else if ("NGWebViewUpdateLocation".equalsIgnoreCase(methodID)) {

                // Slides a draggable window to the left or right edge over 300 ms and pins y at
                // 10. The left margin is 100 in rotation 90 with a cutout, the right margin 100 in
                // rotation 270 with a cutout, and both are 50 otherwise. Floating values other
                // than Left and Right do nothing.
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (reqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation reqData is null");
                                return;
                            }
                            if (wvParams == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation wvParams is null");
                                return;
                            }

                            String floating = reqData.optString("floating");
                            if (!wvParams.isDraggable() || TextUtils.isEmpty(floating)) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation no support Non-dragging");
                                return;
                            }

                            int defaultMargin = 50;
                            int margin = 50;
                            // 旋转90度且有挖孔屏时，加大左边距
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                margin = 100;
                            }
                            int marginLeft = margin;
                            int marginRight = defaultMargin;

                            // 旋转270度且有挖孔屏时，加大右边距
                            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                marginLeft = defaultMargin;
                                marginRight = 100;
                            }

                            // 贴边
                            if ("Right".equals(floating)) {

                                // middle to right
                                ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, (mScreenWidth - mUniWvRootViewLayoutParams.width) - marginRight);
                                // Example: 2400 wide, width 792, Right in rotation 270 with a
                                // cutout: x animates to 2400-792-100=1508.
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                        mUniWvRootViewLayoutParams.y = 10;
                                        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView,
                                                mUniWvRootViewLayoutParams);
                                    }
                                });
                                animator.setDuration(300);
                                animator.start();
                            } else if ("Left".equals(floating)) {
                                // middle to left
                                ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, marginLeft);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                        mUniWvRootViewLayoutParams.y = 10;
                                        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView,
                                                mUniWvRootViewLayoutParams);
                                    }
                                });
                                animator.setDuration(300);
                                animator.start();
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation Exception: " + e.getMessage());
                        }

                    }
                });
            } else if ("updateBackKeyStatus".equalsIgnoreCase(methodID)) {

                if (reqData != null) {
                    // Status "1" enables back-key handling in onBackPressed and any other status
                    // disables it; a missing reqData leaves it unchanged.
                    if ("1".equals(reqData.optString("status"))) {
                        wvParams.setSupportBackKey(true);
                    } else {
                        wvParams.setSupportBackKey(false);
                    }
                }
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "postMsgToNative Exception error: " + e.getMessage());
        }

    }

	/**
	 * Handle native HTTP request from H5 by passing it to the WebView's FallbackAgent.
	 */
	private void handleNativeHttpRequest(JSONObject reqData, final String callbackId) {
		if (reqData == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "nativeHttpRequest reqData is null");
			return;
		}

		// Without an agent the page gets an immediate error reply with code -1 and empty body and
		// headers.
		final AbstractWebViewFallbackAgent agent = (uniWv != null) ? uniWv.getFallbackAgent() : null;
		if (agent == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "nativeHttpRequest FallbackAgent is null");
			onJsCallback(callbackId, "{\"code\":-1,\"httpCode\":-1,\"body\":\"\",\"headers\":{},\"errorMessage\":\"Agent not available\"}");
			return;
		}

		// The agent's result is posted to the UI thread before replying and is dropped once the
		// activity is gone.
		agent.handleNativeHttpRequest(reqData, callbackId, new AbstractWebViewFallbackAgent.NativeHttpRequestCallback() {
			@Override
			public void onResult(final String id, final String responseJson) {
				if (mNgWebviewContext != null) {
					mNgWebviewContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onJsCallback(id, responseJson);
						}
					});
				}
			}
		});
	}

	/**
	 * refresh navigationBar status.
	 */
	public void refreshNavigationBar() {
		// Sets the back and forward icons to one drawable when navigation in that direction is
		// possible and another when it is not. With RTL the forward buttons show the back state
		// and the back buttons the forward state. Button references that are missing are looked up
		// in the activity's own view tree.
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "refresh navigationBar status...");

		if (mNgWebviewContext == null) {
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshNavigationBar——mGameContext is null");
			return;
		}
		if (rForward == null) {
			rForward = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "r_forward"));
		}
		if (rBack == null) {
			rBack = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "r_back"));
		}
		if (tForward == null) {
			tForward = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "t_forward"));
		}
		if (tBack == null) {
			tBack = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "t_back"));
		}

		if (uniWv == null) {
			return;
		}

		NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoBack : " + uniWv.canGoBack());
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoForward : " + uniWv.canGoForward());
		// Example: with RTL and back history, both forward buttons get the "can navigate"
		// drawable.
		if (uniWv.canGoBack()) {
			if (wvParams.isEnableRtl()) {
				tForward.setImageResource(R.drawable.ng_wv_p_q_s);
				rForward.setImageResource(R.drawable.ng_wv_p_q_s);
			} else {
				tBack.setImageResource(R.drawable.ng_wv_p_b_s);
				rBack.setImageResource(R.drawable.ng_wv_p_b_s);
			}
		} else {
			if (wvParams.isEnableRtl()) {
				tForward.setImageResource(R.drawable.ng_wv_p_q_d);
				rForward.setImageResource(R.drawable.ng_wv_p_q_d);
			} else {
				tBack.setImageResource(R.drawable.ng_wv_p_b_d);
				rBack.setImageResource(R.drawable.ng_wv_p_b_d);
			}
		}
		if (uniWv.canGoForward()) {
			if (wvParams.isEnableRtl()) {
				tBack.setImageResource(R.drawable.ng_wv_p_b_s);
				rBack.setImageResource(R.drawable.ng_wv_p_b_s);
			} else {
				tForward.setImageResource(R.drawable.ng_wv_p_q_s);
				rForward.setImageResource(R.drawable.ng_wv_p_q_s);
			}
		} else {
			if (wvParams.isEnableRtl()) {
				tBack.setImageResource(R.drawable.ng_wv_p_b_d);
				rBack.setImageResource(R.drawable.ng_wv_p_b_d);
			} else {
				tForward.setImageResource(R.drawable.ng_wv_p_q_d);
				rForward.setImageResource(R.drawable.ng_wv_p_q_d);
			}
		}
	}

	/**
	 * JS callback for gmbridge.
	 */
	public void jsCallbackOfGmbridge(final String reqId, final String funcName) {
		// Calls a global page function by name only when the page defines it, passing reqId
		// escaped for a single-quoted string, and only for gmbridge pages. Example:
		// "gmbridge_back" with an empty id runs typeof gmbridge_back !== 'undefined' &&
		// gmbridge_back('').
		if (uniWv == null || !wvParams.isGmbridge()) {
			return;
		}
		final String jsCode = String.format("javascript:typeof %s !== 'undefined' && %s('%s')", funcName, funcName, escapeJsString(reqId));
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "call js  :  %s", jsCode);
		uniWv.evaluateJavascript(jsCode, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				// Nothing...
			}
		});
	}

	/**
	 * JS callback.
	 */
	public void onJsCallback(final String callbackId, final String EscapeJSString) {
		// Calls the page's native-callback function with the callback id, the payload and the
		// native send time in milliseconds, through UniWebView's two-argument evaluateJavascript.
		// The call is posted to the UI thread and skipped when the window is closed or either
		// string is empty.
		final long nativeSendTime = System.currentTimeMillis();
		if (mNgWebviewContext != null) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (uniWv != null && !TextUtils.isEmpty(EscapeJSString) && !TextUtils.isEmpty(callbackId)) {
						// Escape the callback id and the dynamic payload content for native->H5 callback parameter passing
						// (apostrophe and backslash) to prevent broken execution or injection.
						String escapedCallbackId = escapeJsString(callbackId);
						// Example: payload {"a":"it's"} is passed as {"a":"it\'s"} inside the
						// quotes.
						String safeEscapeJSString = escapeJsString(EscapeJSString);
						uniWv.evaluateJavascript("window.UniSDKNativeCallback",
								"'" + escapedCallbackId + "', '" + safeEscapeJSString + "', " + nativeSendTime);
					}
				}
			});
		}
	}

	/**
	 * Escape a string so it can be embedded inside a single-quoted JS string
	 * without breaking the script.
	 *
	 * Only the characters that affect the parameter boundary of the
	 * evaluateJavascript call (apostrophe + backslash) are escaped here;
	 * things like \n / \r / \t are left untouched to avoid changing the JSON content.
	 *
	 * @param input original string
	 * @return escaped string, or null when the input is null
	 */
	private static String escapeJsString(String input) {
		// Example: a\b'c becomes a\\b\'c. The builder gets 16 spare characters up front for the
		// added escapes.
		if (input == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(input.length() + 16);
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '\\') {
				result.append("\\\\");
			} else if (c == '\'') {
				result.append("\\'");
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Escapes a string for use inside a single-quoted JavaScript string literal.
	 * This escapes backslashes and single quotes.
	 */
	private String escapeJavaScriptString(String input) {
		if (input == null) {
			return null;
		}
		// Backslashes are replaced first, so the backslashes added for quotes are not doubled; the
		// result equals escapeJsString's.
		return input.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * JS callback with both the callback id and the payload escaped.
	 */
	public void onJsCallback2(final String callbackId, final String EscapeJSString) {
		// Same call as onJsCallback, escaped with escapeJavaScriptString.
		final long nativeSendTime = System.currentTimeMillis();
		if (mNgWebviewContext != null) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (uniWv != null && !TextUtils.isEmpty(EscapeJSString) && !TextUtils.isEmpty(callbackId)) {
						// Escape the content before passing to JavaScript
						String safeCallbackId = escapeJavaScriptString(callbackId);
						String safeEscapeJSString = escapeJavaScriptString(EscapeJSString);
						uniWv.evaluateJavascript("window.UniSDKNativeCallback",
								"'" + safeCallbackId + "', '" + safeEscapeJSString + "', " + nativeSendTime);
					}
				}
			});
		}
	}

	/***
	 * Execute JS code using WebView
	 */
	public void onExecuteJsText(final String JSText) {
		// Runs script text on the UI thread and passes the result, which evaluateJavascript
		// delivers as JSON text, to the independent callback. The resize, keyboard and back-key
		// helpers call the page through it.
		NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText JSText: " + JSText);
		if (TextUtils.isEmpty(JSText)) {
			NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText JSText is null");
			return;
		}

		if (mNgWebviewContext == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText mGameContext is null");
			return;
		}

		mNgWebviewContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null == uniWv) {
						NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText uniWv is null");
						return;
					}

					ValueCallback<String> jsCallback = new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText onReceiveValue: " + value);
							try {
								if (null != mWebViewCallbackOfIndependent) {
									mWebViewCallbackOfIndependent.executeJS(value);
								}
							} catch (Exception e) {
								NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText Exception: " + e.getMessage());
							}
						}
					};
					uniWv.evaluateJavascript(JSText, jsCallback);
				} catch (Exception e) {
					NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText Exception: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * URL is used to open a new URL
	 *
	 * @param url: Open URL
	 */
	public void onLoadNewUrl(final String url) {
		// Loads the URL on the UI thread; ignored after a close, when the activity or page view is
		// gone.
		NgWebviewLog.i("UniSDK NgWebviewProxy2", "onLoadNewUrl url: " + url);

		if (null != mNgWebviewContext) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (uniWv != null) {
						uniWv.loadUrl(url);
					}
				}
			});
		}
	}

	/**
	 * Save pictures from web info to photo album
	 *
	 * @param url: image URL or base64 image data
	 */
	private void saveWebImg(final String identifier, final String url, final boolean isHideToolBar) {
		// On a new thread, turns the image into a bitmap (values that are not http or https are
		// decoded as base64; http or https URLs are downloaded) and saves it. With isHideToolBar
		// false nothing happens and no reply is sent. An empty URL still calls saveImageToPhotos
		// with a null bitmap, which then replies "failed".
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isHideToolBar) {
						Bitmap bitmap = null;

						if (!TextUtils.isEmpty(url) && !UriUtil.isHttpOrHttps(url)) {
							bitmap = BitmapUtil.base64ToBitmap(url);
						} else if (!TextUtils.isEmpty(url)) {
							bitmap = BitmapUtil.getRemoteBitmap(url);
						} else {
							NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg url and data is null");
						}
						saveImageToPhotos(mNgWebviewContext, bitmap, identifier);
					}

				} catch (Exception e) {
					NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg Exception: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * SaveImageToPhotos
	 *
	 * @param context:       context
	 * @param mBitmap:       Save Bitmap
	 */
	private void saveImageToPhotos(Context context, Bitmap mBitmap, final String identifier) {
		// Writes the bitmap as JPEG at quality 100 into the app's external "ngwebview" folder,
		// then asks SaveImageUtil to save it into the gallery, and replies "success" or "failed"
		// to the page. The file name is the current time in milliseconds plus ".jpg" for http or
		// https sources, or the format found in the data otherwise (".jpg" when none); the content
		// is JPEG either way.
		File appDir = context.getExternalFilesDir("ngwebview");
		if (!appDir.exists()) {
			boolean ret = appDir.mkdir();
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "appDir.mkdir(): " + ret);
		}
		// fileName
		String fileName = "";
		boolean isSuccess = false;
		final JSONObject resultJson = new JSONObject();
		if (UriUtil.isHttpOrHttps(mImageURL)) {
			fileName = System.currentTimeMillis() + ".jpg";
		} else {
			String ext = UriUtil.extractImageFormat(mImageURL);
			ext = TextUtils.isEmpty(ext) ? ".jpg" : ext;
			fileName = System.currentTimeMillis() + ext;
		}
		// The name always has the timestamp, so the result starts as success and only a write
		// failure turns it false.
		isSuccess = !TextUtils.isEmpty(fileName);
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "saveImageToPhotos() fileName:  " + fileName);
		File file = new File(appDir, fileName);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos Exception: " + e.getMessage());
			isSuccess = false;
		}

		String fileAbsolutePath = file.getPath();
		if (!isSuccess) {
			try {
				resultJson.put("result", "failed");
				onJsCallback(identifier, resultJson.toString());
				return;
			} catch (JSONException e) {
				NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos onJsCallback JSONException: " + e.getMessage());
			}
		}

		// Any non-null result from SaveImageUtil counts as success.
		SaveImageUtil.save(context, "image", fileAbsolutePath,
				"ngwebview", new SaveImageUtil.OnSaveResultListener() {
					@Override
					public void onResult(SaveImageUtil.SaveResult saveResult, String e) {
						try {
							if (saveResult != null) {
								resultJson.put("result", "success");
							} else {
								resultJson.put("result", "failed");
							}
							onJsCallback(identifier, resultJson.toString());
						} catch (Exception ex) {
							NgWebviewLog.e("UniSDK NgWebviewProxy2", "SaveImageUtil.save onResult Exception: " + ex.getMessage());
						}
					}
				});
	}

	/**
	 * Set up the close button of the ngwebview
	 */
	private void initNgwebviewCloseBtn() {
		// A visible button gets the configured size and top-left margins. The click listener
		// closes with source "button" and is set whether or not the button is visible.
		ImageView ngwebview_close = (ImageView) mUniWvRootView.findViewById(
				ResIdReader.getId(mNgWebviewContext, "ngwebview_close"));
		if (wvParams.isCloseButtonVisible()) {
			// 设置关闭按钮位置和尺寸
			FrameLayout.LayoutParams closebtn_layoutParams =
					(FrameLayout.LayoutParams) ngwebview_close.getLayoutParams();
			closebtn_layoutParams.width = wvParams.getCloseBtnWidth();
			closebtn_layoutParams.height = wvParams.getCloseBtnHeight();
			closebtn_layoutParams.setMargins(wvParams.getCloseBtnOriginX(), wvParams.getCloseBtnOriginY(), 0, 0);
			ngwebview_close.setLayoutParams(closebtn_layoutParams);
			ngwebview_close.setVisibility(View.VISIBLE);
		} else {
			ngwebview_close.setVisibility(View.GONE);
		}
		ngwebview_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWebview("button");
			}
		});
	}

    /**
     * Re-lays out a fixed-size window for landscape. A portrait-shaped window (width < height)
     * gets its width and height swapped, and a positioned one its x and y too. A survey without
     * its own position or a window at the default origin is centered, except for independent
     * webviews. Real full-screen windows are left as they are. Example: 600x1000 at (100,200)
     * becomes 1000x600 at (200,100).
     */
    private void handleNoFullScreenRotateOfLandscape() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) return;
        if (((wvParams.isSurvey() && !wvParams.isSetSurveyXY())||(wvParams.getOriginY() == (mScreenHeight / 10)) && (wvParams.getOriginX() == (mScreenWidth / 10)))
                && !wvParams.isIndependentWebview())
        {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            if (mUniWvRootViewLayoutParams.width < mUniWvRootViewLayoutParams.height) {
                int tmpX = mUniWvRootViewLayoutParams.x;
                mUniWvRootViewLayoutParams.x = mUniWvRootViewLayoutParams.y;
                mUniWvRootViewLayoutParams.y = tmpX;
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.TOP | Gravity.START;
        }
        if (mUniWvRootViewLayoutParams.width < mUniWvRootViewLayoutParams.height) {
            int tmp = mUniWvRootViewLayoutParams.width;
            mUniWvRootViewLayoutParams.width = mUniWvRootViewLayoutParams.height;
            mUniWvRootViewLayoutParams.height = tmp;
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape width: " + mUniWvRootViewLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape height: " + mUniWvRootViewLayoutParams.height);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape x: " + mUniWvRootViewLayoutParams.x);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape y: " + mUniWvRootViewLayoutParams.y);

        // When no screen is displayed, add and remove the hidden view instead of updating its layout
        if (isNoDisplayedScreen()) {
            // A window that is not shown is added with the new params while GONE and removed at
            // once, because updateViewLayout requires an attached view.
            mUniWvRootView.setVisibility(View.GONE);
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
            mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
            mUniWvRootView.setVisibility(View.VISIBLE);
        } else {
            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        }

        // The page hears about the new size once the view has been updated.
        if (uniWv != null) {
            uniWv.post(new Runnable() {
                @Override
                public void run() {
                    if (uniWv != null) {
                        ngwebviewResizeEndCallBack();
                    }
                }
            });
        }

    }

    /**
     * Portrait counterpart of the landscape relayout: a landscape-shaped window (width > height)
     * gets its size swapped, and a positioned one its x and y too. Example: 1000x600 at (200,100)
     * becomes 600x1000 at (100,200). Independent webviews are not excluded from centering here.
     */
    private void handleNoFullScreenRotateOfPortrait() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) return;
        if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY())||(wvParams.getOriginY() == (mScreenHeight / 10)) && (wvParams.getOriginX() == (mScreenWidth / 10))) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            if (mUniWvRootViewLayoutParams.width > mUniWvRootViewLayoutParams.height) {
                int tmpX = mUniWvRootViewLayoutParams.x;
                mUniWvRootViewLayoutParams.x = mUniWvRootViewLayoutParams.y;
                mUniWvRootViewLayoutParams.y = tmpX;
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.TOP | Gravity.START;
        }
        if (mUniWvRootViewLayoutParams.width > mUniWvRootViewLayoutParams.height) {
            int tmp = mUniWvRootViewLayoutParams.width;
            mUniWvRootViewLayoutParams.width = mUniWvRootViewLayoutParams.height;
            mUniWvRootViewLayoutParams.height = tmp;
        }



        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait width: " + mUniWvRootViewLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait height: " + mUniWvRootViewLayoutParams.height);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait x: " + mUniWvRootViewLayoutParams.x);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait y: " + mUniWvRootViewLayoutParams.y);

        // When no screen is displayed, add and remove the hidden view instead of updating its layout
        if (isNoDisplayedScreen()) {
            // A window that is not shown is added while GONE with the new params and removed
            // again, instead of using updateViewLayout.
            mUniWvRootView.setVisibility(View.GONE);
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
            mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
            mUniWvRootView.setVisibility(View.VISIBLE);
        } else {
            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        }


        if (uniWv != null) {
            uniWv.post(new Runnable() {
                @Override
                public void run() {
                    if (uniWv != null) {
                        ngwebviewResizeEndCallBack();
                    }
                }
            });
        }

    }

    /**
     * Applies the orientation layout from the screen's shape instead of the sensor rotation. A
     * screen wider than tall runs the landscape steps: fixed-size relayout, top or right bar, and
     * first draggable sizing. Otherwise the portrait steps run: top border, relayout, bottom bar
     * and maximizing a draggable window. This follows the sensor listener branches but skips its
     * rotation-specific view rules.
     */
    private void handleProblemDeviceOrMulator() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleProblemDeviceOrMulator...");
        if (mScreenWidth > mScreenHeight) {
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable()) {
                    if (!wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }
                }
            }
            if (wvParams.isNavigationBarVisible()) {
                if (wvParams.isDraggable() && !isDraggableFullScreen) {
                    showTopNavigationBar();
                } else {
                    showRightNavigationBar();
                }
            }
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable() && !isDraggableFullScreen) {
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    int dragSizeX = 0;
                    int dragSizeY = 0;
                    int dragLocationX=0;
                    int dragLocationY=0;
                    if ((wvParams.getWidth() == 0 && wvParams.getHeight() == 0)) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                        dragSizeX = (int) (mScreenWidth * 0.33);
                        dragSizeY = mScreenHeight - 20;
                        // Same defaults as the sensor path: x 50 for Left or empty, and for Right
                        // the right edge minus the width minus 100 with a cutout or 50 without.
                        // Example: 2400 wide with width 792 and a cutout gives 1508.
                        if (("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && (wvParams.getOriginX() == 0)) {
                            dragLocationX = 50;
                        }
                        else if (("Right".equals(wvParams.getFloating())) && (wvParams.getOriginX() == 0)) {
                            if (wvParams.isHasCutout()) {
                                dragLocationX = mScreenWidth - dragSizeX - 100;
                            } else {
                                dragLocationX = mScreenWidth - dragSizeX - 50;
                            }
                        } else {
                            dragLocationX = wvParams.getOriginX();
                        }
                        dragLocationY=  wvParams.getOriginY() == 0 ? 10 : wvParams.getOriginY();
                    }
                    else{
                        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                    }
                    updateSizeAndLocation(new StringBuffer().append(dragLocationX).append(",").append(dragLocationY).toString(), new StringBuffer().append(dragSizeX).append(",").append(dragSizeY).toString());
                } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                    setDefaultDraggableRestoreSize();
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                }
                isSetFirstLandscapeDragSize = false;
            }
        } else {
            if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                showTopBlackBorder();
            }
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable()) {
                    if (!wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }
                }
            }

            if (wvParams.isNavigationBarVisible()) {
                showBottomNavigationBar();
            }
            // As with the sensor path, a draggable window in portrait is always maximized.
            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                //竖屏的时候进入全屏,设置宽高
                isDraggableFullScreen = true;
                if (!isSetFistPortraitDragSize) {
                    updateSizeAndLocation("0,0", "9999,9999");
                } else {
                    //设置起始状态是全屏的竖屏
                    updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                }
            }
            }
    }

    /**
     * Moves and resizes the window from "x,y" and "w,h" strings. Position (0,0) with a size
     * covering the screen switches to full screen: MATCH_PARENT size, bar and cutout borders for
     * the rotation, and state UPDATE_OF_FULLSCREEN. Any other input sets the exact size, hides the
     * borders and records UPDATE_OF_NO_FULLSCREEN. A string that does not split into two parts
     * keeps the last parsed value, and a non-number throws NumberFormatException to the caller.
     */
    public void updateSizeAndLocation(String location, String size) {

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, location: " + location);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, size: " + size);

        // Returns early only when the window is not shown and either view is gone.
        if (isNoDisplayedScreen() && (mUniWvRootView == null || uniWv == null)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "floatView has been closed or no open...");
            return;
        }

        String[] strTmpLocation = null;
        String[] strTmpSize = null;
        try {
            strTmpLocation = location.split(",");
            strTmpSize = size.split(",");
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "location or size param error, please check format");
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "location or size setting formatting exception: " + e.getMessage());
        }

        if (strTmpLocation != null && strTmpLocation.length == 2) {
            this.updateLocationX = Integer.parseInt(strTmpLocation[0]);
            this.updateLocationY = Integer.parseInt(strTmpLocation[1]);
        }
        if (strTmpSize != null && strTmpSize.length == 2) {
            this.updateSizeWidth = Integer.parseInt(strTmpSize[0]);
            this.updateSizeHeight = Integer.parseInt(strTmpSize[1]);
        }
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootViewLayoutParams.x = this.updateLocationX;
        mUniWvRootViewLayoutParams.y = this.updateLocationY;
        // Explicit coordinates need top-left gravity, so any centering set earlier is replaced.
        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

        NgWebviewLog.i("UniSDK NgWebviewProxy2", "ngwebview x:" + updateLocationX + ", y:" + updateLocationY);

        // Example on 2400x1080: "0,0" with "9999,9999" is full screen, while "0,0" with
        // "2400,1000" is not, because the height is below the screen's.
        if ((this.updateLocationX == 0 && this.updateLocationY == 0)
                && (this.mScreenWidth <= this.updateSizeWidth)
                && (this.mScreenHeight <= this.updateSizeHeight)) {
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(true);
            }
            if (wvParams.isNavigationBarVisible()) {
                // 1 and 3 are the values of Surface.ROTATION_90 and ROTATION_270 (landscape), and
                // 0 and 2 those of ROTATION_0 and ROTATION_180 (portrait).
                if (this.rotation == 3 || this.rotation == 1) {
                    showRightNavigationBar();
                } else {
                    // On problem devices and emulators a wider-than-tall screen counts as
                    // landscape even when the stored rotation says portrait.
                    if (ModelAdapterUtil.isProblemDeviceOrMulator() && this.mScreenWidth > this.mScreenHeight) {
                        showRightNavigationBar();
                    } else {
                        showBottomNavigationBar();
                    }
                }
            } else {
                showBottomNavigationBar();
            }
            mUniWvRootViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mUniWvRootViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // With a cutout and adaptation on, the border matching the rotation is shown outside
            // multi-window mode, and the window may extend into the cutout.
            if (wvParams.isHasCutout()) {
                if (!wvParams.isFullScreenNoAdaptive()) {
                    if (!wvParams.isSurvey()) {
                        if ((this.rotation == 3 || this.rotation == 1)
                                && !isCloseBlackBorderOfMultiWindow
                                && wvParams.isHasCutout()) {
                            showRightBlackBorder();
                        }
                    }
                    if (!wvParams.isSurvey()) {
                        if ((this.rotation == 2 || this.rotation == 0)
                                && !isCloseBlackBorderOfMultiWindow
                                && wvParams.isHasCutout()) {
                            showTopBlackBorder();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                } else {
                    try {
                        Field layoutInDisplayCutoutMode = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        layoutInDisplayCutoutMode.setInt(mUniWvRootViewLayoutParams, 1);
                    } catch(Exception exc) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation Exception: " + exc.getMessage());
                    }
                }
            }
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_FULLSCREEN;
            this.isRealFullScreen = true;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);
            // A window that is not shown gets the full-screen params by a hidden add and remove,
            // without becoming visible.
            if (isNoDisplayedScreen()) {
                mUniWvRootView.setVisibility(View.GONE);
                mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
                mUniWvRootView.setVisibility(View.VISIBLE);
            } else {
                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            }
            if (null != uniWv) {
                uniWv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uniWv) {
                            ngwebviewResizeEndCallBack();
                        }
                    }
                });
            }
            // Immersive flags are applied again after switching to full screen.
            setImmersiveLayout();
        } else {
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(false);
            }
            updateNavigationSizeAndLocation(this.updateSizeWidth, this.updateSizeHeight);
            mUniWvRootViewLayoutParams.width = this.updateSizeWidth;
            mUniWvRootViewLayoutParams.height = this.updateSizeHeight;
            // A window that is not shown is added at 0x0 and removed again; the params then hold
            // the requested size for the next showFloatView.
            if (isNoDisplayedScreen()) {
                mUniWvRootViewLayoutParams.width = 0;
                mUniWvRootViewLayoutParams.height = 0;
                mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mUniWvRootViewLayoutParams.width = this.updateSizeWidth;
                mUniWvRootViewLayoutParams.height = this.updateSizeHeight;
                mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
            } else {
                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            }
            if (null != uniWv) {
                uniWv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uniWv) {
                            ngwebviewResizeEndCallBack();
                        }
                    }
                });
            }
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.x: " + mUniWvRootViewLayoutParams.x);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.y: " + mUniWvRootViewLayoutParams.y);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.width: " + mUniWvRootViewLayoutParams.width);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.height: " + mUniWvRootViewLayoutParams.height);
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN;
            this.isRealFullScreen = false;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);
            // A windowed layout never shows the cutout borders.
            hideAllBlackBorder();
        }
    }

    /**
     * Updates a notice dialog that is showing for the current rotation: status 0 in rotations 1
     * and 3, 1 in rotations 0 and 2. The dialog then updates its close button and window
     * attributes; while rotation is still 999 nothing changes.
     */
    private void updateDialogSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateDialogSize...");
        if (null == outJumpDialog) {
            return;
        }
        if (!outJumpDialog.isShowing()) {
            return;
        }
		
		if (this.rotation == 3 || this.rotation == 1) {
			outJumpDialog.CurrentScreenStatus = 0;
			outJumpDialog.updateDialogCloseButton();
			outJumpDialog.updateDialogWindowAttributes();
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
		} else if (this.rotation == 2 || this.rotation == 0) {
			outJumpDialog.CurrentScreenStatus = 1;
			outJumpDialog.updateDialogCloseButton();
			outJumpDialog.updateDialogWindowAttributes();
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
		}
    }

    /**
     * Sets the restore bounds to their defaults: a third of the screen width, the screen height
     * minus 20, x 50 (100 in rotation 90 with a cutout) and y 20, each replaced by the configured
     * value when non-zero. In landscape rotations the stored screen sizes are swapped first if
     * they are still portrait-shaped, so later code also sees the landscape size. Example:
     * 2400x1080 gives 792x1060 at (50,20).
     */
    private void setDefaultDraggableRestoreSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
        if (wvParams.isDraggable()) {
            int tmpRestoreX = 50;
            if (this.rotation == 1 && wvParams.isHasCutout()) {
                tmpRestoreX = 100;
            }
            if (this.rotation == 3 && wvParams.isHasCutout()) {
                tmpRestoreX = 50;
            }
            if (this.rotation == 1 || this.rotation == 3) {
                if (mScreenWidth < mScreenHeight) {
                    int tmp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tmp;
                }
            }
            if (wvParams.getWidth() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                restoreWidth = (int)(mScreenWidth * 0.33);
            } else {
                restoreWidth = wvParams.getWidth();
            }
            if (wvParams.getHeight() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                restoreHeight = mScreenHeight - 20;
            } else {
                restoreHeight = wvParams.getHeight();
            }
            if (wvParams.getOriginX() == 0) {
                restoreX = tmpRestoreX;
            } else {
                restoreX = wvParams.getOriginX();
            }
            if (wvParams.getOriginY() == 0) {
                restoreY = 20;
            } else {
                restoreY = wvParams.getOriginY();
            }
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
            // Restore now has a target.
            isReadyToRestore = true;
        }
    }

    /**
     * Calls window.webviewKeyboardStateChange with "webviewKeyboardShow" or "webviewKeyboardHide",
     * but only when the page defines it. evaluateJavascript returns the typeof result
     * JSON-encoded, so the check compares against "function" in quotes.
     */
    public void webviewKeyboardStateChangeCallBack(boolean isKeyboardShow) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewKeyboardStateChangeCallBack...");
        if (null != uniWv) {
            uniWv.evaluateJavascript("typeof(window.webviewKeyboardStateChange)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.webviewKeyboardStateChange) " + s);
                    if ("\"function\"".equals(s)) {
                        if (isKeyboardShow) {
                            onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardShow')");
                        } else {
                            onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardHide')");
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls window.ngwebviewResizeEnd with the page view's width and height in pixels, read when
     * the typeof answer arrives (for example ngwebviewResizeEnd(1080, 2160)), but only when the
     * page defines it.
     */
    public void ngwebviewResizeEndCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebviewResizeEndCallBack...");
        if (null != uniWv) {
            uniWv.evaluateJavascript("typeof(window.ngwebviewResizeEnd)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.ngwebviewResizeEnd) " + s);
                    if ("\"function\"".equals(s)) {
                        onExecuteJsText(String.format("window.ngwebviewResizeEnd(%d, %d)", uniWv.getWidth(), uniWv.getHeight()));
                    }
                }
            });
        }
    }

    /**
     * Calls window.onClickDeviceBackKey with true or false for whether the page view can go back,
     * but only when the page defines it; onBackPressed calls this after its own back handling.
     */
    public void onClickDeviceBackKeyCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onClickDeviceBackKeyCallBack...");
        if (null != uniWv) {
            uniWv.evaluateJavascript("typeof(window.onClickDeviceBackKey)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.onClickDeviceBackKey) " + s);
                    if ("\"function\"".equals(s)) {
                        onExecuteJsText("window.onClickDeviceBackKey(" + uniWv.canGoBack() + ");");
                    }
                }
            });
        }
    }
}

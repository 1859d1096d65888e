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
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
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

/**
 * 浮窗中webview的容器类
 */
public class NgWebviewProxy2 {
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
    private String callbackData;

    private ImageView gifImageView;
    private FrameLayout gifLoadingLayout;
    private Runnable loadOutJumpDialogRunnable;
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private RelativeLayout mContentView;
    private CustomTarget<Drawable> mCustomTarget;
    private RequestManager mGameActivityRequestManager;
    private String mIdentifier;
    private String mImageURL;
    public PDFView mPdfView;
    private View mPdfViewRoot;
    private RotateAnimation mRefreshRotateAnimation;
    private RelativeLayout mRightNavigationBar;
    private int mScreenHeight;
    private int mScreenWidth;
    private SensorManager mSensorManager;
    private RelativeLayout mTopNavigationBar;
    private FrameLayout mUniWvContainer;
    private FrameLayout mUniWvRootView;
    private Handler mainHandler;
    private ModulesManager modulesManager;
    private ProgressBar nativeProgressBar;
    OutJumpDialog outJumpDialog;
    private String outJumpDialogJsonStr;
    private String outJumpDialogRedirectUrl;
    private JSONObject outJumpDialogReqShareData;
    private RelativeLayout qstLoadingView;
    private ImageView rBack;
    private ImageView rClose;
    private ImageView rForward;
    private ImageView rRefresh;
    private ImageView rRestore;
    private int rotation;
    private SdkBase sdkBase;
    private ImageView tBack;
    private ImageView tClose;
    private ImageView tDrag;
    private ImageView tForward;
    private ImageView tMaxSize;
    private ImageView tRefresh;

    private WebViewConfig wvParams;  // 前端传来的配置参数
    private String webviewBackgroundAlpha;
    private String webviewBackgroundColor;

    private AtomicLong lastExecutedTime = new AtomicLong(0L);
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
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
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private final String brand = Build.BRAND;
    private boolean isHasUnisdk = true;
    private boolean isFistOpen = true;
    private String oldUrl = "";
    private boolean isReadyToRestore = false;
    public boolean isShowNavigationBar = true;
    private String imagePath = "";
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private int mTargetSdkVersion = 0;
    private boolean isCloseBlackBorderOfMultiWindow = false;

    private static NgWebviewProxy2 mProxy;

    /**
     * Starts as NO_UPDATE.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    // 全屏相关
    private boolean isRealFullScreen = false;

    private int updateLocationX = 0;
    private int updateLocationY = 0;

    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;

    // 拖拽相关
    private boolean isDraggableFullScreen = false;
    private boolean isSetFirstLandscapeDragSize = true; // 标记第一次打开网页横屏拖动的多窗口
    private boolean isSetFistPortraitDragSize = true; // 标记第一次打开网页竖屏拖动的多窗口
    /**
     * A ratio of 1 means the navigation bar keeps its full size.
     */
    double navigationWidthRatio = 1;
    double navigationHeightRatio = 1;

    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

    private UniWebView uniWv;

    private boolean isDisplayedOnGameActivity = true;

    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    private KeyboardUtil2 mKeyboardUtil2;

    private FrameLayout flVideoContainer;
    private View webFullScreenView;

    private WebViewCallbackOfUniSDK mWebViewCallbackOfUniSDK = new WebViewCallbackOfUniSDK() {

        @Override
        public boolean handleOnPageFinished(WebView view, String url) {

            NgWebviewLog.d(TAG, "handleOnPageFinished...");

            refreshNavigationBar();

            // The load-finish notice and the hiding of the loading views run 100 ms later on the
            // main handler. An exception inside that runnable is only logged.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "NGWebViewLoadFinish");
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
            // Returns false for every page, after the navigation bar refresh and the animation
            // cancel have run.
            return false;
        }

        @Override
        public boolean handleOnInterceptUrlOfPDF(String url) {
            // A url with no "/" makes lastIndexOf return -1, so substring throws; the catch below
            // then returns false. Any query string stays in the name, e.g. ".../a/doc.pdf?x=1"
            // gives "<cache>/doc.pdf?x=1".
            try {
                NgWebviewLog.d(TAG, "open pdf with url=" + url);
                // 缓存目录中以url最后一段命名的pdf文件
                final String filePath = mNgWebviewContext.getCacheDir() + url.substring(url.lastIndexOf("/"));
                NgWebviewLog.d(TAG, "filePath = " + filePath);
                // A file already in the cache under this name is shown as is and never downloaded
                // again.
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
                    mPdfViewRoot.bringToFront();
                    mPdfViewRoot.setVisibility(View.VISIBLE);
                    // The close button is raised after the PDF root, so it stays above the PDF.
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "ngwebview_close")).bringToFront();
                    uniWv.setVisibility(View.GONE);
                } else {
                    NgWebviewLog.d(TAG, "filePath no exist");
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "qst_loading_view")).bringToFront();
                    mUniWvContainer.findViewById(ResIdReader.getId(mNgWebviewContext, "qst_loading_view")).setVisibility(View.VISIBLE);
                    // Same target path as filePath, so a finished download is found by the exists
                    // check next time.
                    DownloadUtil.download(url, mNgWebviewContext.getCacheDir() + url.substring(url.lastIndexOf("/")),
                            new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            try {
                                NgWebviewLog.d(TAG, "onDownloadSuccess: " + path);
                                // The download callback may run off the UI thread, so all view
                                // changes are posted to it.
                                mNgWebviewContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The download can finish after these views are
                                            // released; in that case nothing is shown.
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

                        @Override
                        public void onDownloadFailed(String message) {
                            NgWebviewLog.d("MainActivity", "onDownloadFailed: " + message);
                        }
                    });
                }
                // True in both branches, so the url counts as handled even while the download is
                // still running.
                return true;
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "open pdf Exception: " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean handleOnInterceptUrlOfSetWindowSize(String url) {
            // 设置悬浮窗前端窗口宽度与对齐方式，宽度百分比，
            float wRatio = 1;   // 新的窗口宽度占屏幕宽度的比例
            // Both ratios start at 1. If parsing w fails, neither ratio changes and the window
            // keeps the full screen. If only h fails, w is applied and h stays 1.
            float hRatio = 1;
            try {
                String wStr = UriUtil.getQueryParameter(url, "w");
                String hStr = UriUtil.getQueryParameter(url, "h");
                // A missing or empty w or h means ratio 0. That size is zero, with margins of half
                // the screen on each side.
                if (TextUtils.isEmpty(wStr)) wStr = "0";
                if (TextUtils.isEmpty(hStr)) hStr = "0";
                wRatio = Float.parseFloat(wStr);
                hRatio = Float.parseFloat(hStr);
            } catch (Exception e) {
                NgWebviewLog.e(TAG, "csa/set_window_size Exception : " + e.getMessage());
            }
            String align = UriUtil.getQueryParameter(url, "align");
            // Worked example: on a 1920x1080 screen with w=0.5 and h=0.8, w is 960 and h is 864.
            int w = (int) (mScreenWidth * wRatio);
            int h = (int) (mScreenHeight * hRatio);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The window is always centred vertically. In the example, the top and bottom margins
            // are (1080-864)/2 = 108. A ratio above 1 makes these margins negative.
            params.bottomMargin = params.topMargin = (mScreenHeight - h) / 2;
            // Any align other than "left" or "right", including none, centres the window. Centred,
            // the example gets 480 on each side; "left" gets rightMargin 960.
            if ("left".equals(align)) {
                params.leftMargin = 0;
                params.rightMargin = mScreenWidth - w;
            } else if ("right".equals(align)) {
                params.rightMargin = 0;
                params.leftMargin = mScreenWidth - w;
            } else {
                params.leftMargin = params.rightMargin = (mScreenWidth - w) / 2;
            }
            // The size is applied through margins on a MATCH_PARENT frame rather than a fixed
            // width and height.
            mContentView.setLayoutParams(params);
            // Always true, so the url is consumed even when the ratios could not be parsed.
            return true;
        }

        @Override
        public boolean handleOnShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            NgWebviewLog.d(TAG, "handleOnShowCustomView...");
            view.setVisibility(View.VISIBLE);
            // Kept so handleOnHideCustomView can remove the same view from the video container.
            webFullScreenView = view;
            flVideoContainer.setVisibility(View.VISIBLE);
            // The full-screen view fills the whole video container.
            flVideoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return true;
        }

        @Override
        public boolean handleOnHideCustomView() {
            NgWebviewLog.d(TAG, "handleOnHideCustomView...");
            // The content view is made visible again whether or not it was hidden before.
            mContentView.setVisibility(View.VISIBLE);
            // The container is set INVISIBLE rather than GONE after the view is removed.
            flVideoContainer.removeView(webFullScreenView);
            flVideoContainer.setVisibility(View.INVISIBLE);
            return true;
        }
    };

    private KeyboardListener mKeyboardListener = new KeyboardListener() {
        @Override
        public void up() {
            // 这个方法是在键盘触发后执行
            NgWebviewLog.d(TAG, "up()...");
            // Exceptions are caught so a failure in the front-end callback does not escape the
            // keyboard listener.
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
                // The immersive layout is restored before the front end is told that the keyboard
                // closed.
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
}

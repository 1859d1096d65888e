package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.netease.glide.Glide;
import com.netease.glide.RequestManager;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

import java.io.File;
import java.lang.reflect.Field;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private RelativeLayout mContentView;
    private FrameLayout mUniWvContainer, mUniWvRootView;
    private RelativeLayout mTopNavigationBar; // 顶部导航栏
    private RelativeLayout mRightNavigationBar; // 右方导航类
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private WebViewCallback mWebViewCallbackOfIndependent;
    private final String brand = Build.BRAND;
    private Activity mNgWebviewContext;

    private WebViewConfig wvParams;
    private RelativeLayout qstLoadingView;
    private int mScreenWidth, mScreenHeight;
    private SdkBase sdkBase;
    private String webviewBackgroundAlpha;
    private boolean isHasUnisdk = true;
    private ProgressBar nativeProgressBar;
    private ImageView gifImageView;
    private FrameLayout gifLoadingLayout;
    private View mPdfViewRoot;
    private FrameLayout flVideoContainer;
    public PDFView mPdfView;
    private int rotation;
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;
    private RequestManager mGameActivityRequestManager;

    private void handleViewDisplay() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay...");

            mUniWvRootViewLayoutParams = new WindowManager.LayoutParams();
            mUniWvRootView.setPadding(0, 0, 0, 0);
            // Both width and height must be nonzero for a sized window. If either is 0, the
            // default params are kept, which match the parent.
            if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                // The ALWAYS cutout mode exists only from Android R, so Android P and Q fall back
                // to SHORT_EDGES.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wvParams.isHasCutout()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    } else {
                        mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                }

                // The window is centered when a survey has no explicit XY, or when the origin
                // equals one tenth of the screen on both axes, which is treated as the default
                // origin. For example, on a 1920x1080 screen an origin of (192,108) is centered
                // rather than placed. This relies on updateScreenSize having run first.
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
                    // With START|TOP, x and y are offsets from the top-left corner.
                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

                }
                mUniWvRootViewLayoutParams.width = wvParams.getWidth();
                mUniWvRootViewLayoutParams.height = wvParams.getHeight();
            } else {
                if (wvParams.isFullScreenNoAdaptive()) {
                    try {
                        // The field is set by reflection with no SDK check. Below Android P the
                        // field does not exist, so getField throws and the error is logged. The
                        // window is still added, without a cutout mode.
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
            if (wvParams.isFloatView()) {
                // This assignment replaces all flags. NOT_TOUCH_MODAL lets touches outside the
                // window reach the game below. WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE
                // event that the root touch listener uses to drop focus.
                mUniWvRootViewLayoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }

            // The alpha string is a float from 0 to 1, scaled to 0 to 255; for example, "0.5"
            // gives 127. TRANSPARENT is set before parsing, so the window stays translucent even
            // if parsing fails. Backgrounds already changed before a failure keep their new alpha.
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
            mUniWvRootViewLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            // Every params field must be set before this call; later changes need
            // updateViewLayout.
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            if (null != this.mWebViewCallbackOfIndependent) {
                this.mWebViewCallbackOfIndependent.open(wvParams.getUrl(), wvParams.getWebviewCtx());
            }
            JSONObject args = new JSONObject();
            try {
                args.put("methodId", "NGWebViewOpenURL");
                args.put("inputURL", wvParams.getUrl());
                args.put("webviewCtx", wvParams.getWebviewCtx());
                handleExtendFunc(args.toString());

                // The status is set only when UniSDK is present and sdkBase is non-null.
                if (isHasUnisdk && null != sdkBase) {
                    sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
        }
    }

    /**
     * The animations are built only for draggable windows; otherwise both stay null and callers
     * must check them. They scale only horizontally, from 1.0 to 0.8 and back, about the centre.
     * With FillAfter off, the view returns to full size after 100 ms.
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
     * The screen size is read first because handleViewDisplay compares the origin against it. The
     * root view is inflated without a parent, so its window params come only from
     * handleViewDisplay.
     */
    private void initLayout() {
        int sdk_init = Build.VERSION.SDK_INT;
        int targetSdkVersion = mNgWebviewContext.getApplicationInfo().targetSdkVersion;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + sdk_init + ", targetSdkVersion=" + targetSdkVersion);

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
            // The mPdfViewRoot null check keeps the PDF view from being added to the container
            // more than once.
            mPdfViewRoot = LayoutInflater.from(mNgWebviewContext).inflate(ResIdReader.getLayoutId(mNgWebviewContext,"unisdk_webview_pdf"), null);
            mPdfView = mPdfViewRoot.findViewById(ResIdReader.getId(mNgWebviewContext,"pdfView"));
            mUniWvContainer.addView(mPdfViewRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mUniWvRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "v: " + v);
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "event: " + event);
                // ACTION_OUTSIDE arrives only with FLAG_WATCH_OUTSIDE_TOUCH, that is, for float
                // views. Returning false lets the event continue.
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    changeFocus(false);
                }
                return false;
            }
        });
    }


    /**
     * 获取屏幕宽高
     */
    private void updateScreenSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateScreenSize...");
        if (null == mNgWebviewContext) return;
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, so the sizes cover the whole display.
        mNgWebviewContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Rotation 999 keeps the raw metrics. Other rotations order the sides by orientation; for
        // example, 1080x2340 with ROTATION_90 gives 2340x1080. Any other value leaves the previous
        // sizes untouched, which is 0 before the first call.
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
     * Only one loading indicator is shown, in this order of priority: survey view, then GIF, then
     * progress bar.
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
                        JSONObject args = new JSONObject();
                        try {
                            args.put("methodId", "OnWebViewNativeCall");
                            args.put("action", "close");
                            args.put("data", "manual close");
                            handleExtendFunc(args.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
                        }
                        // The close action is reported before the webview is closed.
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
            // The empty listener consumes taps so that they do not reach the web content beneath
            // while loading.
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    return;
                }
            });
            gifImageView = (ImageView) mUniWvRootView.findViewById(R.id.gif_loading);
            // Posted so the sizes are read after layout; before the first layout pass getWidth and
            // getHeight return 0.
            gifImageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int frameLayoutWidth = gifLoadingLayout.getWidth();
                        int frameLayoutHeight = gifLoadingLayout.getHeight();

                        // The default is 30% of each side, and a nonzero loading scale overrides
                        // it. For example, a 1000x600 layout gives 300x180, or 500x300 with a
                        // scale of 0.5. The image follows the layout's aspect ratio, not the
                        // GIF's.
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
            // A custom GIF path is used only for an independent webview. If the file is missing,
            // the image stays hidden and the bundled GIF is not used as a fallback.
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
                // A resource id of 0 or less means the drawable was not found.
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
            int mBGResourceId = ResIdReader.getDrawableId(mNgWebviewContext, "ng_wv_loading_bg");
            if (wvParams.isIndependentWebview()
                    && !TextUtils.isEmpty(wvParams.getLoadingBackgroundPath())) {
                // decodeFile returns null for an unreadable file, which leaves an empty
                // background.
                Bitmap bitmap = BitmapFactory.decodeFile(wvParams.getLoadingBackgroundPath());
                gifLoadingLayout.setBackground(new BitmapDrawable(mNgWebviewContext.getResources(), bitmap));
            } else if (mBGResourceId > 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mBGResourceId: " + mBGResourceId);
                gifLoadingLayout.setBackgroundResource(mBGResourceId);
            } else {
                // The dark system colour is used when neither a file nor a bundled background is
                // available.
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
}

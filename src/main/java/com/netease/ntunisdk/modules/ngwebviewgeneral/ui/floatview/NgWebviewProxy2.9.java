package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private SensorManager mSensorManager;
    private View mPdfViewRoot;
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;
    private KeyboardUtil2 mKeyboardUtil2;
    private int mScreenHeight;
    private int mScreenWidth;
    private FrameLayout mUniWvRootView;
    OutJumpDialog outJumpDialog;
    private UniWebView uniWv;
    private WebViewConfig wvParams;
    private boolean isFistOpen = true;
    private String oldUrl = "";
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;


    private int rotation;

    private static NgWebviewProxy2 mProxy;




    private boolean isRealFullScreen = false,isDraggableFullScreen = false;

    private boolean isSetFirstLandscapeDragSize = true;


    private WebViewCallback mWebViewCallbackOfIndependent;
    private Activity mNgWebviewContext;


    /*保存动画对象*/
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;


    private String webviewBackgroundColor;
    private String webviewBackgroundAlpha;


    private RelativeLayout qstLoadingView;

    private void hideNavigationBar() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "hideNavigationBar...");
        if (mTopNavigationBar != null) {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        if (mRightNavigationBar != null){
            mRightNavigationBar.setVisibility(View.GONE);
        }
    }

    private void showRightBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "showRightBlackBorder...");
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
    }

    private void showTopBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "showTopBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    private void hideAllBlackBorder() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "hideAllBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    private boolean isCloseBlackBorderOfMultiWindow = false;


    public void handleOnBlackBorderOfMultiWindow(boolean value) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "handleOnBlackBorderOfMultiWindow...");
        if (wvParams == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "ngwebview has closed...");
            return;
        }
        // true means entering multi-window, where borders are hidden. false means leaving it,
        // where the border is restored to match the rotation.
        if (!value) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "out MultiWindow...");
            if (wvParams.isHasCutout()) {

                // In landscape (90 or 270) only the right border is shown. In portrait (0 or 180)
                // only the top border is shown. Both need real full screen, a cutout and a
                // non-survey page.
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



    public void setImmersiveLayout() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "setImmersiveLayout...");
        if (mUniWvRootView == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2","setImmersiveLayout mUniWvRootView is null");
            return;
        }

        // Lays the content out under the status and navigation bars and hides both. With the
        // sticky flag, a swipe shows the bars only for a short time.
        mUniWvRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }
    /** 用于恢复设备竖屏或横屏时的宽高值*/
    private int restoreWidth = 0,restoreHeight = 0,restoreX = 0,restoreY = 0;
    private boolean isReadyToRestore = false;

    /**
     * Runs only while wvParams is set. Screen size is refreshed first because the default restore
     * size below is derived from it.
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
                // On problem devices or emulators, a zero in the config means "use the default".
                // Width 0 gives a third of the screen, e.g. 1080 * 0.33 = 356; height 0 gives the
                // screen height minus 20, e.g. 720 gives 700.
                if (wvParams.isDraggable()) {
                    if (wvParams.getWidth() == 0) {
                        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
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

                    // An origin of 0 is treated as unset and replaced by 50 and 20, so an exact
                    // origin of 0 cannot be requested this way.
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


                    // Set before handleProblemDeviceOrMulator is called, so the restore values are
                    // complete when it runs.
                    isReadyToRestore = true;
                }
            }

            handleProblemDeviceOrMulator();
        }


    }




    public void onResume() {
        try {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onResume...");
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "rotation: " + rotation);
            // On the first open the immersive flags are not set here; from then on every resume
            // sets them again.
            if (!isFistOpen) {
                setImmersiveLayout();
            }
            // Registration happens only when mSensorManager was already set and the sensor is not
            // turned off in the config. The service is then fetched again from the activity.
            if (mSensorManager != null && !wvParams.isTurnOffSensor()) {
                mSensorManager = (SensorManager) mNgWebviewContext.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor == null) {
                    NgWebviewLog.e( "UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                    // With no accelerometer the method returns here, before uniWv.onResume below.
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
     * false when no web view exists.
     */
    public boolean canGoBack() {
        return uniWv != null && uniWv.canGoBack();
    }

    public void onBackPressed() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed...");
        if (uniWv == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed() uniWv is null...");
        }
        if (wvParams == null) {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onBackPressed() wvParams is null...");
        }
        // Back navigation is handled only for non-survey pages that support the back key and are
        // not secure verification.
        if (uniWv != null && wvParams != null && !wvParams.isSurvey()
                    && wvParams.isSupportBackKey() && !wvParams.isSecureVerify()) {

                NgWebviewLog.d( "UniSDK NgWebviewProxy2", "uniWv.canGoBack(): " + uniWv.canGoBack());
                NgWebviewLog.d( "UniSDK NgWebviewProxy2", "wvParams.isSurvey(): " + wvParams.isSurvey());
                NgWebviewLog.d( "UniSDK NgWebviewProxy2",
                        "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
                if (uniWv.canGoBack()) {
                    if (uniWv != null && uniWv.canGoBack()) {
                        // While the PDF view is visible, back closes that view instead of going
                        // back in the web history. mPdfViewRoot must be set whenever the config
                        // has a PDF view.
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

        // Runs whether or not the key was handled above, as long as uniWv is still set.
        if (uniWv != null) {
            onClickDeviceBackKeyCallBack();
        }

    }



    public void onDestroy() {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onDestroy...");

        // Reads wvParams before it is cleared further down, so the sensor listener is removed
        // first.
        if (mSensorManager != null && !wvParams.isTurnOffSensor()) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorManager = null;
        }
        if (mKeyboardUtil2 != null) {
            mKeyboardUtil2.release();
            mKeyboardUtil2 = null;
        }



        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "uniWv: " + uniWv);
        // The view is detached from its parent before the blank page load and onDestroy. It is
        // cleared only when it is attached to a window.
        if (uniWv != null && uniWv.isAttachedToWindow()) {
            uniWv.clearHistory();
            ((ViewGroup) uniWv.getParent()).removeView(uniWv);
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.onDestroy();
            uniWv = null;
        }

        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }

        mNgWebviewContext = null;
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        wvParams = null;
        // Clears the static reference, so the next open starts from a new proxy with first-open
        // and drag-size flags reset.
        mProxy = null;
        oldUrl = "";
        shrinkAnimation = null;
        growAnimation = null;




    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d( "UniSDK NgWebviewProxy2", "onActivityResult...");
        if (uniWv != null) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }

    }



    /**
     * JavaScript calls this on a thread other than the UI thread, so view changes are posted with
     * runOnUiThread. action must not be null.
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
                // "log" needs both "tag" and "message" keys. A missing key or bad JSON is only
                // printed, and the call goes on.
                JSONObject jsonObject=new JSONObject(data);
                NgWebviewLog.i(jsonObject.getString("tag"),jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("toast")){
            // The toast is skipped once the activity reference has been cleared by onDestroy.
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

        // Extension listeners get the call as JSON with methodId "OnWebViewNativeCall" plus the
        // raw action and data strings.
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

}

package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;

import java.lang.reflect.Field;

public class NgWebviewProxy2 {
    
    private Activity mNgWebviewContext;
    
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private FrameLayout mUniWvRootView;
    private UniWebView uniWv;
    private KeyboardUtil2 mKeyboardUtil2;
    private WebViewConfig wvParams;
    OutJumpDialog outJumpDialog;
    /**
     * The restore fields below are filled only by setDefaultDraggableRestoreSize, and only in
     * draggable mode.
     */
    private boolean isReadyToRestore = false;    //Whether it is ready to restore
    private int restoreWidth = 0;                //Restore width
    private int restoreHeight = 0;               //Restore height
    private int restoreX = 0;                    //Restore location x
    private int restoreY = 0;                    //Restore location y
    private boolean isCloseBlackBorderOfMultiWindow = false;         //Whether to close the black border of multi-window
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;  //Update state
    private boolean isRealFullScreen = false;    //Whether it is really full screen or not
    private int rotation;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The update fields keep the last values from updateSizeAndLocation, so a malformed later call
     * reuses them.
     */
    private int updateLocationX = 0;             //call updateSizeAndLocation Position x
    private int updateLocationY = 0;             //call updateSizeAndLocation Position y
    private int updateSizeWidth = 0;             //call updateSizeAndLocation Position width
    private int updateSizeHeight = 0;            //call updateSizeAndLocation Position height

    public void updateSizeAndLocation(String location, String size) {

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, location: " + location);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, size: " + size);

        // Returns only when nothing is on screen and a view is missing; if either condition fails,
        // the update carries on.
        if (isNoDisplayedScreen() && (mUniWvRootView == null || uniWv == null)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "floatView has been closed or no open...");
            return;
        }

        String[] strTmpLocation = null;
        String[] strTmpSize = null;
        // A null location or size throws inside split and is only logged. The array then stays
        // null and the previous call's values are reused.
        try {
            strTmpLocation = location.split(",");
            strTmpSize = size.split(",");
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "location or size param error, please check format");
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "location or size setting formatting exception: " + e.getMessage());
        }

        // Only an exact "x,y" pair replaces the stored numbers. For example, "100,200" gives x=100
        // and y=200, while "100" or "1,2,3" keeps the old x and y.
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
        // START|TOP makes x and y offsets from the top-left corner, so "0,0" pins the view to that
        // corner.
        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

        NgWebviewLog.i("UniSDK NgWebviewProxy2", "ngwebview x:" + updateLocationX + ", y:" + updateLocationY);

        // Full screen only when placed at 0,0 and at least as large as the stored screen size. On
        // a 1920x1080 screen, "1920,1080" at "0,0" is full screen, but "1919,1080" or "10,0" stays
        // windowed.
        if ((this.updateLocationX == 0 && this.updateLocationY == 0)
                && (this.mScreenWidth <= this.updateSizeWidth)
                && (this.mScreenHeight <= this.updateSizeHeight)) {
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(true);
            }
            if (wvParams.isNavigationBarVisible()) {
                // Rotation values 1 and 3 are the landscape turns, so the navigation bar goes on
                // the right.
                if (this.rotation == 3 || this.rotation == 1) {
                    showRightNavigationBar();
                } else {
                    // On devices that ModelAdapterUtil flags, an upright rotation with a
                    // wider-than-tall screen is still treated as landscape.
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
                    // layoutInDisplayCutoutMode exists from P, and the ALWAYS mode only from R, so
                    // older P-level builds fall back to SHORT_EDGES.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                } else {
                    // Reflection sets the field without a compile-time reference; any failure is
                    // only logged and the layout goes ahead unchanged.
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
            // While nothing is displayed, the view is added and removed straight away so it ends
            // detached as before. GONE keeps it from flashing on screen in between.
            if (isNoDisplayedScreen()) {
                mUniWvRootView.setVisibility(View.GONE);
                mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
                mUniWvRootView.setVisibility(View.VISIBLE);
            } else {
                mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            }
            if (null != uniWv) {
                // Posted to the view's queue so the page hears about the resize after the new
                // layout params were handed over. uniWv is checked again because it may be cleared
                // before the runnable runs.
                uniWv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uniWv) {
                            ngwebviewResizeEndCallBack();
                        }
                    }
                });
            }
            setImmersiveLayout();
        } else {
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(false);
            }
            updateNavigationSizeAndLocation(this.updateSizeWidth, this.updateSizeHeight);
            mUniWvRootViewLayoutParams.width = this.updateSizeWidth;
            mUniWvRootViewLayoutParams.height = this.updateSizeHeight;
            // While not displayed, the view is attached at 0x0 so it stays invisible. The params
            // are then set back to the requested size and keep it for a later attach.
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
            // Windowed mode never keeps the cutout black borders.
            hideAllBlackBorder();
        }
    }

    /**
     * Does nothing unless the dialog exists and is showing. Status 0 goes with landscape rotations
     * (1, 3) and 1 with upright ones (0, 2).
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
     * Fills the rectangle used to restore a draggable view; a config value of 0 means "use the
     * default". For example, on a 2400x1080 landscape screen the defaults are width 792 (33%),
     * height 1060, x 50 (100 at rotation 1 with a cutout) and y 20. Non-draggable configs leave
     * isReadyToRestore unchanged.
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
            // In landscape the stored screen fields are swapped so width is the long side. This
            // changes mScreenWidth and mScreenHeight for every later caller, including the
            // full-screen test.
            if (this.rotation == 1 || this.rotation == 3) {
                if (mScreenWidth < mScreenHeight) {
                    int tmp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tmp;
                }
            }
            if (wvParams.getWidth() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                // The cast truncates, so 1000 * 0.33 gives 330.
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
            isReadyToRestore = true;
        }
    }

    /**
     * evaluateJavascript reports the typeof result JSON-encoded, so a function arrives as
     * "function" wrapped in quotes. The page hook is called only when the page defines it.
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

    public void ngwebviewResizeEndCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebviewResizeEndCallBack...");
        if (null != uniWv) {
            uniWv.evaluateJavascript("typeof(window.ngwebviewResizeEnd)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.ngwebviewResizeEnd) " + s);
                    if ("\"function\"".equals(s)) {
                        // Sends the web view's current pixel size as read when the probe's result
                        // arrives, not when the resize was requested.
                        onExecuteJsText(String.format("window.ngwebviewResizeEnd(%d, %d)", uniWv.getWidth(), uniWv.getHeight()));
                    }
                }
            });
        }
    }

    public void onClickDeviceBackKeyCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onClickDeviceBackKeyCallBack...");
        if (null != uniWv) {
            uniWv.evaluateJavascript("typeof(window.onClickDeviceBackKey)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.onClickDeviceBackKey) " + s);
                    if ("\"function\"".equals(s)) {
                        // Passes canGoBack as true or false so the page can decide whether to step
                        // back in its history itself.
                        onExecuteJsText("window.onClickDeviceBackKey(" + uniWv.canGoBack() + ");");
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the keyboard moving down or up.
     */
    public interface KeyboardListener {
        void down();
        void up();
    }
}

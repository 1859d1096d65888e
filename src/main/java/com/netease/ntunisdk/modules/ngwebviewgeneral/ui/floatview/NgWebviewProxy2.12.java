package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

/*
 * Lays out and resizes the floating webview when the screen rotates between landscape and
 * portrait, and applies navigation bars and draggable sizes.
 */
public class NgWebviewProxy2 {
    private Activity mNgWebviewContext;
    private WebViewConfig wvParams;
    private FrameLayout mUniWvRootView;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private UniWebView uniWv;

    private boolean isCloseBlackBorderOfMultiWindow = false;
    private boolean isRealFullScreen = false;

    private boolean isDraggableFullScreen = false;
    private boolean isSetFirstLandscapeDragSize = true;
    private boolean isSetFistPortraitDragSize = true;

    private void handleNoFullScreenRotateOfLandscape() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfLandscape...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        // Padding is cleared even in real full screen, because the clear comes before this return.
        // The layout is then left untouched.
        if (isRealFullScreen) return;
        // Reads as (survey without survey XY) or (origin at one tenth of the screen), and only for
        // non-independent webviews. On 1920x1080, origin 192,108 counts as default and is
        // centered.
        if (((wvParams.isSurvey() && !wvParams.isSetSurveyXY())||(wvParams.getOriginY() == (mScreenHeight / 10)) && (wvParams.getOriginX() == (mScreenWidth / 10)))
                && !wvParams.isIndependentWebview())
        {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            // A portrait-shaped window is being turned to landscape, so its x and y are swapped to
            // follow the rotation.
            if (mUniWvRootViewLayoutParams.width < mUniWvRootViewLayoutParams.height) {
                int tmpX = mUniWvRootViewLayoutParams.x;
                mUniWvRootViewLayoutParams.x = mUniWvRootViewLayoutParams.y;
                mUniWvRootViewLayoutParams.y = tmpX;
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.TOP | Gravity.START;
        }
        // Swaps so the longer side becomes the width. For example, 600x1000 becomes 1000x600. A
        // window that is already landscape-shaped is left as is.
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
            mUniWvRootView.setVisibility(View.GONE);
            mNgWebviewContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
            mNgWebviewContext.getWindowManager().removeView(mUniWvRootView);
            mUniWvRootView.setVisibility(View.VISIBLE);
        } else {
            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        }

        if (uniWv != null) {
            // Posted so the resize callback runs after the queued layout change. uniWv is checked
            // again because it may be null by the time the runnable runs.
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



    private void handleNoFullScreenRotateOfPortrait() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleNoFullScreenRotateOfPortrait...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) return;
        // Unlike landscape, this has no independent-webview exclusion, so independent webviews can
        // also be centered here.
        if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY())||(wvParams.getOriginY() == (mScreenHeight / 10)) && (wvParams.getOriginX() == (mScreenWidth / 10))) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
            // A landscape-shaped window is being turned to portrait, so its x and y are swapped to
            // follow the rotation.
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
     * Width greater than height is landscape. A square screen takes the portrait branch.
     */
    private void handleProblemDeviceOrMulator() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleProblemDeviceOrMulator...");
        if (mScreenWidth > mScreenHeight) {
            // Rotation resizing applies only when a width or height was given, adaptation is not
            // closed, and the view is not draggable.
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
            // The first landscape drag size is applied once. The flag is cleared below even when
            // neither branch matches.
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable() && !isDraggableFullScreen) {
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    int dragSizeX = 0;
                    int dragSizeY = 0;
                    int dragLocationX=0;
                    int dragLocationY=0;
                    // Default drag box on 1920x1080 is 633x1060, since 0.33 of the width is
                    // truncated. Left or empty floating with originX 0 gives x 50. Right gives x
                    // 1237, or 1137 with a cutout. y is 10 unless originY is set.
                    if ((wvParams.getWidth() == 0 && wvParams.getHeight() == 0)) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                        dragSizeX = (int) (mScreenWidth * 0.33);
                        dragSizeY = mScreenHeight - 20;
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
                        // The navigation bar is sized only when both dimensions are given. Outside
                        // the default path, location and size both go out as "0,0".
                        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                    }
                    // Location and size are passed as "x,y" and "w,h" strings.
                    updateSizeAndLocation(new StringBuffer().append(dragLocationX).append(",").append(dragLocationY).toString(), new StringBuffer().append(dragSizeX).append(",").append(dragSizeY).toString());
                } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                    setDefaultDraggableRestoreSize();
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                }
                isSetFirstLandscapeDragSize = false;
            }
        } else {
            // The top black border is shown only for real full screen, non-survey views, unless
            // the multi-window border is closed.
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
            // A draggable view in portrait is switched to full screen. Later landscape passes then
            // show the right bar and skip drag sizing.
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

}

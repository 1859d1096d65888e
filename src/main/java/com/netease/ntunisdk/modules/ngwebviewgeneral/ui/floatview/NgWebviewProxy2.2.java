package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;

public class NgWebviewProxy2 {
    /**
     * Holds a Surface.ROTATION_* value, or 999 as checked by the listener; defaults to 0.
     */
    private int rotation;// 当前屏幕方向
    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private KeyboardUtil2 mKeyboardUtil2;// 屏幕方向变化时需要用到
    private UniWebView uniWv;
    private WebViewConfig wvParams;
    private Activity mNgWebviewContext;
    private int mScreenWidth;
    private int mScreenHeight;

    // view
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private RelativeLayout mRightNavigationBar;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    // 是否已经关闭了分屏模式夹心黑边
    private boolean isCloseBlackBorderOfMultiWindow = false;
    /**
     * While NO_UPDATE, isRealFullScreen follows only WebViewConfig.isFullScreen.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    /**
     * 标记是否是真正的全屏模式
     */
    private boolean isRealFullScreen = false;
    /**
     * 标记可拖动模式下是否是全屏模式
     */
    private boolean isDraggableFullScreen = false;
    /**
     * 标记可拖动模式下是否是首次设置横屏小窗尺寸
     */
    private boolean isSetFirstLandscapeDragSize = true;

    /**
     * True until the first handled rotation; see the end of onSensorChanged.
     */
    private boolean isSetFistPortraitDragSize = true;

    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Runs on every sensor event, but acts only when the display rotation differs from the
            // cached field and the device is not flagged by ModelAdapterUtil. The field starts at
            // 0, so events while the display stays at ROTATION_0 do nothing.
            if (rotation != ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() && !ModelAdapterUtil.isProblemDeviceOrMulator()) {// 发生旋转

                // This local shadows the field; the field is reached through
                // NgWebviewProxy2.this.rotation.
                int rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay().getRotation();

                // 分屏独立处理
                if (NgWebviewProxy2.this.rotation == 999) { // 分屏之后的第一次更新
                    // ROTATION_270 and ROTATION_180 pass true to the black-border check;
                    // ROTATION_0 and ROTATION_90 pass false.
                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180) {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mNgWebviewContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mNgWebviewContext, false);
                    }

                    if (isCloseBlackBorderOfMultiWindow) {
                        // The fixed 90 is in pixels, not dp.
                        mBlackBorderRight.setLayoutParams(new RelativeLayout.LayoutParams(90, RelativeLayout.LayoutParams.MATCH_PARENT));
                        mBlackBorderTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 90));
                    }
                    NgWebviewProxy2.this.rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().getRotation();
                } else {
                    NgWebviewProxy2.this.rotation = ((WindowManager) mNgWebviewContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().getRotation();
                    if (uniWv != null) {
                        // Posted so the callback runs after the pending layout pass. uniWv is
                        // checked again inside because it may be cleared before the runnable runs.
                        uniWv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (uniWv != null) {
                                    ngwebviewResizeEndCallBack();
                                }
                            }
                        });
                    }
                    if (wvParams.isDraggable()) {
                        setDefaultDraggableRestoreSize();
                    }
                }

                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + NgWebviewProxy2.this.rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + NgWebviewProxy2.this.isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                // With NO_UPDATE this follows only isFullScreen. Otherwise it needs
                // UPDATE_OF_FULLSCREEN, either full screen or a nonzero width or height, and
                // isFullScreenNoAdaptive false.
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState) ?
                        wvParams.isFullScreen() :
                        ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0)
                                && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);

                // Must run before the branches below, which read mScreenWidth and mScreenHeight.
                updateScreenSize();
                if (NgWebviewProxy2.this.rotation == Surface.ROTATION_270) { // 代表上偏右（当成倒置的屏幕）
                    RelativeLayout.LayoutParams bbRightParams = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    bbRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    // For ALIGN_PARENT rules RelativeLayout only checks for a nonzero subject, so
                    // the view id here acts as true.
                    bbRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(bbRightParams);

                    RelativeLayout.LayoutParams rightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0); // 因为要添加规则，所以首先要清除该规则，否则不会出现新的效果
                    rightNavigationBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(rightNavigationBarParams);

                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    // Here the container sits between the right border and the navigation bar. In
                    // the ROTATION_90 branch the two sides are swapped.
                    containerParams.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    containerParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNgWebviewContext.isInMultiWindowMode()) {
                        // This rule is added here and not cleared in this listener, so it stays
                        // once set in multi-window mode.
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
                        // A draggable window that is not full screen gets its navigation bar on
                        // top instead of on the side.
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

                                // Default drag size example: on a 2000x1000 screen this gives a
                                // 660x980 window.
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);

                                width = (int) (mScreenWidth * 0.33);
                                height = mScreenHeight - 20;
                                // With Left or no floating and originX 0, x is 50. With Right and
                                // originX 0, x is screen width minus window width minus 100 with a
                                // cutout or 50 without; 2000-660-50 gives 1290. Otherwise originX
                                // is used.
                                originX = ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) && wvParams.getOriginX() == 0
                                        ? 50 : (wvParams.getOriginX() == 0 && "Right".equals(wvParams.getFloating())
                                        ? (mScreenWidth - width - (wvParams.isHasCutout() ? 100 : 50)) : wvParams.getOriginX());
                                originY = wvParams.getOriginY() == 0 ? 10 : wvParams.getOriginY();
                            } else {
                                // With a custom size, only the navigation bar is resized, and only
                                // when both sides are nonzero. The locals stay 0, so "0,0" and
                                // "0,0" are passed below.
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }
                            // Both arguments use the "a,b" form: origin as x,y and size as
                            // width,height.
                            updateSizeAndLocation(new StringBuffer().append(originX).append(",").append(originY).toString(),
                                    new StringBuffer().append(width).append(",").append(height).toString());
                        } else if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                            setDefaultDraggableRestoreSize();
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (NgWebviewProxy2.this.rotation == Surface.ROTATION_90) { // 代表上偏左（当成正立的屏幕）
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
                            // The cast requires the root view to have WindowManager.LayoutParams.
                            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                            int originX = 0, originY = 0, width = 0, height = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) { // 0,0
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                width = (int) (mScreenWidth * 0.33);
                                height = mScreenHeight - 20;
                                // This mirrors the ROTATION_270 branch, except the cutout adds 100
                                // to the Left offset. The Right offset always uses 50.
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

                    // In portrait a draggable window is forced to full screen. Setting the flag
                    // also makes later landscape branches treat it as full screen.
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;

                        // The first handled rotation only resizes the navigation bar. Later ones
                        // pass "0,0" and "9999,9999" to updateSizeAndLocation.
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

                // This is cleared after any handled rotation, landscape or split-screen included.
                // A portrait rotation that comes after any earlier one takes the "9999,9999" path.
                isSetFistPortraitDragSize = false;

            }
        }

        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

    };

}

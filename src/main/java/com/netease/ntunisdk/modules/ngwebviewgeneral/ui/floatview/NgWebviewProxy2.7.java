package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;

/**
 * Drives the top navigation bar of a floating webview window: close, restore, maximize, drag,
 * back, forward and refresh. Window moves are made by changing the root view's WindowManager
 * layout params and pushing them back with updateViewLayout.
 */
public class NgWebviewProxy2 {

    private static final String TAG = "UniSDK NgWebviewProxy2";

    /**
     * Margin kept from both the top and the bottom screen edge when a dragged window is clamped
     * back on screen (see finalY).
     */
    private static final int TOP_NAVIGATION_MARGIN = 10;


    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;
    /**
     * The drag handler changes this object's flags, x and y and passes it to updateViewLayout, so
     * it must be the params the root view was added with and must be non-null before the first
     * touch.
     */
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    // =============================== for image view top navigation begin ===============================
    private Activity mNgWebviewContext;
    private WebViewConfig wvParams;
    private int mScreenWidth;
    private int mScreenHeight;

    private ImageView rRestore;
    private ImageView tMaxSize;
    private ImageView tDrag;
    /**
     * Set only by maximize and cleared by restore, so restore does nothing unless maximize came
     * first.
     */
    private boolean isReadyToRestore = false;
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private boolean isDraggableFullScreen = false;
    private RotateAnimation mRefreshRotateAnimation;
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;
    /**
     * Compared with Surface.ROTATION_90 and ROTATION_270 to pick which side gets the wider cutout
     * margin.
     */
    private int rotation;

    // =============================== for image view top navigation end ===============================

    // ============================== for pdf view top navigation begin ===============================
    private View mPdfViewRoot;

    /**
     * The four arguments must be non-null; rRestore, tMaxSize and tDrag are optional and get no
     * listener when null. Dragging also expects shrinkAnimation and growAnimation to be set.
     */
    private void initNavigationItem(ImageView ivClose, ImageView ivBack, ImageView ivForward, ImageView ivRefresh) {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify the page before closing
                jsCallbackOfGmbridge("", "gmbridge_close");
                closeWebview("button");
            }
        });

        if (rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved bounds are used once; the flag is cleared below, so a second tap
                    // does nothing until the window is maximized again.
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
                    // Each tap overwrites the saved bounds with whatever the window has at that
                    // moment.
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
            tDrag.setOnTouchListener(new View.OnTouchListener() {
                // tempX/tempY hold the previous raw position for step-by-step deltas; startX keeps
                // the touch-down position and is used only on release to tell the drag direction.
                private float tempX;
                private float tempY;
                private float startX;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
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
                            // Moves are relative to the previous event in screen coordinates, so
                            // the window follows the finger wherever inside the handle it was
                            // grabbed. Example: raw x 400 then 412 moves the window 12 px right.
                            float moveX = x - tempX;
                            float moveY = y - tempY;
                            tempX = x;
                            tempY = y;
                            float wvX = mUniWvRootViewLayoutParams.x + moveX;
                            float wvY = mUniWvRootViewLayoutParams.y + moveY;
                            // Truncation to int drops fractions on every step, but the delta is
                            // taken from int raw values, so no drift builds up.
                            mUniWvRootViewLayoutParams.x = (int) wvX;
                            mUniWvRootViewLayoutParams.y = (int) wvY;
                            NgWebviewLog.d(TAG, "move X: " + wvX);
                            NgWebviewLog.d(TAG, "move Y: " + wvY);
                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // This takes effect through the updateViewLayout call at the end of
                            // this case, before any snap animation starts.
                            mUniWvRootViewLayoutParams.flags = 262176;
                            tDrag.startAnimation(growAnimation);

                            // keep a wider margin on the side of a display cutout
                            int topPosX = 50;
                            int sidePosX = 50;
                            // With a cutout, ROTATION_90 widens the left margin (topPosX) and
                            // ROTATION_270 the right one (sidePosX), from 50 to 100.
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                topPosX = 100;
                            }
                            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                sidePosX = 100;
                            }
                            if (wvParams.isAdsorbable()) {
                                // snap to the left or right edge of the screen
                                float upActionMoveDeltaX = event.getRawX() - startX;
                                NgWebviewLog.d(TAG, "deltaX: " + upActionMoveDeltaX);
                                // After a rightward drag the window snaps right once its right
                                // edge reaches half the screen. After a leftward drag, or no net
                                // movement, it snaps left while its left edge is in the left half.
                                // Example: screen 1080, width 600, x 200, moved right: 200 + 600
                                // >= 540, so it animates to 1080 - 600 - 50 = 430.
                                if (upActionMoveDeltaX > 0) {
                                    if (mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width >= mScreenWidth / 2) {
                                        ValueAnimator xAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width - sidePosX);
                                        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animator) {
                                                mUniWvRootViewLayoutParams.x = (Integer) animator.getAnimatedValue();
                                                // Every snap frame also pins y to 10, so an
                                                // edge-snapped window ends at the top of the screen.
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

                                    // Clamps x into [topPosX, screenWidth - viewWidth - sidePosX].
                                    // Example: x = -30, screen 1080, view 600: min(-30, 430) =
                                    // -30, then max(50, -30) = 50.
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

                                    // Same clamp for y with TOP_NAVIGATION_MARGIN on both edges.
                                    // Example: y = 1500, screen 1920, view 800: min(1500, 1110) =
                                    // 1110.
                                    int finalY = Math.max(TOP_NAVIGATION_MARGIN, Math.min(mUniWvRootViewLayoutParams.y, mScreenHeight - mUniWvRootView.getHeight() - TOP_NAVIGATION_MARGIN));
                                    // The x and y animators run together and each pushes the
                                    // shared params, so every frame applies the latest value of
                                    // both.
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
                            mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                    }
                    // Returning true for every event, ACTION_DOWN included, is what keeps MOVE and
                    // UP coming to this listener.
                    return true;
                }
            });
        }


        // back button; with RTL layout it goes forward instead
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons need wvParams for the RTL and PDF checks; without it the tap is
                // ignored.
                if (wvParams == null) {
                    NgWebviewLog.d(TAG, "backIv onClick() wvParams is null...");
                    return;
                }
                if (wvParams.isEnableRtl()) {
                    if (uniWv != null && uniWv.canGoForward()) {
                        // While the PDF view is showing, history navigation is skipped, and this
                        // tap only brings the webview back.
                        if (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE) {
                            uniWv.goForward();
                            // The page is told after navigation starts and before the bar is
                            // refreshed.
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
                // Runs whether or not navigation happened, and dereferences mPdfViewRoot, which
                // must be set whenever isHasPdfView() is true.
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
                // The network type is only logged and is read even when the tap is then ignored.
                String networkType = NetWorkUtil.getNetworkType();
                NgWebviewLog.d(TAG, "networkType: " + networkType);
                if (wvParams == null) {
                    NgWebviewLog.d(TAG, "refreshIv onClick() wvParams is null...");
                    return;
                }

                if (uniWv != null && (!wvParams.isHasPdfView() || mPdfViewRoot.getVisibility() != View.VISIBLE)) {

                    // a refresh is already running
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }
                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    // One full turn around the icon's centre per second.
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

                    // The reload starts after the animation, so the icon is already turning while
                    // the page loads.
                    uniWv.reload();
                }
                // As with back and forward, any tap hides the PDF view, even when no reload
                // started.
                if (wvParams.isHasPdfView() && uniWv != null) {
                    // hide the pdf view and show the webview again
                    uniWv.showWebview();
                    mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }
}

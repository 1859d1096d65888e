/*
 * Watches the root view's layout passes to detect the soft keyboard, and tells a listener when it
 * opens or closes. assistActivity creates the helper and registers it. setFullScreenHeight must
 * then give the reference height before any detection happens, and release unregisters the helper.
 * In full-screen mode it also shrinks the root layout to the visible area while the keyboard is
 * up, and restores MATCH_PARENT afterwards.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

/**
 * 监听软键盘弹出与收起：可见区域比屏幕高度少四分之一以上即视为键盘弹出；
 * 全屏时把根布局高度缩到可见区域，收起后恢复
 */
public class KeyboardUtil2 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FrameLayout rootView;
    private final UniWebView webView;
    private final NgWebviewProxy2.KeyboardListener listener;
    private int fullScreenHeight;
    private boolean isFullScreen;
    private boolean isPortrait;
    private boolean isHideNavigationBarByWeb;
    private int blackBorderHeight;
    private WebViewConfig config;
    private boolean isKeyboardUp;

    /**
     * The constructor is private, so instances come only from assistActivity, which also registers
     * them with the view tree.
     */
    private KeyboardUtil2(FrameLayout rootView, UniWebView webView, NgWebviewProxy2.KeyboardListener listener) {
        this.rootView = rootView;
        this.webView = webView;
        this.listener = listener;
    }

    public static KeyboardUtil2 assistActivity(Activity activity, FrameLayout rootView, UniWebView webView,
                                               NgWebviewProxy2.KeyboardListener listener) {
        KeyboardUtil2 util = new KeyboardUtil2(rootView, webView, listener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(util);
        return util;
    }

    @Override
    public void onGlobalLayout() {
        // Until setFullScreenHeight gives a positive height there is nothing to compare against,
        // so every layout pass is ignored.
        if (fullScreenHeight <= 0) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.height();
        // The keyboard counts as up when more than a quarter of the height is hidden. For example,
        // a full height of 2000 and a visible height of 1400 gives 600 > 500, so up; a visible
        // height of 1600 gives 400, so down.
        boolean up = fullScreenHeight - visibleHeight > fullScreenHeight / 4;
        // Layout passes fire often, but only a change of state resizes the view and notifies the
        // listener, so up and down calls alternate.
        if (up == isKeyboardUp) {
            return;
        }
        isKeyboardUp = up;
        if (isFullScreen) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params != null) {
                // Shrinking the root to the visible height keeps the web content above the
                // keyboard; the listener is told only after the new params are set.
                params.height = up ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(params);
            }
        }
        if (up) {
            listener.up();
        } else {
            listener.down();
        }
    }

    public void setFullScreenHeight(int fullScreenHeight) {
        this.fullScreenHeight = fullScreenHeight;
    }

    public void setWebViewConfig(WebViewConfig config) {
        this.config = config;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public void setHideNavigationBarByWeb(boolean hide) {
        isHideNavigationBarByWeb = hide;
    }

    public void setBlackBorderHeight(int height) {
        blackBorderHeight = height;
    }

    /**
     * Call this when the view is torn down, or the listener stays attached to the view tree.
     */
    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}

package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;

/**
 * Floating web view window shown through the WindowManager. This class lays out its top, bottom
 * and right navigation bars and runs the close sequence that notifies listeners and releases
 * resources.
 */
public class NgWebviewProxy2 {
    private Activity mNgWebviewContext;
    // UNI小窗根布局
    private FrameLayout mUniWvRootView;
    private RequestManager mGameActivityRequestManager;
    private Handler mainHandler;
    private Runnable loadOutJumpDialogRunnable;
    // UNI小窗内容容器
    private FrameLayout mUniWvContainer;
    // UNI小窗顶部导航栏
    private RelativeLayout mTopNavigationBar;
    // UNI小窗右侧导航栏
    private RelativeLayout mRightNavigationBar;
    // 网页容器
    private UniWebView uniWv;
    private CustomTarget<Drawable> mCustomTarget;
    private ImageView gifImageView;
    private WebViewConfig wvParams;
    private SdkBase sdkBase;
    private ImageView rRestore;
    // 屏幕宽度
    private int mScreenWidth;
    private WebViewCallback mWebViewCallbackOfIndependent;
    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;
    // 记录上次执行的时间戳
    private AtomicLong lastExecutedTime = new AtomicLong(0);
    // 整体根布局的layoutParams
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    /**
     * Compared against Surface.ROTATION_* when the float state is computed on close.
     */
    private int rotation;
    private ImageView tDrag; // 顶部拖动栏
    // 是否接入了UniSdk
    private boolean isHasUnisdk = true;
    private ImageView tMaxSize; // 顶部全屏按钮
    private boolean isFistOpen = true;
    public boolean isShowNavigationBar = true; // 是否显示顶部、右侧导航栏
    // 可拖拽且小窗占满全屏时，导航栏显示在底部
    private boolean isDraggableFullScreen = false;
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;
    private String callbackData;
    private boolean isDisplayedOnGameActivity = true;

    /**
     * Calls within 1000 ms of the last accepted call are dropped. For example, a call at t=5000 is
     * accepted, one at t=5800 is ignored and one at t=6000 is accepted. The time is recorded
     * before the UI work and its null checks, so a close that later bails out still opens the one
     * second window.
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

                            // Reset so the next open is handled as a first open again.
                            isFistOpen = true;

                            // Read before removeView below, so the float state reflects the
                            // window's last size and position. The cast requires that the root
                            // view was added through the WindowManager.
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
                                    // The "floating" key is only sent when the window is
                                    // draggable. The independent callback below receives "" in the
                                    // other cases.
                                    obj.put("floating", floatState);
                                }
                                handleExtendFunc(obj.toString());

                                if (mWebViewCallbackOfIndependent != null) {
                                    int resultCode = 0;
                                    // Unknown sources map to 1, the same as the close button. A
                                    // null closeSource makes this switch throw. The catch below
                                    // then skips the independent callback and the status update,
                                    // but the later notifications and the teardown still run.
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

                                // NGWEBVIEW_STATUS is set to -1 only when UniSdk is present and
                                // sdkBase is set.
                                if (isHasUnisdk) {
                                    if (sdkBase != null) {
                                        sdkBase.setPropInt("NGWEBVIEW_STATUS", -1);
                                    }
                                }
                            } catch (Exception e1) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e1.getMessage());
                            }

                            // Each notification has its own try block. A failure in one is logged
                            // and does not stop the others or the teardown that follows.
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

                            // Sent only when a callback channel is configured. callbackData is
                            // attached only when it is non-empty.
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


                            // removeView throws for a view that is not attached, so removal
                            // happens only when the root is attached and isNoDisplayedScreen() is
                            // false.
                            if (mNgWebviewContext != null) {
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
                                // Pending image loads are cleared before the manager reference is
                                // dropped, so they do not deliver into the closed window's views.
                                if (mCustomTarget != null) {
                                    mGameActivityRequestManager.clear(mCustomTarget);
                                }
                                if (gifImageView != null) {
                                    mGameActivityRequestManager.clear(gifImageView);
                                }
                                mGameActivityRequestManager = null;
                                mCustomTarget = null;
                            }

                            // The pending runnable is removed only when both the handler and the
                            // runnable exist. Both are then dropped.
                            if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                                mainHandler.removeCallbacks(loadOutJumpDialogRunnable);
                                mainHandler = null;
                                loadOutJumpDialogRunnable = null;
                            }
                            // The proxy callback fires once and is then nulled, so a later close
                            // cannot repeat it.
                            if (mNgwebviewProxy2Callback != null) {
                                mNgwebviewProxy2Callback.close();
                                mNgwebviewProxy2Callback = null;
                            }
                            // Runs last, after every listener has been notified.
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
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");
        if (tMaxSize != null) {
            // 处理全屏图标
            if (wvParams.isShowFullScreenBtn()) {
                tMaxSize.setVisibility(VISIBLE);
            }
        }

        if (tDrag != null) {
            // Running animations are cancelled before the drag bar is shown again, so a shrink or
            // grow in progress does not override the restored state.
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
        // Both alignment rules are set so the bar never stays pinned to the bottom from an earlier
        // bottom layout.
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.FALSE);
        mTopNavigationBar.setLayoutParams(topLayoutParams);

        // 2.设置内容容器
        ViewGroup.LayoutParams contentLayoutParams = mUniWvContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.BELOW, R.id.top_navigation_bar);
        ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ABOVE, RelativeLayout.FALSE);
        // 多窗口模式下内容容器贴齐父容器底部
        if (Build.VERSION.SDK_INT >= 24 && mNgWebviewContext.isInMultiWindowMode()) {
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        mUniWvContainer.setLayoutParams(contentLayoutParams);
        // The bar is visible only when the config allows it and isShowNavigationBar is true. Both
        // must hold.
        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(GONE);
        }
        // 3.设置右侧导航栏
        mRightNavigationBar.setVisibility(GONE);
    }

    /**
     * Moves the bar to the bottom only when the window is draggable and fills the screen.
     * Otherwise only the button visibilities change.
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
            // Mirror of showTopNavigationBar. The bar is aligned to the parent bottom, and the
            // content is placed between black_border_top and the bar.
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.FALSE);
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(topLayoutParams);

            // 2. 设置内容容器
            ViewGroup.LayoutParams contentLayoutParams = mUniWvContainer.getLayoutParams();
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.BELOW, R.id.black_border_top);
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ABOVE, R.id.top_navigation_bar);
            // 多窗口模式下内容容器贴齐父容器底部
            if (Build.VERSION.SDK_INT >= 24 && mNgWebviewContext.isInMultiWindowMode()) {
                ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            mUniWvContainer.setLayoutParams(contentLayoutParams);
        }

        // 设置按钮栏的显隐状况
        if (tMaxSize != null) {
            // The full-screen button and the drag bar are hidden in the bottom layout.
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
     * Right-bar mode hides the top bar and the drag bar. The restore button is shown only when the
     * window is draggable and the full-screen button is enabled. It is never hidden here.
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

        // Shown under the same two conditions that govern the top bar in the other layouts.
        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            // 1.设置右侧导航栏
            mRightNavigationBar.setVisibility(VISIBLE);
        } else {
            mRightNavigationBar.setVisibility(GONE);
        }


        // 2.设置顶部导航栏
        mTopNavigationBar.setVisibility(GONE);
    }

}

package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

public class NgWebviewProxy2 {

    private ImageView rBack, rForward,  rRefresh, rClose, rRestore;
    private ImageView  tBack, tForward,  tRefresh, tClose, tMaxSize, tDrag;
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
     * The ratios persist between calls to updateNavigationSizeAndLocation and start at 1, meaning
     * unscaled.
     */
    double navigationWidthRatio = 1;
    double navigationHeightRatio = 1;

    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private KeyboardUtil2 mKeyboardUtil2;

    private int mScreenWidth, mScreenHeight;

    private FrameLayout mUniWvRootView;
    private boolean isDraggableFullScreen = false;

    private WebViewConfig wvParams;
    private int rotation;
    private Activity mNgWebviewContext;

    /**
     * Recomputes the margins and sizes of both navigation bars and the drag handle's touch area
     * for the current screen size and rotation. Passing 0 for both arguments keeps the ratios set
     * by earlier calls.
     */
    private void updateNavigationSizeAndLocation(int navWidth, int navHeight) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation width: "+navWidth);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation height: "+navHeight);

        // Each cast assumes the view's parent is a RelativeLayout; any other parent type throws
        // ClassCastException here.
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

        // The width ratio is scaled in place, so its value carries over from earlier calls; the
        // 0.33 factor only survives when navWidth and navHeight are both 0, since the block below
        // then overwrites both ratios.
        if (wvParams.isDraggable()) {
            navigationWidthRatio *= 0.33;
            navigationHeightRatio = 1.0;
        }

        // A nonzero size on either axis replaces both ratios, so the other axis may get 0.
        // Example: navWidth 540 on a 1080 px wide screen gives 0.5, and the right bar becomes
        // dpToPx(22), because 45 * 0.5 = 22.5 truncates to 22.
        if (navWidth != 0 || navHeight != 0) {
            navigationWidthRatio = (double) navWidth / mScreenWidth;
            navigationHeightRatio = (double) navHeight / mScreenHeight;
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationWidthRatio));
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationWidthRatio: " + navigationWidthRatio);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationHeightRatio: " + navigationHeightRatio);
        // Full-screen float, meaning not draggable full screen and a config size of 0 x 0: sizes
        // come from the screen dimensions through SizeUtil rather than from dp times the ratios.
        if (!isDraggableFullScreen && wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
            //全屏浮窗
            mTopNavigationBarParams.height = (int) SizeUtil.getHeightPxOfG10(mScreenHeight, 89);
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
                            // A parent holds one TouchDelegate, so each call replaces the one set
                            // before.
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
            // Other modes use dp values scaled by the ratios. Example: with a height ratio of 0.5,
            // the top bar is dpToPx(22).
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

        // These log the dp formulas, not the stored params. In the full-screen branch, the top bar
        // height actually set comes from the screen-based helper instead.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mTopNavigationBarParams.height "+SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationHeightRatio)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mRightNavigationBarParams.width "+SizeUtil.dpToPx(mNgWebviewContext, (int) (45 * navigationWidthRatio)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.width "+tDragLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.height "+tDragLayoutParams.height);

        // Option 1 puts the bottom margin on back, forward and refresh and the top margin on close
        // and restore. Any other value swaps the sides. Every gap is 20 dp scaled by the height
        // ratio.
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

        // Portrait rotations apply only the right bar and its buttons, and landscape applies only
        // the top bar. With the bar hidden, nothing is applied. The params above are the views'
        // own objects, edited in place, and setLayoutParams here makes the change take effect.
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
        mBlackBorderRight = mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext,"black_border_right"));
        mBlackBorderTop = mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext,"black_border_top"));

        int cutoutSize = 0;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutWidth(): " + wvParams.getCutoutWidth());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutHeight(): " + wvParams.getCutoutHeight());
        // The smaller cutout side is taken as the border thickness. Example: an 80 x 120 cutout
        // gives 80.
        cutoutSize = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());

        // A device that reports a cutout with size 0 falls back to 90, and the keyboard tool and
        // both borders get that same value, so they stay in step.
        boolean isUseDefaultSize = (cutoutSize == 0 && wvParams.isHasCutout());

        //设置自定义黑边颜色
        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            // Color.parseColor throws on an unrecognised string. The failure is logged, and both
            // borders keep whatever background they had.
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
            mKeyboardUtil2.setBlackBorderHeight(isUseDefaultSize ? 90 : cutoutSize);
        }
        //有刘海但刘海尺寸为0时，使用默认值(90)
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(isUseDefaultSize ? 90 : cutoutSize, ViewGroup.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isUseDefaultSize ? 90 : cutoutSize);
        mBlackBorderTop.setLayoutParams(paramsTop);
    }

}

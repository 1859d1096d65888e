/*
 * Resizes the activity's content view when the soft keyboard covers it in full screen.
 * assistActivity attaches a global layout listener to android.R.id.content. On each layout pass,
 * the helper compares the visible window height with the root view height and sets the content
 * height either to the visible height or back to match parent. The listener stays attached until
 * release removes it.
 */
package com.netease.ntunisdk.paylib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面中软键盘弹出时 adjustResize 不生效：监听布局变化，把内容区高度缩到可见区域，
 * 使网页输入框不被键盘遮挡
 */
public class WebSoftInputHelper {
    private final View contentChild;
    private final ViewGroup.LayoutParams layoutParams;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Last visible height acted on; it starts at 0, so the first positive measurement always
     * triggers a resize.
     */
    private int usableHeightPrevious;

    private WebSoftInputHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentChild = content;
        // These LayoutParams are changed in place and take effect through requestLayout.
        layoutParams = content.getLayoutParams();
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeIfNeeded();
            }
        };
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static WebSoftInputHelper assistActivity(Activity activity) {
        return new WebSoftInputHelper(activity);
    }

    private void resizeIfNeeded() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        // Skipping an unchanged height prevents a layout loop, because the requestLayout below
        // fires this listener again.
        if (usableHeight <= 0 || usableHeight == usableHeightPrevious) {
            return;
        }
        // Example: with a root of 2000 and a visible height of 1400, 600 > 500, so the content
        // shrinks to 1400; with 1900 visible, 100 is not over 500, so it returns to match parent.
        int fullHeight = contentChild.getRootView().getHeight();
        // 可见高度比整屏少四分之一以上视为键盘弹出
        if (fullHeight - usableHeight > fullHeight / 4) {
            layoutParams.height = usableHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentChild.requestLayout();
        // Stored after the change so the layout pass it triggers sees the same height and returns
        // early.
        usableHeightPrevious = usableHeight;
    }

    public void release() {
        contentChild.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}

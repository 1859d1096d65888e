/*
 * Shows an image dialog: tapping the whole image confirms and the close button cancels. Callers
 * set the image, the orientation flag, and separate landscape and portrait sizes for the window
 * and the close button. showOfConfirmAndCancelDialog applies the set that matches
 * CurrentScreenStatus after showing. The two update methods can be called again when the
 * orientation changes.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;

/**
 * 外跳公告弹窗：整张公告图点击即确认（跳转），右上角按钮取消；横竖屏各有尺寸
 */
public class OutJumpDialog extends Dialog {
    /**
     * Unset window sizes stay 0 and are applied as such.
     */
    public int dialogLandscapeWidth;
    public int dialogLandscapeHeight;
    public int dialogPortraitWidth;
    public int dialogPortraitHeight;
    /** 0 横屏，1 竖屏 */
    public int CurrentScreenStatus;
    public Drawable outJumpDialogBackground;

    /**
     * Each array holds width, height, top margin and right margin in that order, as filled by set,
     * and holds zeros until its setter is called.
     */
    private final int[] closeLandscape = new int[4];
    private final int[] closePortrait = new int[4];
    private ImageView imageView;
    private ImageView closeButton;

    public OutJumpDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ng_wv_out_jump_dialog);
        imageView = findViewById(R.id.out_jump_image);
        closeButton = findViewById(R.id.out_jump_close);
        if (getWindow() != null) {
            // A transparent window background leaves only the image and the button visible,
            // without the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 关闭按钮宽、高、上边距、右边距 */
    public void setDialogCloseButtonLocationAndSizeOfLandscape(int width, int height, int top, int right) {
        set(closeLandscape, width, height, top, right);
    }

    public void setDialogCloseButtonLocationAndSizeOfPortrait(int width, int height, int top, int right) {
        set(closePortrait, width, height, top, right);
    }

    public void showOfConfirmAndCancelDialog(View.OnClickListener confirm, View.OnClickListener cancel) {
        imageView.setImageDrawable(outJumpDialogBackground);
        imageView.setOnClickListener(confirm);
        closeButton.setOnClickListener(cancel);
        show();
        // Sizes are applied after show, using the orientation flag as it stands at that moment.
        updateDialogCloseButton();
        updateDialogWindowAttributes();
    }

    public void updateDialogCloseButton() {
        // Any value other than 0 selects portrait, e.g. 1 and 2 both use closePortrait.
        int[] values = CurrentScreenStatus == 0 ? closeLandscape : closePortrait;
        // The cast requires the close button's parent in the layout to be a FrameLayout; other
        // parent params would throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = values[0];
        params.height = values[1];
        params.topMargin = values[2];
        params.rightMargin = values[3];
        closeButton.setLayoutParams(params);
    }

    public void updateDialogWindowAttributes() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Same rule as the close button: 0 means landscape and anything else means portrait.
        attributes.width = CurrentScreenStatus == 0 ? dialogLandscapeWidth : dialogPortraitWidth;
        attributes.height = CurrentScreenStatus == 0 ? dialogLandscapeHeight : dialogPortraitHeight;
        window.setAttributes(attributes);
    }

    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
        // Drops the drawable so the dialog no longer holds the image.
        outJumpDialogBackground = null;
    }

    private static void set(int[] target, int width, int height, int top, int right) {
        target[0] = width;
        target[1] = height;
        target[2] = top;
        target[3] = right;
    }
}

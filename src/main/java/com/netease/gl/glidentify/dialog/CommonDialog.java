/*
 * Wraps a fixed layout in a Dialog with no title bar and offers setters that fill in its parts and
 * make them visible. BaseActivity's forbidden notice uses it, setting a title, a message and a
 * right button.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/** A title, a message and up to two buttons; a part left unset stays hidden. */
public class CommonDialog extends Dialog {

    private final TextView titleTv;
    private final TextView contentTv;
    private final TextView leftTv;
    private final TextView rightTv;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature has to be requested before
        // content is added or Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gl_identify_common);
        // The views are looked up once here. Each setter below depends on these ids existing in
        // the layout.
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        leftTv = findViewById(R.id.tv_left);
        rightTv = findViewById(R.id.tv_right);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other setters, this one does not change visibility. The message view keeps
     * whatever visibility the layout gives it.
     */
    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setLeftAction(String text, View.OnClickListener listener) {
        leftTv.setText(text);
        leftTv.setOnClickListener(listener);
        leftTv.setVisibility(View.VISIBLE);
    }

    public void setRightAction(String text, View.OnClickListener listener) {
        rightTv.setText(text);
        rightTv.setOnClickListener(listener);
        rightTv.setVisibility(View.VISIBLE);
    }
}

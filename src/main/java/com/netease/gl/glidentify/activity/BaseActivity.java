package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.view.View;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.dialog.CommonDialog;

public class BaseActivity extends Activity {

    /** Returned after the forbidden dialog (server code 804) is confirmed. */
    public static final int RESULT_FORBIDDEN = 12;

    /** Tells that the account may not be checked again now; confirming closes the screen. */
    protected void showForbiddenDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.gl_identify_forbidden_title));
        dialog.setContent(getString(R.string.gl_identify_forbidden_content));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightAction(getString(R.string.serviceshortvideo_loop_upload_activity_determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_FORBIDDEN);
                finish();
            }
        });
        dialog.show();
    }
}

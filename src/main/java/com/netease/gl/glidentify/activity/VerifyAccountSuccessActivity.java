/*
 * Reports a confirmed identity. startForResult packs the adult flag and the message, and onCreate
 * reads them back, showing the message and copying the flag into the result before the user does
 * anything.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * Shows that the identity was confirmed, with the server's message. Leaving it by the button or by
 * back returns RESULT_OK with the adult flag.
 */
public class VerifyAccountSuccessActivity extends BaseActivity {

    public static final String EXTRA_ADULT = "adult";
    public static final String EXTRA_MSG = "msg";

    public static void startForResult(Activity activity, boolean adult, String msg, int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountSuccessActivity.class);
        intent.putExtra(EXTRA_ADULT, adult);
        intent.putExtra(EXTRA_MSG, msg);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_verify_success);
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra(EXTRA_MSG));
        // A missing adult extra becomes false. Setting the result here, not in the click handler,
        // means the button only has to finish.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADULT, getIntent().getBooleanExtra(EXTRA_ADULT, false)));
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Reports a failed identity match. startForResult packs the message, error code and optional
 * action into the intent, and onCreate reads them back to fill the layout. The result is set as
 * soon as the screen is built, before any button is touched, and IdentifyActivity turns it into
 * CODE_SUCCESS with a false flag.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * Shows why the identity was not confirmed. The action button, shown when enabled and named,
 * opens the action url; leaving returns RESULT_NOT_VERIFIED with the error code.
 */
public class VerifyAccountRetryActivity extends BaseActivity {

    /**
     * Differs from RESULT_OK and from BaseActivity.RESULT_FORBIDDEN (12), so
     * IdentifyActivity.onActivityResult can tell these outcomes apart.
     */
    public static final int RESULT_NOT_VERIFIED = 11;

    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ACTION_CONTENT = "actionContent";
    public static final String EXTRA_ACTION_URL = "actionUrl";
    public static final String EXTRA_ACTION_ENABLE = "actionEnable";

    /**
     * The extra keys must match the ones onCreate reads. When actionEnable is false the action
     * button is hidden, whatever actionContent holds.
     */
    public static void startForResult(Activity activity, String msg, int errCode, String actionContent, String actionUrl, boolean actionEnable, int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountRetryActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ACTION_CONTENT, actionContent);
        intent.putExtra(EXTRA_ACTION_URL, actionUrl);
        intent.putExtra(EXTRA_ACTION_ENABLE, actionEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_verify_retry);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_msg)).setText(intent.getStringExtra(EXTRA_MSG));
        // Set here rather than in the close handler, so backing out returns it too. A missing
        // error code is sent on as 0.
        setResult(RESULT_NOT_VERIFIED, new Intent().putExtra(EXTRA_ERR_CODE, intent.getIntExtra(EXTRA_ERR_CODE, 0)));
        TextView action = findViewById(R.id.tv_action);
        String actionContent = intent.getStringExtra(EXTRA_ACTION_CONTENT);
        // Both conditions are needed. If the action is enabled but has an empty name, or has a
        // name but is disabled, the button stays hidden.
        if (intent.getBooleanExtra(EXTRA_ACTION_ENABLE, false) && !TextUtils.isEmpty(actionContent)) {
            action.setText(actionContent);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url is read only when the button is tapped. An empty or absent url makes
                    // the tap do nothing.
                    String url = intent.getStringExtra(EXTRA_ACTION_URL);
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
        } else {
            action.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

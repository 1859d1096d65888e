/*
 * Runs an Alipay account-authorization flow and returns its outcome to the caller as credentials.
 * onCreate first checks for a configured app id and for Alipay SDK support, and only then does
 * startAuth launch OpenAuthTask with a deep-link scheme and move the state to APPLY_AUTH. The auth
 * callback and a focus-driven timeout race to finish. Whichever runs first sets AUTH_DONE, so only
 * one result reaches intentData. When the window regains focus while auth is still pending, a 2000
 * ms timer reports failure unless the callback arrives first, and losing focus cancels that timer.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.FeatureSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.deeplink.DeepLinkHelper;
import com.netease.mpay.intent.CredentialsFailure;
import com.netease.mpay.intent.CredentialsIntentData;
import com.netease.mpay.intent.CredentialsSuccess;
import com.netease.mpay.login.activity.LoginBasePage;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlipayVerifyActivity extends LoginBasePage {
    /**
     * LOADING is set in onCreate, APPLY_AUTH once the task is launched, and AUTH_DONE once a
     * result has been returned; the state never moves back.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private String authAppId = "";
    private AuthState authState;
    private OpenAuthTask.Callback authCallback;
    private Timer checkTimer;

    public AlipayVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Created lazily and cached, so repeated startAuth calls reuse one callback instance.
     */
    private OpenAuthTask.Callback getAuthCallback() {
        if (authCallback == null) {
            authCallback = new OpenAuthTask.Callback() {
                @Override
                public void onResult(int code, String msg, Bundle bundle) {
                    // Drops a callback that arrives after the timeout has already returned
                    // failure, and drops any second callback.
                    if (AuthState.AUTH_DONE == authState) {
                        return;
                    }
                    authState = AuthState.AUTH_DONE;
                    Logger2.debug("AlipayVerifyActivity: " + String.format("结果码: %s\n结果信息: %s\n结果数据: %s", code, msg, bundleToString(bundle)));
                    // Success needs code 9000 plus a non-empty auth_code in the bundle; every
                    // other outcome returns CredentialsFailure.
                    if (code != 9000) {
                        intentData.returnResult(activity, new CredentialsFailure());
                    } else {
                        if (bundle == null) {
                            intentData.returnResult(activity, new CredentialsFailure());
                            return;
                        }
                        String authCode = bundle.getString("auth_code");
                        if (TextUtils.isEmpty(authCode)) {
                            intentData.returnResult(activity, new CredentialsFailure());
                        } else {
                            intentData.returnResult(activity, new CredentialsSuccess(authCode));
                        }
                    }
                }
            };
        }

        return authCallback;
    }

    public void startAuth() {
        Map<String, String> params = new HashMap<>();
        // The authorization URL embeds the app id stored by onCreate, so startAuth must run after
        // authAppId is set.
        params.put("url", String.format("https://authweb.alipay.com/auth?auth_type=%s&app_id=%s&scope=%s&state=%s", "PURE_OAUTH_SDK", authAppId, "auth_user", "init"));
        // The return scheme carries a path derived from the host activity.
        String scheme = String.format("neteasempay://alpverify/%s", DeepLinkHelper.getPath(activity));
        Logger2.debug("AlipayVerifyActivity: scheme = " + scheme);
        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute(scheme, OpenAuthTask.BizType.AccountAuth, params, getAuthCallback(), false);
        // Set after execute; the focus handler arms its timeout only while the page is in this
        // state.
        authState = AuthState.APPLY_AUTH;
    }

    /**
     * Renders each key=>value pair on its own line for the debug log; a null bundle gives the text
     * null.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }

        return sb.toString();
    }

    @Override
    protected CredentialsIntentData parseIntent(Intent intent) {
        return new CredentialsIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // An empty value under this config key aborts with failure before any SDK call.
        String appId = FeatureSupport.getConfigString(activity, 20001);

        if (TextUtils.isEmpty(appId)) {
            intentData.returnResult(activity, new CredentialsFailure());
            return;
        }

        if (!FeatureSupport.isAlipaySupported()) {
            Logger2.debug("AlipayVerifyActivity: alipay sdk not available, finish");
            intentData.returnResult(activity, new CredentialsFailure());
            return;
        }

        // The state is LOADING only briefly, because startAuth replaces it right away.
        authState = AuthState.LOADING;
        authAppId = appId;
        startAuth();
    }

    @Override
    public void onFocusChanged(boolean focus) {
        super.onFocusChanged(focus);
        Logger2.debug("AlipayVerifyActivity: onWindowFocusChanged : " + focus + " " + authState);
        // Regaining focus while still waiting arms a 2000 ms check; each such focus gain creates a
        // new Timer.
        if (focus && AuthState.APPLY_AUTH == authState) {
            Logger2.debug("AlipayVerifyActivity: schedule for checking");
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkTimer = null;
                    // TimerTask runs on a background thread, so the state check and the result are
                    // posted to the main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("AlipayVerifyActivity: checking, waiting = " + authState);
                            // Re-checks the state because the auth callback may have finished in
                            // the meantime.
                            if (AuthState.APPLY_AUTH == authState) {
                                Logger2.debug("AlipayVerifyActivity: onWindowFocusChanged : time out, return game fail callback");
                                authState = AuthState.AUTH_DONE;
                                intentData.returnResult(activity, new CredentialsFailure());
                            }
                        }
                    });
                }
            }, 2000L);
        } else if (checkTimer != null) {
            Logger2.debug("AlipayVerifyActivity: scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }
}

/*
 * Page input for a web page opened during login: the login type, the url with its request params
 * and extras, task data, a bridge mode, and callbacks for verify and logout results, all restored
 * from the object the intent's key names.
 */
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.task.LoginTask;

import java.util.HashMap;

public class WebLinksIntentData extends IntentData {
    public LoginTask.LoginType loginType;
    public String url;
    public HashMap<String, String> params;
    public HashMap<String, String> extras;
    public String taskData;
    public String taskSource;
    public String taskExtra;
    public VerifyCallback verifyCallback;
    public LogoutCallback logoutCallback;
    public int bridgeMode;

    /**
     * Only loginType is given here; url, params, extras, task fields, callbacks and bridgeMode (0
     * by default) must be set before putInto to reach the page.
     */
    public WebLinksIntentData(LaunchParams params, LoginTask.LoginType loginType) {
        super(params);
        this.loginType = loginType;
    }

    public WebLinksIntentData(Intent intent) {
        super(intent);
        if (source instanceof WebLinksIntentData) {
            WebLinksIntentData s = (WebLinksIntentData) source;
            loginType = s.loginType;
            url = s.url;
            params = s.params;
            extras = s.extras;
            taskData = s.taskData;
            taskSource = s.taskSource;
            taskExtra = s.taskExtra;
            verifyCallback = s.verifyCallback;
            logoutCallback = s.logoutCallback;
            bridgeMode = s.bridgeMode;
        }
    }

    /**
     * Returns this so the url can be chained onto construction, as in new
     * WebLinksIntentData(params, type).setUrl(url).
     */
    public WebLinksIntentData setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getBridgeMode() {
        return bridgeMode;
    }

    public interface VerifyCallback {
        void onDialogFinish();

        void onSuccess(String token);

        void onFailure(String message);
    }

    public interface LogoutCallback {
        void onLogout(int code, String message);
    }
}

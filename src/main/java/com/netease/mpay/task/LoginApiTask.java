package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.LoginManager;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * A request of the login pages (SMS, mobile, password, one-pass, URS, QR code, migrate) under
 * /api/login/; the answer's fields go to the callback as they came. Each carries the product id.
 */
public class LoginApiTask extends ApiTask<JSONObject> {
    public LoginApiTask(Activity activity, String api, TaskCallback<JSONObject> callback) {
        super(activity, "/api/login/" + api, callback);
        params.put("product_id", LoginManager.getInstance().getProductId());
        int platform = LoginManager.getInstance().getPlatform();
        params.put("platform", platform == 0 ? null : String.valueOf(platform));
    }

    public LoginApiTask param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public LoginApiTask showProgress() {
        setShowProgress(true);
        return this;
    }

    @Override
    protected JSONObject parse(JSONObject json) {
        return json;
    }
}

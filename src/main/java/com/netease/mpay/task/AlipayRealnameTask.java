/*
 * Posts the game, the user, the login token and an Alipay app id with an auth code to the Alipay
 * real-name endpoint. The answer is parsed into a RealnameResponse for the callback, and a
 * progress dialog shows while the request runs.
 */
package com.netease.mpay.task;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Trades an Alipay auth code for the real name the user has there.
 */
public class AlipayRealnameTask extends ApiTask<RealnameResponse> {
    public AlipayRealnameTask(FragmentActivity activity, String gameId, String uid, int loginType, String userToken,
                              String appId, String authCode, TaskCallback<RealnameResponse> callback) {
        super(activity, "/api/realname/alipay", callback);
        params.put("game_id", gameId);
        params.put("user_id", uid);
        // The login type is sent as a decimal string, because params hold only strings.
        params.put("login_type", String.valueOf(loginType));
        params.put("token", userToken);
        params.put("app_id", appId);
        params.put("auth_code", authCode);
        // The dialog opens when execute() is called and closes when the answer is delivered.
        setShowProgress(true);
    }

    @Override
    protected RealnameResponse parse(JSONObject json) {
        // Reached only when the answer's code is 0.
        return new RealnameResponse(json);
    }
}

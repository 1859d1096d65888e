/*
 * Posts a name and an ID number, with a verify token and the game, the user and the login token,
 * to the verify endpoint under a progress dialog. The parsed RealnameResponse goes to this class's
 * own Listener type.
 */
package com.netease.mpay.task;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Checks a name and ID number with the server before they are submitted.
 */
public class RealnameVerifyTask extends ApiTask<RealnameResponse> {
    public RealnameVerifyTask(FragmentActivity activity, String gameId, String uid, int loginType, String userToken,
                              String verifyToken, String idNum, String realname, Listener listener) {
        super(activity, "/api/realname/verify", listener);
        params.put("game_id", gameId);
        params.put("user_id", uid);
        params.put("login_type", String.valueOf(loginType));
        params.put("token", userToken);
        // A null verify token, ID number or name is left out of the form.
        params.put("verify_token", verifyToken);
        params.put("id_num", idNum);
        params.put("realname", realname);
        setShowProgress(true);
    }

    @Override
    protected RealnameResponse parse(JSONObject json) {
        // Reached only when the answer's code is 0.
        return new RealnameResponse(json);
    }

    /**
     * A different type from RealnameUpdateTask.Listener even though both take a RealnameResponse,
     * so a listener made for one task cannot be passed to the other.
     */
    public interface Listener extends TaskCallback<RealnameResponse> {
    }
}

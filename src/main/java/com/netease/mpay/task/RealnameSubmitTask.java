/*
 * Posts the user's name and ID region, with the game, the user and the login token, to the
 * real-name submit endpoint. setIdNum and setVerifyToken add optional fields before execute(). The
 * answer, parsed into a RealnameResponse, goes to a RealnameUpdateTask.Listener while a progress
 * dialog shows.
 */
package com.netease.mpay.task;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.core.ApiTask;

import org.json.JSONObject;

/**
 * Registers the user's real name; the answer says whether it is verified and adult.
 */
public class RealnameSubmitTask extends ApiTask<RealnameResponse> {
    public RealnameSubmitTask(FragmentActivity activity, String gameId, String uid, int loginType, String userToken,
                              String realname, String idRegionName, String idRegionCode, RealnameUpdateTask.Listener listener) {
        // The listener is a TaskCallback of RealnameResponse, so it serves as the callback
        // directly.
        super(activity, "/api/realname/submit", listener);
        params.put("game_id", gameId);
        params.put("user_id", uid);
        params.put("login_type", String.valueOf(loginType));
        params.put("token", userToken);
        params.put("realname", realname);
        params.put("id_region_name", idRegionName);
        params.put("id_region_code", idRegionCode);
        setShowProgress(true);
    }

    /**
     * If this is never called, or is given null, the field is left out of the form.
     */
    public RealnameSubmitTask setIdNum(String idNum) {
        params.put("id_num", idNum);
        return this;
    }

    /**
     * If this is never called, or is given null, verify_token is not sent.
     */
    public RealnameSubmitTask setVerifyToken(String token) {
        params.put("verify_token", token);
        return this;
    }

    @Override
    protected RealnameResponse parse(JSONObject json) {
        // Reached only when the answer's code is 0.
        return new RealnameResponse(json);
    }
}

/*
 * Requests the token a face check starts with, for a game and a user. Callers chain setScene to
 * add a scene with the identity fields, and then prepare or showProgress to choose whether a
 * progress dialog appears, before execute().
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.StringResponse;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Fetches the token a face check starts with, for a scene ("on_register" carries the identity).
 */
public class GLFaceTokenTask extends ApiTask<StringResponse> {
    public GLFaceTokenTask(Activity activity, String gameId, String userId, TaskCallback<StringResponse> callback) {
        super(activity, "/api/face/token", callback);
        params.put("game_id", gameId);
        params.put("user_id", userId);
    }

    /**
     * data must not be null; any of its fields that is null is left out of the form by ApiTask.
     */
    public GLFaceTokenTask setScene(String scene, GLFaceDetectData data) {
        params.put("scene", scene);
        params.put("realname", data.realname);
        params.put("id_region", data.idRegion);
        params.put("id_num", data.idNum);
        return this;
    }

    /**
     * Runs with no dialog; this is already the default, so it only matters for undoing an earlier
     * showProgress.
     */
    public GLFaceTokenTask prepare() {
        setShowProgress(false);
        return this;
    }

    public GLFaceTokenTask showProgress() {
        setShowProgress(true);
        return this;
    }

    @Override
    protected StringResponse parse(JSONObject json) {
        // A missing token gives the empty string, not null.
        return new StringResponse(json.optString("token"));
    }
}

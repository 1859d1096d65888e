/*
 * Builds the JSON body for each of two identity server calls and passes it to
 * GLHttpClient.enqueue. enqueue posts on its worker thread and calls back on the main thread.
 * check sends the upload location (bucket, video key and zip key) with the person's id number and
 * name. match sends the same keys and person but no bucket. Each call's parser turns the answer's
 * "data" into the callback's type.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.GLHttpClient;
import com.netease.gl.glidentify.http.result.GLResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The identity server's two steps after the upload: check ("/identify/check", is there a live face
 * in the uploads) and match ("/identify/match", is it the named person).
 */
public class LoopUploadViewModel {

    public void check(String bucket, String videoKey, String zipKey, String idNo, String name, ResultCallback<GLResult<Boolean>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("bucket", bucket);
            body.put("video_key", videoKey);
            body.put("zip_key", zipKey);
            body.put("id_num", idNo);
            body.put("name", name);
        } catch (JSONException e) {
            // A body that cannot be built is reported as a null result, which is also what enqueue
            // gives on a network error. Callers therefore handle a single failure case.
            callback.onResult(null);
            return;
        }
        GLHttpClient.enqueue("/identify/check", body, new GLHttpClient.Parser<Boolean>() {
            @Override
            public Boolean parse(Object data) {
                // Data that is not a boolean, such as the string "true", becomes null. A GLResult
                // can then succeed while carrying a null body, so callers must check getSpecific.
                return data instanceof Boolean ? (Boolean) data : null;
            }
        }, callback);
    }

    public void match(String idNo, String name, String videoKey, String zipKey, ResultCallback<GLResult<ServerVerifyResult>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("id_num", idNo);
            body.put("name", name);
            body.put("video_key", videoKey);
            body.put("zip_key", zipKey);
        } catch (JSONException e) {
            callback.onResult(null);
            return;
        }
        GLHttpClient.enqueue("/identify/match", body, new GLHttpClient.Parser<ServerVerifyResult>() {
            @Override
            public ServerVerifyResult parse(Object data) {
                // Data that is not an object gives a null body instead of an exception.
                return data instanceof JSONObject ? ServerVerifyResult.fromJson((JSONObject) data) : null;
            }
        }, callback);
    }
}

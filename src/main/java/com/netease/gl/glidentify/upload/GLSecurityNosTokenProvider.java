package com.netease.gl.glidentify.upload;

import com.netease.gl.glidentify.http.GLHttpClient;
import com.netease.gl.glidentify.http.result.GLResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Asks the identity server ("/identify/nos_token") where a file may be uploaded: an answer with
 * "bucket", "object" and "token".
 */
public class GLSecurityNosTokenProvider {

    public GLResult<JSONObject> getNosToken(UploadInfo info) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("mime", info.getMimeType());
        body.put("size", new File(info.getPath()).length());
        return GLHttpClient.post("/identify/nos_token", body, new GLHttpClient.Parser<JSONObject>() {
            @Override
            public JSONObject parse(Object data) {
                return data instanceof JSONObject ? (JSONObject) data : null;
            }
        });
    }
}

package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.GLHttpClient;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screenless host of a check started by GLIdentifySdk. It asks the identity server
 * ("/identify/start") whose identity is checked, hands the face capture (a video and a zip of
 * frames in FileUtil.getCaptureDir, written by the camera capture) to LoopUploadActivity, and turns
 * the screens' result into the SDK callback.
 */
public class IdentifyActivity extends Activity {

    private static final int REQUEST_UPLOAD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        IdentifyData data = GLIdentifySdk.getIdentifyData();
        if (data == null || TextUtils.isEmpty(data.getToken())) {
            finishWith(GLIdentifySdk.CODE_NO_TOKEN, false);
            return;
        }
        try {
            GLHttpClient.enqueue("/identify/start", data.toJson(), new GLHttpClient.Parser<JSONObject>() {
                @Override
                public JSONObject parse(Object data) {
                    return (JSONObject) data;
                }
            }, new ResultCallback<GLResult<JSONObject>>() {
                @Override
                public void onResult(GLResult<JSONObject> result) {
                    if (result == null || !result.isSuccess() || result.getSpecific() == null) {
                        finishWith(GLIdentifySdk.CODE_SERVER_ERROR, false);
                        return;
                    }
                    startUpload(result.getSpecific());
                }
            });
        } catch (JSONException e) {
            finishWith(GLIdentifySdk.CODE_SERVER_ERROR, false);
        }
    }

    private void startUpload(JSONObject person) {
        IdentifyData data = GLIdentifySdk.getIdentifyData();
        String dir = FileUtil.getCaptureDir(this).getAbsolutePath();
        LoopUploadActivity.launchForResult(this, data == null ? "" : data.getToken(), dir + "/" + FileUtil.CAPTURE_VIDEO, dir + "/" + FileUtil.CAPTURE_ZIP,
                person.optString("usage_type"), person.optInt("id_type"), person.optString("id_num"), person.optString("name"), person.optString("url"), REQUEST_UPLOAD);
    }

    /**
     * RESULT_OK comes from the success screen, with its adult flag; the retry screen, the forbidden
     * dialog, the error dialogs and backing out give the failure codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finishWith(GLIdentifySdk.CODE_SUCCESS, true);
        } else if (resultCode == VerifyAccountRetryActivity.RESULT_NOT_VERIFIED) {
            finishWith(GLIdentifySdk.CODE_SUCCESS, false);
        } else if (resultCode == BaseActivity.RESULT_FORBIDDEN) {
            finishWith(GLIdentifySdk.CODE_FORBIDDEN, false);
        } else if (resultCode == LoopUploadActivity.RESULT_RECOGNITION) {
            finishWith(GLIdentifySdk.CODE_RECOGNITION_FAIL, false);
        } else {
            finishWith(GLIdentifySdk.CODE_CANCEL, false);
        }
    }

    private void finishWith(int code, boolean result) {
        GLIdentifySdk.finishIdentify(code, result);
        finish();
    }
}

/*
 * Runs face-detection real-name verification in two steps: a GLFaceTokenTask fetches a token from
 * the server, and if that token is non-empty the face-detection SDK is started with it. The SDK's
 * pass or fail result is then relayed to a RealnameVerifyCallback together with the same token.
 * The verifier holds a scene and optional identity data that are attached to the token request.
 * They default to the verify scene with no data, and setRegisterData, setCustomVerifyData or
 * applyScene can change them, but only before start is called. SceneParams builds such a scene
 * from a JSON string.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;
import com.netease.mpay.FeatureSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.server.response.StringResponse;
import com.netease.mpay.task.GLFaceTokenTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ConfigStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别实名认证
 * <p/>
 * 先获取人脸识别认证所需的token，再启动人脸检测
 */
public class GLFaceVerifier {
    private final Activity activity;
    private final String gameId;
    private final String userId;

    /**
     * The scene is attached to the token request only when data is non-null, so the default verify
     * scene is never sent on its own.
     */
    private String scene;
    private GLFaceDetectData data;

    public GLFaceVerifier(Activity activity, String gameId, String userId) {
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        this.scene = "on_verify";
        this.data = null;
    }

    /**
     * Switches to the register scene and returns this so the call can be chained directly before
     * start.
     */
    public GLFaceVerifier setRegisterData(GLFaceDetectData data) {
        this.scene = "on_register";
        this.data = data;
        return this;
    }

    /**
     * 应用场景值
     */
    public GLFaceVerifier applyScene(SceneParams params) {
        // Only a register scene that carries identity data changes state; a verify scene or null
        // data leaves the current scene untouched. params itself must be non-null.
        if ("on_register".equals(params.scene) && params.data != null) {
            return setRegisterData(params.data);
        }
        return this;
    }

    /**
     * 在游戏侧的自定义界面调用
     */
    public GLFaceVerifier setCustomVerifyData(GLFaceDetectData data) {
        this.scene = "on_game_custom_verify";
        this.data = data;
        return this;
    }

    /**
     * 获取token后启动人脸检测
     */
    public void start(final RealnameVerifyCallback callback) {
        // Fails with code 8 before any network request when face detection is not available.
        if (!FeatureSupport.isFaceDetectSupported()) {
            callback.onFailure(8, "not support");
            return;
        }
        GLFaceTokenTask task = new GLFaceTokenTask(
                activity, gameId, userId, new TaskCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse result) {
                Logger2.debug("GLFaceTokenTask onSuccess: " + result.value);
                // An empty token is reported as a server error, so the SDK is never started
                // without a token.
                if (TextUtils.isEmpty(result.value)) {
                    callback.onFailure(MpayApi.ErrorCode.SERVER_ERROR, "server error");
                    return;
                }
                startFaceDetect(result.value, callback);
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                Logger2.debug("GLFaceTokenTask onFailure: " + error + " " + errorMsg);
                // Task errors are mapped to API error codes before they reach the caller.
                final int errCode = MpayApi.ErrorCode.convertErrCode(error);
                callback.onFailure(errCode, errorMsg);
            }
        });
        // Without data the request carries no scene at all.
        if (this.data != null) {
            task.setScene(scene, this.data);
        }
        // Runs the token request with a progress indicator; its outcome arrives through the
        // callback above.
        task.prepare().showProgress().execute();
    }

    private void startFaceDetect(String token, RealnameVerifyCallback callback) {
        // The SDK is initialized right before each detection start.
        GLFaceDetectSDK.init(activity);
        FaceDetectData data = new FaceDetectData()
                .setToken(token)
                .setCameraPermissionDesc(getCameraPermissionDesc());
        GLFaceDetectSDK.start(activity, data, new FaceDetectResultCallBackImpl(token, callback), 0);
    }

    private static String getCameraPermissionDesc() {
        // Reads the camera permission text from config strings, passing an empty string as the
        // default.
        return ConfigStrings.get("GL_FACE_DETECT_CAMERA_PERMISSION_DESC", "");
    }

    /**
     * Keeps the token so that the success report and the detect-failure report both carry the
     * token the detection ran with.
     */
    private static class FaceDetectResultCallBackImpl implements FaceDetectResultCallBack {
        private final String token;

        private final RealnameVerifyCallback callback;

        public FaceDetectResultCallBackImpl(String token, RealnameVerifyCallback callback) {
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void onResult(int ret, boolean pass, String ext) {
            Logger2.debug("GLFaceDetectHandler: " + String.format("ret = %s, pass = %s, ext = %s", ret, pass, ext));
            // A pass reports onSuccess with the token; otherwise the SDK's ret code and ext text
            // go to onDetectFailed.
            if (pass) {
                callback.onSuccess(token);
            } else {
                callback.onDetectFailed(token, ret, ext);
            }
        }
    }

    public static class SceneParams {
        private final String scene;
        private final GLFaceDetectData data;

        public SceneParams(String scene, GLFaceDetectData data) {
            this.scene = scene;
            this.data = data;
        }

        /**
         * Returns null for empty input, malformed JSON, an unknown scene, or a register scene
         * missing any of realname, id_region or id_num; a verify scene yields params with null
         * data. Example: {"scene":"on_register","realname":"A","id_region":"B","id_num":"C"} gives
         * a register scene whose data holds A, B and C.
         */
        public static SceneParams parse(String extInfo) {
            if (TextUtils.isEmpty(extInfo)) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(extInfo);
                // optString yields an empty string for a missing key, so JSON without a scene
                // falls through to null.
                String scene = jsonObject.optString("scene");
                if ("on_verify".equals(scene)) {
                    return new SceneParams(scene, null);
                } else if ("on_register".equals(scene)) {
                    String realname = jsonObject.optString("realname");
                    String idRegion = jsonObject.optString("id_region");
                    String idNum = jsonObject.optString("id_num");
                    if (!TextUtils.isEmpty(realname) && !TextUtils.isEmpty(idRegion) && !TextUtils.isEmpty(idNum)) {
                        GLFaceDetectData data = new GLFaceDetectData(realname, idRegion, idNum);
                        return new SceneParams(scene, data);
                    }
                }
            } catch (JSONException e) {
                Logger2.error(e);
            }
            return null;
        }
    }
}

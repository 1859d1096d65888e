package com.netease.mpay.realname;

/**
 * 实名认证-人脸验证回调
 */
public interface RealnameVerifyCallback {
    /**
     * 验证成功
     *
     * @param token 人脸识别token
     */
    void onSuccess(String token);

    /**
     * 验证未通过
     *
     * @param token 人脸识别token
     * @param ret 人脸检测返回码
     * @param ext 错误消息
     */
    void onDetectFailed(String token, int ret, String ext);

    /**
     * 验证异常错误
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onFailure(int code, String msg);
}

/*
 * Wraps AESCryptoUtils with a built-in key and uses it to hide location coordinates before they go
 * into a request URL. encrypt runs only when the ENABLE_LOCATION_ENCRYPT feature is on, while
 * decrypt is not gated. checkEncrypt parses a JSON result and picks the platform or android
 * location block. It then either appends plain lat and log to the base URL, or encrypts them,
 * rewrites the JSON in place and appends the ciphertext instead.
 */
package com.netease.ntunisdk.lbs;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AESCryptoUtilsWrapper {
    private static final String TAG = "AESCryptoUtilsWrapper";

    /**
     * 加密
     *
     * @param plainText 要加密的明文
     * @return 返回加密后的十六进制字符串（大写），未开启加密或失败时返回空串
     */
    public static String encrypt(String plainText) {
        String res = "";
        // With the feature off nothing is encrypted and the empty string is returned, which
        // checkEncrypt treats the same as a failure.
        if (SdkMgr.getInst().hasFeature("ENABLE_LOCATION_ENCRYPT")) {
            UniSdkUtils.d(TAG, "lbs aesEncrypt");
            try {
                String key = "YOUR_LBS_AES_KEY";
                res = AESCryptoUtils.encrypt(plainText, key);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "lbs aesEncrypt error:" + e.getMessage());
            }
        }
        UniSdkUtils.d(TAG, "lbs aesEncrypt res:" + res);
        return res;
    }

    /**
     * 解密
     *
     * @param encrypted 要解密的十六进制字符串
     * @return 返回解密后的明文字符串
     */
    public static String decrypt(String encrypted) {
        UniSdkUtils.d(TAG, "lbs decrypt");
        String res = "";
        try {
            String key = "YOUR_LBS_AES_KEY";
            // Returns whatever AESCryptoUtils gives, which is empty on bad hex or a mismatched
            // key.
            res = AESCryptoUtils.decrypt(encrypted, key);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "lbs decrypt error:" + e.getMessage());
        }
        UniSdkUtils.d(TAG, "lbs decrypt res:" + res);
        return res;
    }

    /**
     * 检测json数据中是否开启了加密，如果开启了，对数据进行加密并替换设备上传的地址
     *
     * @param rtResultStr         加密前数据
     * @param uniPlt              平台号
     * @param needParamName       拼接在地址末尾的参数
     * @param getValueBaseUrlTemp 基础请求地址
     * @return <地址, json对象>
     * @throws JSONException json解析异常
     */
    public static Pair<String, JSONObject> checkEncrypt(String rtResultStr, String uniPlt, String getValueBaseUrlTemp,
                                                        String needParamName) throws JSONException {
        // Invalid JSON throws JSONException to the caller; the returned pair carries this same
        // object after any edits below.
        JSONObject json = new JSONObject(rtResultStr);
        if (UniSdkUtils.isDebug) {
            UniSdkUtils.d(TAG, "lbs checkEncrypt: " + json.toString(4));
        }
        JSONObject location = json.optJSONObject("location");
        if (location == null) {
            // Without a location block the base URL comes back as given, without needParamName
            // appended.
            return new Pair<>(getValueBaseUrlTemp, json);
        }
        JSONObject locationAndroid = location.optJSONObject("android");
        JSONObject locationPlt = null;
        if (!TextUtils.isEmpty(uniPlt)) {
            locationPlt = location.optJSONObject(uniPlt);
        }
        if (locationAndroid == null && locationPlt == null) {
            return new Pair<>(getValueBaseUrlTemp, json);
        }
        // 优先使用平台对应的位置数据
        JSONObject data = locationPlt != null ? locationPlt : locationAndroid;
        String origin = "";
        String encrypt = "";

        if (!SdkMgr.getInst().hasFeature("ENABLE_LOCATION_ENCRYPT")) {
            // optDouble gives NaN for a missing field, so a block without lat yields "&lat=NaN";
            // with lat 30.5 and log 120.1 this appends "&lat=30.5&log=120.1".
            getValueBaseUrlTemp += "&lat=" + data.optDouble("lat") + "&log=" + data.optDouble("log");
            return new Pair<>(getValueBaseUrlTemp + needParamName, json);
        }

        // The same example gives the plaintext "30.5,120.1".
        origin = data.optDouble("lat") + "," + data.optDouble("log");
        encrypt = AESCryptoUtilsWrapper.encrypt(origin);
        if (TextUtils.isEmpty(encrypt)) {
            // 加密失败，采用原数据
            getValueBaseUrlTemp += "&lat=" + data.optDouble("lat") + "&log=" + data.optDouble("log");
            return new Pair<>(getValueBaseUrlTemp + needParamName, json);
        }
        // Edits data inside json, so the returned object no longer holds plain lat and log in the
        // chosen block.
        data.remove("lat");
        data.remove("log");
        data.putOpt("encrypted_lat_log", encrypt);
        // When the platform block was chosen and an android block exists, the android block gets
        // its own ciphertext too, so neither keeps plain coordinates.
        if (data != locationAndroid && locationAndroid != null) {
            origin = locationAndroid.optDouble("lat") + "," + locationAndroid.optDouble("log");
            String androidEncrypt = AESCryptoUtilsWrapper.encrypt(origin);
            locationAndroid.remove("lat");
            locationAndroid.remove("log");
            locationAndroid.putOpt("encrypted_lat_log", androidEncrypt);
        }
        // Sets encrypted to true on location only after the chosen block has been rewritten.
        location.put("encrypted", true);

        // 地址拼接
        getValueBaseUrlTemp += "&encrypted=true&encrypted_lat_log=" + encrypt;
        return new Pair<>(getValueBaseUrlTemp + needParamName, json);
    }
}

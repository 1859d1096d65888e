// Stand-in for the text review SDK (nicknames and chat words checked against a word list the
// review server hands out). The server can't be had, so the list is empty: after initSDK each
// text passes unchanged; before it each review answers "not initialised". Answers are JSON:
// {"code":0,"text":...} passed, {"code":-1,"message":...} not reviewed.
package com.netease.environment;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvManager {
    private static final String TAG = "EnvManager";
    private static boolean sInitialized;
    private static boolean sLog;

    public static synchronized void initSDK(Context context, String product, String region, String language) {
        sInitialized = context != null;
    }

    public static synchronized void enableLog(boolean enable) {
        sLog = enable;
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    public static String reviewWordsV2(String words, String language, String scene) {
        return review(words);
    }

    private static synchronized String review(String text) {
        JSONObject answer = new JSONObject();
        try {
            if (!sInitialized) {
                answer.put("code", -1).put("message", "not initialised");
            } else {
                answer.put("code", 0).put("text", text == null ? "" : text);
            }
        } catch (JSONException e) {
            return "";
        }
        if (sLog) {
            Log.d(TAG, "review: " + answer);
        }
        return answer.toString();
    }
}

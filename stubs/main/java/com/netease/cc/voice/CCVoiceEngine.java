// Stand-in for the CC voice engine ("CC mini" voice chat, a native engine that is not rebuilt).
// It keeps the engine's state, whether it runs and each control's value, and answers with it as
// JSON.
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CCVoiceEngine {
    private static boolean sRunning;
    private static final JSONObject sControls = new JSONObject();

    /** Returns 0 when the engine runs (started now or before), -1 without a context. */
    public static synchronized int StartCCMini(Context context, boolean show) {
        if (context == null) {
            return -1;
        }
        sRunning = true;
        return 0;
    }

    public static synchronized void CloseCCMini() {
        sRunning = false;
    }

    public static synchronized JNIRetObject GetJsonData() {
        JSONObject data = new JSONObject();
        try {
            data.put("running", sRunning);
            data.put("controls", new JSONObject(sControls.toString()));
        } catch (JSONException e) {
            return new JNIRetObject("");
        }
        return new JNIRetObject(data.toString());
    }

    /** Sets a control while the engine runs; answers with the control and its value, or "". */
    public static synchronized JNIRetObject ControlMini(String name, int state) {
        if (!sRunning || name == null) {
            return new JNIRetObject("");
        }
        try {
            sControls.put(name, state);
            return new JNIRetObject(new JSONObject().put(name, state).toString());
        } catch (JSONException e) {
            return new JNIRetObject("");
        }
    }
}

/*
 * Page input for the real-name step: whether it is forced, a message to show, and a Callback that
 * gets the outcome code.
 */
package com.netease.mpay.intent;

import android.content.Intent;

public class SetRealnameIntentData extends IntentData {
    public boolean forced;
    public String message;
    public Callback callback;

    public SetRealnameIntentData(LaunchParams params, boolean forced, String message, Callback callback) {
        super(params);
        this.forced = forced;
        this.message = message;
        this.callback = callback;
    }

    public SetRealnameIntentData(Intent intent) {
        super(intent);
        // With no stored SetRealnameIntentData behind the intent, forced is false and message and
        // callback are null.
        if (source instanceof SetRealnameIntentData) {
            SetRealnameIntentData s = (SetRealnameIntentData) source;
            forced = s.forced;
            message = s.message;
            callback = s.callback;
        }
    }

    public interface Callback {
        /**
         * @param result 2 authed, 1 not authed, 999 no real-name info for the user
         */
        void onFinish(int result);
    }
}

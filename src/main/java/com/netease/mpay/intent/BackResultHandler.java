package com.netease.mpay.intent;

import android.app.Activity;

/**
 * Ends the host when the user backs out of the login: the caller gets RESULT_CANCELED.
 */
public class BackResultHandler extends ActivityResultHandler {
    public BackResultHandler() {
        super(Activity.RESULT_CANCELED);
    }
}

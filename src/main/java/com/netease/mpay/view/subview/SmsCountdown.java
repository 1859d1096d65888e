/*
 * Drives an SMS send button. send() disables it, starts a 60-second CountDownTimer that rewrites
 * the label every second, and fires an sms/send LoginApiTask with the scene and account. stop() is
 * the one reset path: it runs before each send, when the timer finishes and when the request
 * fails, and it cancels the timer and restores the enabled button with its plain label. A
 * successful request leaves the countdown running to its end.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Asks the server to send an SMS code to a mobile (or account) and counts 60 s down on the send
 * button, which is disabled meanwhile.
 */
class SmsCountdown {
    private final Activity activity;
    private final TextView button;
    private CountDownTimer timer;

    interface Listener {
        void onError(String message);
    }

    SmsCountdown(Activity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    void send(String scene, String account, final Listener listener) {
        // Cancels any earlier countdown, so two timers never write to the button at once.
        stop();
        button.setEnabled(false);
        timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long left) {
                // left is in milliseconds and integer division floors it: 59,400 ms left shows as
                // "(59s)".
                button.setText(PluginHelper.getText(activity, R.string.netease_mpay__send_sms) + "(" + left / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                stop();
            }
        }.start();
        new LoginApiTask(activity, "sms/send", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                stop();
                listener.onError(errorMsg);
            }
        }).param("scene", scene).param("account", account).execute();
    }

    void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        button.setEnabled(true);
        button.setText(PluginHelper.getText(activity, R.string.netease_mpay__send_sms));
    }
}

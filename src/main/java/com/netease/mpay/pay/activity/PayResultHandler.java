package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.engine.PollOrderResultEngine;

/**
 * Ends the pay page with the polling's outcome: the result code (0 paid, 1 refused by the pay
 * channel, 3 logged out), its type and message.
 */
public class PayResultHandler extends PollOrderResultEngine.ResultHandler {
    private final Activity activity;

    public PayResultHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResult(int result, PaymentResult resultType, String message) {
        Intent data = new Intent()
                .putExtra("result", result)
                .putExtra("result_type", resultType.name())
                .putExtra("message", message);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}

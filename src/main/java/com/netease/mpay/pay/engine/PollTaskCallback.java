/*
 * Handles one poll query's outcome. Success reports code 0 with the response attached, and a
 * channel error reports code 1 with the server's message. Any other failure schedules the next
 * query with the same delay, and a task error opens the error dialog. Every path first returns if
 * a stop was requested.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

class PollTaskCallback implements TaskCallback {
    final PollOrderResultEngine engine;
    final long delay;

    PollTaskCallback(PollOrderResultEngine engine, long delay) {
        this.engine = engine;
        this.delay = delay;
    }

    public void handleQueryResult(OrderQueryResponse o) {
        if (engine.shouldStop()) {
            return;
        }

        if (o.isSuccess()) {
            engine.resultHandler.withResponse(o).onResult(0, PaymentResult.SUCCESS, null);
        } else {
            if (o.isChannelError()) {
                engine.resultHandler.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, o.errorMessage);
            } else {
                engine.scheduleQuery(delay);
            }
        }


    }

    @Override
    public void onSuccess(Object data) {
        OrderQueryResponse o = (OrderQueryResponse) data;
        handleQueryResult(o);
    }

    @Override
    public void onError(TaskCallback.TaskError err, String errMsg) {
        if (engine.shouldStop()) {
            return;
        }
        // showLogout is false here; the dialog listener decides whether polling resumes.
        engine.dialogLauncher.showPayDialog(err, errMsg, false, new PollDialogCallback(this, errMsg));
    }
}

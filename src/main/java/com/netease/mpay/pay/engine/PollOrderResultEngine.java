/*
 * Polls the server for an order's payment result on a repeating delayed schedule tied to the
 * activity lifecycle. startPolling posts pollInternal through scheduleQuery. pollInternal either
 * re-posts itself while querying is blocked or runs a QueryOrderTask, whose PollTaskCallback
 * reports a final result or calls scheduleQuery again. The two static flags are shared by every
 * instance. A lifecycle observer allows queries only from one second after resume, fires one extra
 * query shortly after each resume and stops polling on destroy.
 */
package com.netease.mpay.pay.engine;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.pay.activity.PayDialog;
import com.netease.mpay.server.response.OrderQueryResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.QueryOrderTask;

import java.util.Timer;
import java.util.TimerTask;

public class PollOrderResultEngine {
    private final FragmentActivity activity;
    private final PayIntentParams pollParams;
    final ResultHandler resultHandler;
    final PayDialogLauncher dialogLauncher;
    /**
     * 表示 是否可以开始查询订单结果
     */
    private static volatile boolean canStartPolling = false;
    /**
     * While true, setCanStartPolling ignores its calls, so canStartPolling keeps its current
     * value.
     */
    private static volatile boolean inDepositStatus = false;
    /**
     * Set true by the one-second timer after resume and false on pause; pollInternal skips queries
     * while it is false.
     */
    private volatile boolean activityResumed = false;
    private volatile boolean polling = false;
    /**
     * Starts true, so no query runs until startPolling clears it.
     */
    private volatile boolean stopRequested = true;

    public PollOrderResultEngine(FragmentActivity activity, PayIntentParams pollParams, ResultHandler resultHandler, PayDialogLauncher dialogLauncher) {
        this.activity = activity;
        this.pollParams = pollParams;
        this.resultHandler = resultHandler;
        this.dialogLauncher = dialogLauncher;

        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            private Timer timer;

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    handleResume();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    handlePause();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    handleDestroy();
                }
            }

            private void handleDestroy() {
                Logger2.d("PollOrderResultEngine:  onDestroy");
                stopPolling();
            }

            private void handlePause() {
                Logger2.d("PollOrderResultEngine:  onPause");
                // Cleared at once and the pending resume check cancelled, so a quick pause then
                // resume never leaves the flag true from an earlier resume.
                activityResumed = false;
                cancelTimer();
            }

            private void handleResume() {
                Logger2.d("PollOrderResultEngine:  onResume");
                cancelTimer();
                // onResume 先延时1s, 判断是否还处于resume
                // 如果还处于resume状态, 再设置 activityResumed = true
                scheduleResumeCheck();
                // 界面唤醒后200ms 要执行一次查询
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked at run time because the activity may have paused during the
                        // 200 ms delay. queryOrderResult does not look at activityResumed, which
                        // the one-second check has not yet set.
                        if (!isResumed()) {
                            Logger2.d("PollOrderResultEngine:  check mIsActivityResumed false, queryOrderResult ignored");
                            return;
                        }
                        queryOrderResult();
                    }
                }, 200);
            }

            private void cancelTimer() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            private void scheduleResumeCheck() {
                // java.util.Timer runs its task on a background thread, so activityResumed is
                // written off the main thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            Logger2.d("PollOrderResultEngine:  onResume 1s later check passed");
                            activityResumed = true;
                        }
                    }
                }, 1000);
            }

            private boolean isResumed() {
                return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            }
        });
    }

    /**
     * Does not cancel posted runnables; they see stopRequested at their next shouldStop check and
     * end the loop. The setCanStartPolling(false) call has no effect while inDepositStatus is
     * true.
     */
    public void stopPolling() {
        Logger2.d("PollOrderResultEngine:  stopPollOrderResult: " + polling);
        stopRequested = true;
        setCanStartPolling(false);
    }

    public static void setInDepositStatus(boolean inStatus) {
        Logger2.d("PollOrderResultEngine:  setInDepositStatus " + inStatus);
        inDepositStatus = inStatus;
    }

    public static void setCanStartPolling(boolean status) {
        if (inDepositStatus) {
            return;
        }
        Logger2.d("PollOrderResultEngine:  setCanStartPolling " + status);
        canStartPolling = status;
    }

    public void startPolling(long delay) {
        Logger2.d("PollOrderResultEngine:  pollOrderResult: " + polling);
        // A loop is already pending, perhaps after a stop it has not yet noticed. Clearing
        // stopRequested lets that loop continue instead of starting a second one.
        if (polling) {
            stopRequested = false;
            return;
        }
        stopRequested = false;
        polling = true;
        scheduleQuery(delay);
    }

    private void pollInternal(long delay) {
        if (shouldStop()) {
            return;
        }

        // A blocked query keeps the loop alive by rescheduling with the same delay rather than
        // ending it.
        if (!canStartPolling) {
            Logger2.d("PollOrderResultEngine:  pollOrderResultInternal, on CANNOT, only schedule");
            scheduleQuery(delay);
            return;
        }

        if (!activityResumed) {
            Logger2.d("PollOrderResultEngine:  pollOrderResultInternal, on PAUSE, only schedule");
            scheduleQuery(delay);
            return;
        }

        // The loop continues only through the callback: PollTaskCallback carries this engine and
        // the delay for the next scheduleQuery.
        QueryOrderTask queryOrderTask = new QueryOrderTask(activity,
                pollParams.getGameId(),
                pollParams.getUser(),
                pollParams.orderId, false,
                new PollTaskCallback(this, delay));
        if (pollParams.silentQuery) {
            queryOrderTask.setSilent();
        }
        queryOrderTask.execute();
    }

    /**
     * Side effect: when a stop was requested, it also clears polling, so the next startPolling
     * schedules a fresh loop.
     */
    final boolean shouldStop() {
        if (stopRequested) {
            Logger2.d("PollOrderResultEngine:  checkShouldStop true, force stop");
            polling = false;
            return true;
        }
        return false;
    }

    void scheduleQuery(long delay) {
        if (shouldStop()) {
            Logger2.d("PollOrderResultEngine:  continueQuery, force stop");
            return;
        }
        // new Handler() binds to the calling thread's Looper, so callers need a thread that has
        // one; pollInternal then runs on that thread after delay milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollInternal(delay);
            }
        }, delay);
    }

    /**
     * 用于 activity resume时兜底
     */
    public void queryOrderResult() {
        Logger2.d("PollOrderResultEngine:  queryOrderResult");
        if (shouldStop()) {
            return;
        }

        // Unlike pollInternal, this one-off query ignores activityResumed and never reschedules.
        if (!canStartPolling) {
            Logger2.d("PollOrderResultEngine:  queryOrderResult, on CANNOT, ignore");
            return;
        }

        QueryOrderTask queryOrderTask = new QueryOrderTask(activity,
                pollParams.getGameId(),
                pollParams.getUser(),
                pollParams.orderId, false,
                new TaskCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        OrderQueryResponse o = (OrderQueryResponse) data;
                        handleQueryResult(o);
                    }

                    public void handleQueryResult(OrderQueryResponse o) {
                        if (shouldStop()) {
                            return;
                        }
                        // Only a successful payment is reported; any other response or error is
                        // dropped and left to regular polling.
                        if (o.isSuccess()) {
                            resultHandler.withResponse(o).onResult(0, PaymentResult.SUCCESS, null);
                        }
                    }

                    @Override
                    public void onError(TaskCallback.TaskError err, String errMsg) {
                    }
                });
        if (pollParams.silentQuery) {
            queryOrderTask.setSilent();
        }
        queryOrderTask.execute();
    }

    /**
     * Receives the final outcome. The result codes passed in this package are 0 for success, 1 for
     * channel error and 3 for logout.
     */
    public static abstract class ResultHandler {
        protected OrderQueryResponse response;

        /**
         * Stores the response and returns this for chaining. Only success paths attach one, so
         * other calls see whatever was stored before, which starts as null.
         */
        final ResultHandler withResponse(OrderQueryResponse response) {
            this.response = response;
            return this;
        }

        protected abstract void onResult(int result, PaymentResult resultType, String message);
    }

    public interface PayDialogLauncher {
        void showPayDialog(TaskCallback.TaskError err, String errMsg, boolean showLogout,
                           PayDialog.PayDialogListener listener);
    }
}

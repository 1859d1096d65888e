/*
 * Runs a create-then-poll loop: create() asks the server for a uuid and url, shows the url and
 * schedules poll, and each query() answer schedules the next until the state is confirmed or
 * expired. Two guards keep stale answers out: createSeq, bumped by stop(), drops a create reply
 * that arrives after a newer create or a stop, and each query compares the uuid it captured with
 * the current one. hide(), onDestroy(), the refresh button and the back link all go through
 * stop(), which also removes any scheduled poll.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login.activity.QrcodeState;
import com.netease.mpay.task.LoginApiTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

import org.json.JSONObject;

/**
 * Login by a code shown here and confirmed on a phone that holds the account: the code comes from
 * the server, which is asked every 2 s how it stands until it is confirmed or expires.
 */
public class QrcodeLoginView extends Subview {
    private static final long POLL_INTERVAL = 2000;

    public interface Callback extends SubviewCallback {
        void handleLoginResult(QrcodeState.Result result);

        void onBackToMoreChannel();

        boolean isGoBackVisible();

        void onPageShown();
    }

    /**
     * Bound to the main looper, so each scheduled poll starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by a successful create; null means no code is live, and query answers for any other
     * value are dropped.
     */
    private String uuid;
    private int createSeq;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            query();
        }
    };

    public QrcodeLoginView(Activity activity, Object data, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_qrcode), data, callback);
    }

    @Override
    void bind() {
        final Callback cb = (Callback) callback;
        cb.onPageShown();
        View other = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The page's own back button already leads back; the link shows only without it.
        other.setVisibility(cb.isGoBackVisible() ? View.GONE : View.VISIBLE);
        other.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Stops polling before handing control back, so no answer for the old code is
                // acted on.
                stop();
                cb.onBackToMoreChannel();
            }
        });
        rootView.findViewById(R.id.netease_mpay__qrcode_refresh).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                create();
            }
        });
        create();
    }

    private void setStatus(int textId) {
        ((TextView) rootView.findViewById(R.id.netease_mpay__verify_status)).setText(PluginHelper.getText(activity, textId));
    }

    private void create() {
        stop();
        // Captured before the request; stop() or another create bumps the field, so this reply is
        // then ignored.
        final int seq = createSeq;
        new LoginApiTask(activity, "qrcode/create", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (seq != createSeq) {
                    return;
                }
                uuid = result.optString("uuid");
                ((TextView) rootView.findViewById(R.id.netease_mpay__qrcode_text)).setText(result.optString("url"));
                setStatus(R.string.netease_mpay__qrcode_scan_tip);
                rootView.findViewById(R.id.netease_mpay__qrcode_refresh).setVisibility(View.GONE);
                // The refresh button is hidden while a code is live, and the first poll waits one
                // interval.
                handler.postDelayed(poll, POLL_INTERVAL);
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                // A failed create is not retried; refresh is shown so the user can start again.
                callback.showMessage(errorMsg);
                rootView.findViewById(R.id.netease_mpay__qrcode_refresh).setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    private void query() {
        final String asked = uuid;
        new LoginApiTask(activity, "qrcode/query", new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null or replaced uuid means the code was stopped or recreated while this query
                // was out.
                if (asked == null || !asked.equals(uuid)) {
                    return;
                }
                switch (result.optInt("state")) {
                    case QrcodeState.CONFIRMED:
                        // Cleared before the result is handed on, so polling ends here.
                        uuid = null;
                        ((Callback) callback).handleLoginResult(new QrcodeState.Result(result.optString("account"), result.optString("token")));
                        return;
                    case QrcodeState.EXPIRED:
                        // Expiry ends polling too and shows refresh, which runs a fresh create.
                        uuid = null;
                        setStatus(R.string.netease_mpay__scan_qrcode_expired);
                        rootView.findViewById(R.id.netease_mpay__qrcode_refresh).setVisibility(View.VISIBLE);
                        return;
                    case QrcodeState.SCANNED:
                        setStatus(R.string.netease_mpay__confirm_on_mobile);
                        break;
                    default:
                        break;
                }
                handler.postDelayed(poll, POLL_INTERVAL);
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                // A failed query keeps polling at the same pace as long as its code is still
                // current.
                if (asked != null && asked.equals(uuid)) {
                    handler.postDelayed(poll, POLL_INTERVAL);
                }
            }
        }).param("uuid", asked).execute();
    }

    private void stop() {
        handler.removeCallbacks(poll);
        uuid = null;
        // Bumped on every stop so any create still in flight finds a different number when it
        // returns.
        createSeq++;
    }

    @Override
    public void hide() {
        stop();
        super.hide();
    }

    @Override
    public void onDestroy() {
        stop();
    }
}

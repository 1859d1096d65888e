/*
 * Displays the result of a QR code scan as one of two panels in the layout: a scanned login code
 * or an expired code. bindContent sets the back button from the listener and creates the view
 * cache, so showResult must only be called after binding. showResult gets the panel from the
 * cache, which hides the other cached panel. It then fills the panel's text and button label and
 * wires the button to onRetry behind a debounce listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QrCodeScanResultContent extends BaseContentView {

    public enum QrCodeScanState {
        LOGIN_QR_CODE_SCANNED,
        QR_CODE_EXPIRED
    }

    private QrCodeViewCache resultCache;

    public QrCodeScanResultContent(Activity activity, QrCodeScanListener callback) {
        super(activity, null, callback, R.layout.netease_mpay__qrcode_scan_result);
    }

    public void showResult(QrCodeScanState result) {
        ViewGroup resultView = null;
        Button button = null;

        // Both panels use the same child ids, so the lookups are made on the chosen panel rather
        // than the activity to reach that panel's own views.
        switch (result) {
            case LOGIN_QR_CODE_SCANNED:
                resultView = resultCache.viewFor(R.id.netease_mpay__qrcode_scanned_success);
                TextView textView = ((TextView) resultView.findViewById(R.id.netease_mpay__result_text));
                textView.setText(R.string.netease_mpay__scan_qrcode_success);
                textView = ((TextView) resultView.findViewById(R.id.netease_mpay__description_text));
                textView.setText(R.string.netease_mpay__confirm_on_mobile);
                button = (Button) resultView.findViewById(R.id.netease_mpay__ok);
                button.setText(R.string.netease_mpay__retry_scan);
                break;
            case QR_CODE_EXPIRED:
                resultView = resultCache.viewFor(R.id.netease_mpay__qrcode_expired);
                textView = ((TextView) resultView.findViewById(R.id.netease_mpay__result_text));
                textView.setText(R.string.netease_mpay__scan_qrcode_expired);
                textView = ((TextView) resultView.findViewById(R.id.netease_mpay__description_text));
                textView.setText(R.string.netease_mpay__refresh_qrcode);
                button = (Button) resultView.findViewById(R.id.netease_mpay__ok);
                button.setText(R.string.netease_mpay__refresh);
                break;
        }

        // setOnClickListener replaces any earlier listener, so repeated calls do not stack click
        // handlers.
        if (button != null) {
            button.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (callback != null) {
                        ((QrCodeScanListener) callback).onRetry();
                    }
                }
            }.asListener());
        }
    }

    @Override
    protected void bindContent() {
        // Without a listener, false is passed instead of asking showGoBack.
        bindGoBackButton(callback != null ? ((QrCodeScanListener) callback).showGoBack() : false);
        resultCache = new QrCodeViewCache();
    }

    public interface QrCodeScanListener extends ContentListener {
        boolean showGoBack();

        void onRetry();
    }

    // Shows the requested result panel and hides the other cached ones
    private class QrCodeViewCache {
        /**
         * Raw map from panel id to the panel found for it, created on first use.
         */
        HashMap viewsById;

        ViewGroup viewFor(int id) {
            if (viewsById == null) {
                viewsById = new HashMap<Integer, ViewGroup>();
            }
            // The cache is checked first; activity.findViewById is used only the first time an id
            // is requested.
            ViewGroup view = (ViewGroup) viewsById.get(id);
            if (view == null) {
                view = (ViewGroup) activity.findViewById(id);
            }

            // Example: a first call for the scanned panel finds nothing else cached and hides
            // nothing; a later call for the expired panel hides the scanned one, and a third call
            // for the scanned panel hides the expired one again.
            Set<Map.Entry<Integer, ViewGroup>> entries = viewsById.entrySet();
            for (Map.Entry<Integer, ViewGroup> entry : entries) {
                if (entry != null && id != entry.getKey() && entry.getValue() != null) {
                    ViewGroup toHide = (ViewGroup) entry.getValue();
                    toHide.setVisibility(View.GONE);
                }
            }
            view.setVisibility(View.VISIBLE);

            // The panel is stored after the hide loop, and the loop skips the requested id anyway,
            // so a panel is never hidden by its own request.
            viewsById.put(id, view);
            return view;
        }

    }
}

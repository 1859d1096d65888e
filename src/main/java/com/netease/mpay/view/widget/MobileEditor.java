/*
 * Wraps a mobile-number EditText and a history button, leaving the page-specific parts to
 * subclasses through abstract hooks. The constructor sets the hint and text, forwards each later
 * text change to onEdit, and shows the history button only when getHistoryAccounts returns a
 * non-empty list. Tapping the button opens an AlertDialog of those entries. Picking one fills the
 * field and calls onAccountSelected, and closing the dialog shows the page again through
 * setPageVisible. onPause and onDestroy close the dialog.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;

import java.util.ArrayList;

/**
 * A mobile number field (netease_mpay__mobile_input inside the given view) with a button that
 * lists the numbers used before (netease_mpay__mobile_history). While the list shows, the page
 * is hidden.
 */
public abstract class MobileEditor {
    private final Activity activity;
    private final EditText input;
    private AlertDialog historyDialog;

    /**
     * getHint and getHistoryAccounts are called from this constructor, before a subclass's own
     * field initializers run, so their results must not depend on those fields.
     */
    public MobileEditor(Activity activity, View editor, String mobile, boolean focus) {
        this.activity = activity;
        input = editor.findViewById(R.id.netease_mpay__mobile_input);
        input.setHint(getHint());
        input.setText(mobile == null ? "" : mobile);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is added after the initial setText, so the starting value does not
                // trigger onEdit. A picked history entry does trigger it, before onAccountSelected
                // runs.
                onEdit();
            }
        });
        if (focus) {
            input.requestFocus();
        }
        View history = editor.findViewById(R.id.netease_mpay__mobile_history);
        ArrayList accounts = getHistoryAccounts();
        history.setVisibility(accounts == null || accounts.isEmpty() ? View.GONE : View.VISIBLE);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
    }

    private void showHistory() {
        // The list is fetched again here rather than kept from construction, so it reflects
        // current entries. If it is now empty, nothing opens.
        final ArrayList accounts = getHistoryAccounts();
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        String[] items = new String[accounts.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(accounts.get(i));
        }
        // The page is hidden before the dialog opens and shown again from its dismiss listener,
        // which runs after an item is picked, on cancel, and on dismiss() from onPause.
        setPageVisible(false);
        historyDialog = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                input.setText(items[which]);
                onAccountSelected(items[which]);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setPageVisible(true);
            }
        }).show();
    }

    public String getInput() {
        return input.getText().toString().trim();
    }

    public void onPause() {
        if (historyDialog != null) {
            historyDialog.dismiss();
        }
    }

    public void onDestroy() {
        onPause();
        // Dropping the reference after dismissing means a later onPause finds nothing to close.
        historyDialog = null;
    }

    public abstract void setPageVisible(boolean show);

    public abstract ArrayList getHistoryAccounts();

    public abstract String getHint();

    public abstract void onAccountSelected(String account);

    public abstract void onEdit();
}

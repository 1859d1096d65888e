/*
 * Owns one lazily built Dialog holding an EditText and bridges it to native callbacks. Calls from
 * the engine post their work to the UI thread. mFinished gates both text reporting and the single
 * OnInputFinish: showInputView clears it and the dismiss listener sets it again. onGlobalLayout
 * compares the visible frame with the root view to infer the keyboard height, and it reports only
 * changes.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The engine's plain text input: a bar at the bottom of the screen (layout inputview) holding the
 * edit box and a clear button. The engine opens and closes it; it gets the text on each change,
 * the keyboard size from each layout pass, and the final text once when the input ends.
 */
public class MessiahEditText {
    private final Activity m_activity;
    private final Platform mPlatform;
    /**
     * Built on the first showInputView and reused for every later one; mEditText is assigned at
     * the same time.
     */
    private Dialog mDialog = null;
    private EditText mEditText = null;
    /**
     * Starts true, so no text change is reported before the first input opens.
     */
    private boolean mFinished = true;
    /**
     * The last height sent to the engine; starting at 0 means a closed keyboard at startup is not
     * reported.
     */
    private int mKeyboardHeight = 0;

    public MessiahEditText(Activity activity, Platform platform) {
        m_activity = activity;
        mPlatform = platform;
    }

    // 引擎接口。
    public static MessiahEditText instance = null;

    public static MessiahEditText getInstance() {
        return instance;
    }

    /**
     * Must run before the engine uses getInstance: it sets the static instance, then registers the
     * native side.
     */
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * vkType: 1 number, 4 email, 5 password, else text. returnType: 1 send, 3 go, 4 search, else
     * done. maxLen 0 leaves the length free.
     */
    public void showInputView(final String text, final int vkType, final int returnType, final int maxLen) {
        // Dialog and view work must happen on the UI thread, so the engine's call is posted there.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    createDialog();
                }
                int inputType = InputType.TYPE_CLASS_TEXT;
                if (vkType == 1) {
                    inputType = InputType.TYPE_CLASS_NUMBER;
                } else if (vkType == 4) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                } else if (vkType == 5) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                mEditText.setInputType(inputType);
                int ime = EditorInfo.IME_ACTION_DONE;
                if (returnType == 1) {
                    ime = EditorInfo.IME_ACTION_SEND;
                } else if (returnType == 3) {
                    ime = EditorInfo.IME_ACTION_GO;
                } else if (returnType == 4) {
                    ime = EditorInfo.IME_ACTION_SEARCH;
                }
                mEditText.setImeOptions(ime);
                // The dialog is reused, so an empty filter array is set explicitly to remove any
                // length limit left from an earlier show.
                mEditText.setFilters(maxLen > 0 ? new InputFilter[] {new InputFilter.LengthFilter(maxLen)} : new InputFilter[0]);
                // When no input is open, mFinished is still true here, so placing the starting
                // text is not reported as a change.
                mEditText.setText(text);
                // Places the cursor after the last character.
                mEditText.setSelection(mEditText.getText().length());
                // From here on the player's typing is reported, and the input ends once.
                mFinished = false;
                mDialog.show();
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The box is focused first so that the keyboard opens for it.
                imm.showSoftInput(mEditText, 0);
            }
        });
    }

    public void closeInputView() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing fires the dismiss listener, which sends the final text; a dialog that
                // was never built or is not showing is left alone.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void createDialog() {
        mDialog = new Dialog(m_activity, R.style.MessiahAlertDialogStyle);
        mDialog.setContentView(R.layout.inputview);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width at the bottom of the screen and only as tall as its content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mEditText = (EditText) mDialog.findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only changes made while input is open reach the engine, including the clear
                // button's reset to an empty string.
                if (!mFinished) {
                    OnTextChanged(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its id, closes the bar, and the dismiss listener
                // then ends the input; returning true consumes the action.
                mDialog.dismiss();
                return true;
            }
        });
        mDialog.findViewById(R.id.clear_txt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes through the text watcher, so the engine receives an empty string while
                // input is open.
                mEditText.setText("");
            }
        });
        // Every way the bar closes (action key, back key, closeInputView) ends the input once.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Setting mFinished first stops later text changes from being reported and makes a
                // second dismiss do nothing.
                if (!mFinished) {
                    mFinished = true;
                    OnInputFinish(mEditText.getText().toString());
                }
            }
        });
    }

    /** Called on each layout pass of the activity: a new keyboard height goes to the engine. */
    public void onGlobalLayout() {
        View root = m_activity.getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        // The height hidden below the visible frame: a root 2400 pixels tall with frame bottom
        // 1500 gives 900. A negative difference is clamped to 0.
        int height = Math.max(0, root.getHeight() - rect.bottom);
        if (height != mKeyboardHeight) {
            mKeyboardHeight = height;
            // visible is 1 for any positive height and 0 once the keyboard is gone.
            OnKeyboardShow(root.getWidth(), height, height > 0 ? 1 : 0);
        }
    }

    /**
     * Implemented natively: registration, the keyboard size, each text change and the final text.
     */
    public static native void NativeRegisterClass();
    public static native void OnKeyboardShow(int width, int height, int visible);
    public static native void OnTextChanged(String text);
    public static native void OnInputFinish(String text);
}

/*
 * Provides a text-entry overlay for native code: an inflated bar with an EditText and buttons is
 * hosted in a transparent, full-width Dialog, and its events are passed out through static native
 * methods. showInputView sets up the field and shows the dialog on the UI thread. A global-layout
 * listener on the activity's root view works out the soft keyboard height from the visible display
 * frame, reports it, and moves the bar above the keyboard through updateKeyboardHeight,
 * setLocationType and updateLocationType. Every way out (buttons, IME action, a mask tap, closing
 * the keyboard, dialog cancel) goes through inputFinish, which the m_finished flag lets run once
 * per session. initialize must be called to publish the static instance and register with native
 * code.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class XyqmEditText {
    /**
     * Static, so each construction replaces the activity that every instance uses.
     */
    private static Activity m_activity;
    private Platform mPlatform;
    private FrameLayout m_edit_layout = null;
    private LinearLayout m_linear_layout = null;
    private Button m_okBtn = null;
    private Button m_cancelBtn = null;
    private Button m_emoteBtn = null;
    private Button m_delBtn = null;
    private View.OnClickListener m_okBtnListener = null;
    private View.OnClickListener m_cancelBtnListener = null;
    private View.OnClickListener m_emoteBtnListener = null;
    private View.OnClickListener m_delBtnListener = null;
    private EditText editText;
    /**
     * Text last set from code or accepted from the field; afterTextChanged compares against it to
     * decide whether to report the caret.
     */
    private String m_text = "";
    /**
     * Snapshot taken in beforeTextChanged so afterTextChanged can skip edits that leave the string
     * the same.
     */
    private String last_text = "";
    private Dialog mInputViewDialog = null;
    private View mView;
    private Rect m_location = null;
    /**
     * Bottom offset from showInputView; only its sign is read: a negative value parks the bar
     * off-screen in keyboard mode.
     */
    private int m_deltaH = 0;
    /**
     * Requested caret index; -1 or an index at or past the text length puts the caret at the end.
     */
    private int m_cursor = -1;
    /**
     * Top margin used in top-anchored mode (location type 0).
     */
    private int m_deltaHFloat = 0;
    /**
     * Delay in milliseconds before the bar is revealed in keyboard mode; 0 or less reveals it at
     * once.
     */
    private int m_delayTime = 0;
    private int m_multline = 0;
    private int m_location_type = 0; //0代表固定在顶部，1代表固定在键盘上
    /**
     * Top margin that places the bar just above the keyboard, computed in updateKeyboardHeight.
     */
    private int m_keyboard_h = 0;
    /**
     * Last keyboard height the layout listener acted on; inputFinish resets it to 0 so the next
     * keyboard appearance counts as a change.
     */
    private static int mInputViewHeight = 0;
    private boolean m_is_vkb_shown = false;
    /**
     * True while no input session is open; it starts true, so inputFinish before any show does
     * nothing.
     */
    private boolean m_finished = true;
    private int m_edit_left = 0;
    private int m_edit_top = 0;
    /**
     * Nonzero keeps the dim at 0 in keyboard mode; zero dims the background to 0.6.
     */
    private int m_hideMask = 0;
    private Handler m_handle = null;
    /**
     * Pending reveal task; a new layout pass removes it before posting another, so only the latest
     * reveal runs.
     */
    private Runnable m_runable = null;
    /**
     * Holds the resolved InputType flags, not the raw keyboard code passed in.
     */
    private int m_vk_type = 1;
    private int mKeyboardLeft = 0;
    private int mKeyboardRight = 0;
    /**
     * Root size, refreshed on every layout pass; width greater than height is treated as landscape
     * in showInputView.
     */
    private int mRootWidth = 0;
    private int mRootHeight = 0;

    /**
     * Builds the views and the dialog straight away, but does not publish the static instance;
     * initialize does that.
     */
    public XyqmEditText(Activity activity, Platform platform) {
        m_activity = activity;
        mPlatform = platform;
        initInputView();
    }

    // 引擎接口。
    public static XyqmEditText instance = null;
    /**
     * Logs an error and returns null when initialize has not yet been called.
     */
    public static XyqmEditText getInstance() {
        if (null == instance) {
            Log.e("XyqmEditText", "instance is null");
        }
        return instance;
    }

    /**
     * The instance is published before NativeRegisterClass runs.
     */
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    private void initInputView() {
        LayoutInflater inflater = LayoutInflater.from(m_activity);
        mView = inflater.inflate(R.layout.xyqmuiinputview, null);
        m_linear_layout = (LinearLayout) mView.findViewById(R.id.base_linear_layout);
        m_edit_layout = (FrameLayout) mView.findViewById(R.id.edit_frame_layout);
        editText = (EditText) mView.findViewById(R.id.edit_text);

        // The root size read here may be 0 before the first layout; the listener below refreshes
        // it on each pass.
        final View v = m_activity.getWindow().peekDecorView().getRootView();
        mRootWidth = v.getRootView().getWidth();
        mRootHeight = v.getRootView().getHeight();
        Log.e("XyqmEditText", "init input view:" + Integer.toString(mRootWidth) + " " + Integer.toString(mRootHeight));
        m_handle = new Handler();

        // Runs on every layout of the activity window, even while the dialog is hidden; it
        // refreshes the root size and then returns early unless the dialog is showing.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                Log.e("XyqmEditText", "on global layout");
                boolean flag = isVisible();
                Log.d("XyqmEditText", "visible:" + flag);

                v.getWindowVisibleDisplayFrame(rect);
                mRootWidth = v.getRootView().getWidth();
                mRootHeight = v.getRootView().getHeight();
                Log.e("XyqmEditText", "view: " + Integer.toString(mRootWidth) + " " + Integer.toString(mRootHeight));
                Log.e("XyqmEditText", "rect: " + Integer.toString(rect.left) + "," + Integer.toString(rect.top) + "," + Integer.toString(rect.right) + "," + Integer.toString(rect.bottom));

                // Keyboard height is root height minus visible frame height; for example a root of
                // 2400 and a visible frame of 1500 give h = 900.
                int h = mRootHeight - rect.height();
                Log.e("XyqmEditText", "heightDiff: " + Integer.toString(h));
                if (!isVisible()) {
                    return;
                }
                // On two specific device models, a small inset of 1 to 44 px that is below the
                // last recorded height is treated as no keyboard; for example, last 900 and h = 40
                // becomes 0.
                if((Build.MODEL.equals("Pixel 4a") || Build.MODEL.equals("Pixel 5")) && h > 0 && h <= 44 && mInputViewHeight > h) {
                    h = 0;
                }
                if (h >= 0) {
                    mKeyboardLeft = rect.left;
                    mKeyboardRight = rect.right;
                }
                // Acts only when the height changes. From 0 to 900 it reports OnHeightChanged(900,
                // false), then, since 900 > 150, repositions the bar, reports
                // OnKeyboardShow(width, 900, 1) and stores 900.
                if (h != mInputViewHeight && h >= 0) {
                    if (mInputViewHeight < h) {
                        OnHeightChanged(h, false);
                    }
                    // A fully closed keyboard cancels the dialog, and its cancel listener ends the
                    // input.
                    if (h == 0 && null != mInputViewDialog) {
                        mInputViewDialog.cancel();
                    }
                    // Heights above 150 px count as a keyboard; from 1 to 150 they count as the
                    // keyboard having gone, which ends an input that had shown one.
                    if (h > 150) {
                        m_is_vkb_shown = true;
                        updateKeyboardHeight(mRootWidth, mRootHeight, h);
                        OnKeyboardShow(mRootWidth, h, 1);
                    } else {
                        if (m_is_vkb_shown) {
                            inputFinish(false);
                        }
                    }
                    mInputViewHeight = h;
                }
            }
        });

        // GO, SEND, SEARCH, DONE and NONE all accept the input; any other action returns false and
        // is left to default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
                Log.d("initInputView", String.format("actionId: %d", actionId));
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    inputFinish(true);
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                last_text = editText.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code in showInputView or setInputText updates m_text first, so it
                // reports OnTextChanged but not OnCursorRefresh; user edits report both.
                String text = editText.getText().toString();
                if (!text.equals(last_text)) {
                    OnTextChanged(text);
                    if (!text.equals(m_text)) {
                        m_text = text;
                        OnCursorRefresh(editText.getSelectionEnd());
                    }
                }
            }
        });
        m_okBtn = (Button) mView.findViewById(R.id.ok_button);
        m_okBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button code is reported before OnInputFinish. OK sends 11 with success true;
                // cancel (12) and emote (13) finish with success false.
                OnInputFinishWithCode(11);
                inputFinish(true);
            }
        };
        m_okBtn.setOnClickListener(m_okBtnListener);
        m_cancelBtn = (Button) mView.findViewById(R.id.cancel_button);
        m_cancelBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnInputFinishWithCode(12);
                inputFinish(false);
            }
        };
        m_cancelBtn.setOnClickListener(m_cancelBtnListener);
        m_emoteBtn = (Button) mView.findViewById(R.id.emote_button);
        m_emoteBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnInputFinishWithCode(13);
                inputFinish(false);
            }
        };
        m_emoteBtn.setOnClickListener(m_emoteBtnListener);
        m_delBtn = (Button) mView.findViewById(R.id.del_button);
        m_delBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only clears the field; the watcher reports the empty text and the input stays
                // open.
                editText.setText("");
            }
        };
        m_delBtn.setOnClickListener(m_delBtnListener);

        mInputViewDialog = new Dialog(m_activity, R.style.MessiahAlertDialogStyle);
        mInputViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any cancel ends the input, or does nothing if it already ended, then hides the keyboard
        // 10 ms later on a Timer thread; the timer cancels itself after its one run.
        mInputViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                inputFinish(false);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        View view = m_activity.getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        timer.cancel();
                    }
                },10);
            }
        });
        // On show, asks for the keyboard on the field, then toggles a forced show.
        mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                m_activity.getWindow().peekDecorView();
                imm.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // A full-screen transparent mask sits under the bar, which is pinned to the top.
        FrameLayout m_base_layout = new FrameLayout(m_activity);
        View mask_view = new View(m_activity);
        mask_view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mask_view.setBackgroundColor(Color.TRANSPARENT);
        m_base_layout.addView(mask_view);
        FrameLayout.LayoutParams
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        mView.setLayoutParams(params);
        m_base_layout.addView(mView);

        // DOWN is consumed so that UP is delivered. On UP the tap is passed on as a begin and an
        // end at the same raw coordinates, then the input closes. Other actions return false.
        mask_view.setOnTouchListener(new View.OnTouchListener() {
                  public boolean onTouch(View v, MotionEvent event) {
                      if (event.getAction() == MotionEvent.ACTION_DOWN) {
                          return true;
                      }
                      if (event.getAction() == MotionEvent.ACTION_UP) {
                          float x = event.getRawX();
                          float y = event.getRawY();
                          Log.d("XyqmEditText", "touch on up: (" + x + "," + y + ")");
                          long id = event.getPointerId(0);
                          OnXyqmTouchesBegin(id, x, y);
                          OnXyqmTouchesEnd(id, x, y);
                          closeInputView();
                          return true;
                      }
                      return false;
                  }
              });

        mInputViewDialog.setContentView(m_base_layout);
        mInputViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // NOT_TOUCH_MODAL lets touches outside the dialog window reach windows behind it, and
        // setCanceledOnTouchOutside makes such touches cancel the dialog.
        mInputViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mInputViewDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Always returns true. If the dialog is already showing, every argument is ignored. Fields are
     * set on the caller's thread, and views are changed on the UI thread.
     */
    public boolean showInputView(
            final String text,
            int vk_type,
            final int return_type,
            final int max_length,
            final int styles,
            final int x,
            final int y,
            final int w,
            final int h,
            int bottom_offset,
            final int top_offset,
            int restore_delay_time,
            final int showEmote,
            int multiline,
            int close_animation_delay,
            int cursor,
            int hide_mask) {
        if (mInputViewDialog.isShowing()) {
            return true;
        }
        int type = getInputType(vk_type);
        m_vk_type = type;
        m_deltaH = bottom_offset;
        m_deltaHFloat = top_offset;
        m_delayTime = close_animation_delay;
        m_multline = multiline;
        m_edit_left = 0;
        m_edit_top = 0;
        m_cursor = cursor;
        m_hideMask = hide_mask;
        // Style bit 0x8 turns off suggestions and bit 0x4 makes text a hint; for example, styles =
        // 12 sets both.
        final int finalType = (styles & 0x8) != 0 ? type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : type;
        final boolean isHint = (styles & 0x4) != 0;

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window mWindow = mInputViewDialog.getWindow();
                mWindow.setDimAmount(0);
                mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                if(m_multline == 1){
                    editText.setInputType(finalType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }else{
                    editText.setInputType(finalType);
                }

                editText.requestFocus();
                // Cleared before show so that this session can be ended exactly once, including by
                // the dialog's own cancel.
                m_finished = false;
                mInputViewDialog.show();
                // Called after show because setLocationType does nothing while the dialog is
                // hidden.
                setLocationType(0);

                // In hint mode the field is emptied and m_text is left as it was.
                if(isHint) {
                    editText.setText("");
                    editText.setHint(text);
                } else {
                    m_text = text;
                    editText.setText(m_text);
                    // For text "abc", cursor 1 puts the caret at 1; cursor 3 or -1 puts it at 3,
                    // the end.
                    if(m_cursor >= 0 && m_cursor < m_text.length())
                        editText.setSelection(m_cursor);
                    else
                        editText.setSelection(m_text.length());
                    if (m_text.length() == 0) {
                        editText.setHint("");
                    }
                }

                editText.setFocusable(true);
                editText.setEnabled(true);
                editText.requestFocus();

                // return_type 1 to 4 pick SEND, NONE, GO and SEARCH, and anything else picks DONE;
                // every choice turns off the extract UI and full-screen IME.
                if (return_type == 1) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                } else if (return_type == 2) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                } else if (return_type == 3) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                } else if (return_type == 4) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                } else {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }
                View decorView = mWindow.getDecorView();
                View root = decorView.getRootView();

                if (!root.isInLayout()) {
                    root.requestLayout();
                }
                // A max_length of 0 or less leaves the field's filters untouched, so a limit set
                // by an earlier call stays in force.
                if (max_length > 0) {
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max_length);
                    editText.setFilters(new InputFilter[] { lengthFilter });
                }
                if (showEmote == 1) {
                    m_emoteBtn.setVisibility(View.VISIBLE);
                } else {
                    m_emoteBtn.setVisibility(View.GONE);
                }
                // A landscape root gets 106 px side padding and the OK button. Portrait gets 16 px
                // and hides OK and emote whatever showEmote says.
                if (mRootWidth > mRootHeight) {
                    m_linear_layout.setPadding(106, 0, 106, 0);
                    m_cancelBtn.setVisibility(View.VISIBLE);
                    m_okBtn.setVisibility(View.VISIBLE);
                } else {
                    m_linear_layout.setPadding(16, 0, 16, 0);
                    m_cancelBtn.setVisibility(View.GONE);
                    m_okBtn.setVisibility(View.GONE);
                    m_emoteBtn.setVisibility(View.GONE);
                }
                // Runs after the orientation branch, so the cancel button ends hidden in both
                // orientations.
                m_cancelBtn.setVisibility(View.GONE);
            }
        });
        return true;
    }

    /**
     * Posts the finish to the UI thread with success false and returns true at once.
     */
    public boolean closeInputView() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputFinish(false);
            }
        });
        return true;
    }

    /**
     * The order is: keyboard-hidden report (only if a keyboard was seen), then the text report,
     * then the height reset, then the dialog cancel, which calls back in and returns early.
     */
    public void inputFinish(boolean success) {
        // The dialog's cancel comes back here: each input ends once.
        if (m_finished) {
            return;
        }
        m_finished = true;
        if (m_is_vkb_shown) {
            OnKeyboardShow(0, 0, 0);
        }
        m_is_vkb_shown = false;
        OnInputFinish(editText.getText().toString(), success);
        mInputViewHeight = 0;
        mInputViewDialog.cancel();
    }

    public int getKeyboardLeft() {
        return mKeyboardLeft;
    }

    public int getKeyboardRight() {
        return mKeyboardRight;
    }

    /**
     * The type is stored even while hidden; layout is only applied while the dialog shows.
     */
    public void setLocationType(final int type) {
        m_location_type = type;
        if (!isVisible()) {
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLocationType();
            }
        });
    }

    /**
     * Pins the dialog window full-width at the top-left and hides the bar while margins change. A
     * reveal then runs after 500 ms in top mode, or after m_delayTime (or at once) in keyboard
     * mode.
     */
    private void updateLocationType() {
        Window mWindow = mInputViewDialog.getWindow();
        WindowManager.LayoutParams p = mWindow.getAttributes();
        p.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.x = 0;
        p.y = 0;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(p);
        mView.setVisibility(View.GONE);

        // Top mode uses top_offset as the margin. Keyboard mode uses m_keyboard_h, or -2000 when
        // bottom_offset is negative, which places the bar above the screen.
        if (m_location_type == 0) {
            m_edit_left = 0;
            m_edit_top = m_deltaHFloat;
        } else {
            m_edit_left = 0;
            if (m_deltaH < 0)  {
                m_edit_top = -2000;
            } else {
                m_edit_top = m_keyboard_h;
            }
        }

        if (m_handle == null) {
            m_handle = new Handler();
        }
        if (m_location_type == 0) {
            if (m_runable != null) {
                m_handle.removeCallbacks(m_runable);
                m_runable = null;
            }

            m_runable = new Runnable() {
                @Override
                public void run() {
                    updateEditViewVisible();
                }
            };
            m_handle.postDelayed(m_runable, 500);
        } else {
            if (m_runable != null) {
                m_handle.removeCallbacks(m_runable);
                m_runable = null;
            }
            if (m_delayTime > 0) {
                m_runable = new Runnable() {
                    @Override
                    public void run() {
                        updateEditViewVisible();
                    }
                };
                m_handle.postDelayed(m_runable, m_delayTime);
            } else {
                updateEditViewVisible();
            }
        }
    }

    public boolean isVisible() {
        return mInputViewDialog.isShowing();
    }

    /**
     * The bar's top margin is root height minus keyboard height minus bar height; for example 2400
     * − 900 − 120 = 1380. It then switches to keyboard mode.
     */
    public void updateKeyboardHeight(int w, int h, int kh) {
        int vw = mView.getWidth();
        int vh = mView.getHeight();
        Log.e("XyqmEditText", "updateKeyboardHeight: " + Integer.toString(vw) + "," + Integer.toString(vh));
        Log.e("XyqmEditText", "updateKeyboardHeight: " + Integer.toString(h) + "," + Integer.toString(kh));
        Log.e("XyqmEditText", "updateKeyboardHeight: " + m_activity.getResources().getDisplayMetrics().density);
        m_keyboard_h = h - kh - vh;
        setLocationType(1);
    }

    /**
     * Applies the stored margins to the bar layout and shows it. In keyboard mode the dim depends
     * on hide_mask; top mode keeps the dim of 0 set in showInputView.
     */
    public void updateEditViewVisible() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = m_edit_left;
        params.topMargin = m_edit_top;
        mView.setVisibility(View.VISIBLE);
        m_linear_layout.setLayoutParams(params);

        if (m_location_type != 0) {
            Window mWindow = mInputViewDialog.getWindow();
            if (m_hideMask != 0) {
                mWindow.setDimAmount(0);
            } else {
                mWindow.setDimAmount((float)0.6);
            }
        }
        // Only drops the reference, because this call is the posted task itself or runs in its
        // place.
        if (m_runable != null) {
            m_runable = null;
        }
    }

    /**
     * Replaces the text and puts the caret at the end; m_text is set first, so the watcher reports
     * the text but not the caret.
     */
    public boolean setInputText(String text) {
        m_text = text;
        editText.setText(m_text);
        editText.setSelection(m_text.length());
        return true;
    }

    /**
     * Implemented in native code and called from Java to report events; in the code shown,
     * OnHeightChanged is always passed false.
     */
    public static native void NativeRegisterClass();
    public static native void OnKeyboardShow(int width, int height, int state);
    public static native void OnInputFinish(String text, boolean is_enter);
    public static native void OnInputFinishWithCode(int code);
    public static native void OnTextChanged(String text);
    public static native void OnCursorRefresh(int cursor);
    public static native void OnHeightChanged(float height, boolean flag);
    public static native void OnXyqmTouchesBegin(long pointerId, float x, float y);
    public static native void OnXyqmTouchesEnd(long pointerId, float x, float y);

    /**
     * Keyboard codes accepted by getInputType.
     */
    static final int TYPE_NUMBER = 1;

    static final int TYPE_ALPHABET = 2;

    static final int TYPE_ALPHANUMERIC = 3;

    static final int TYPE_EMAILADDRESS = 4;

    static final int TYPE_PASSWORD = 5;
    /**
     * Maps codes 1 to 5 to InputType flags; 2, 3 and any unknown code give plain text, and 5 gives
     * text with the password variation.
     */
    private int getInputType(int kbType) {
        int type = InputType.TYPE_CLASS_TEXT;
        switch (kbType) {
            case TYPE_NUMBER:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case TYPE_ALPHABET:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case TYPE_ALPHANUMERIC:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case TYPE_EMAILADDRESS:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case TYPE_PASSWORD:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            default:
                type = InputType.TYPE_CLASS_TEXT;
                break;

        }
        return type;
    }
}

/*
 * Shows a text-entry overlay for native code: a full-screen translucent dialog that holds one edit
 * box, placed at coordinates the caller gives, with the soft keyboard held visible. showInputView
 * maps the key type and loads an optional font, and createEditBox then builds the dialog on the UI
 * thread and installs a global-layout listener on the activity's decor view. That listener
 * measures the keyboard as the pixel gap below the visible display frame, reports it to native
 * code, shows the cursor once the keyboard appears, and after a 180 ms debounce finishes or closes
 * input when the keyboard shrinks or settles under 150 px. Text edits, editor actions, taps on the
 * dialog and cancels all go to native callbacks, and inputFinish and closeEditBox tear down the
 * dialog, the edit box and the listener.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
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
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ImmersiveEditText {

	/**
	 * Key-type codes passed in as vkType; getInputType turns them into InputType values, and
	 * TYPE_ALPHABET and TYPE_ALPHANUMERIC reach its plain-text default.
	 */
	static final int TYPE_NUMBER		= 1;
	static final int TYPE_ALPHABET		= 2;
	static final int TYPE_ALPHANUMERIC	= 3;
	static final int TYPE_EMAILADDRESS	= 4;
	static final int TYPE_PASSWORD		= 5;
	
	/**
	 * Static and overwritten by every constructor, so all instances share the activity from the
	 * most recent construction.
	 */
	static private Activity m_activity = null;
	private ImmersiveEditBox mEditText = null;
	private Dialog mEditTextDialog = null;
	private View mEditTextView = null;
	private ViewGroup mEditTextViewGroup = null;
	private int mEditTextTop = 0;
	/**
	 * Left and right edges of the visible display frame, recorded by the layout listener whenever
	 * the measured gap is zero or more.
	 */
	private int mKeyboardLeft = 0;
	private int mKeyboardRight = 0;
	private boolean mIgnoreHeightChange = false;
	/**
	 * Latest geometry from updateEditBox; refreshEditBox applies the x, y and width taken from
	 * these fields.
	 */
	private int mPositionX = 0;
	private int mPositionY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Holds an InputType value that getInputType has already mapped, not the raw vkType code.
	 */
	private int m_vk_type = 0;
	private int m_multiline = 0;
	private Timer mTimer = null;
	private Timer mHeightDiffTimer = null;
	/**
	 * -1 means the listener is armed with no measurement yet, 0 means finished or closed, and a
	 * positive value is the largest keyboard gap seen this session; closeInputView treats 0 as
	 * nothing to close.
	 */
	static private int mInputViewHeight = 0;
	/**
	 * Running maximum across sessions; nothing shown here resets it.
	 */
	static private int mMaxInputViewHeight = 0;
	/**
	 * Set when a measured gap is smaller than the stored height, which means the keyboard is
	 * shrinking or hiding.
	 */
	private boolean mClosing = false;
	/**
	 * True while the cursor stays hidden, waiting for the keyboard to appear; it is armed only
	 * when m_ignoreFloatKeyboard is 0.
	 */
	private boolean mKeyboardProbePending = false;
	/**
	 * Nonzero turns off the cursor probe and the timer-driven finish or close in the layout
	 * listener.
	 */
	private int m_ignoreFloatKeyboard = 0;
	private Typeface mCustomTypeface = null;
	private FrameLayout.LayoutParams mLayoutParams = null;
	private ViewTreeObserver.OnGlobalLayoutListener listener = null;

	private final Platform mPlatform;
	/**
	 * Touches the view only when the visibility really changes, and does nothing when no edit box
	 * exists.
	 */
	private void setNativeCursorVisible(boolean visible)
	{
		if (mEditText != null && mEditText.isCursorVisible() != visible)
		{
			mEditText.setCursorVisible(visible);
		}
	}

	/**
	 * Inflates the container once, but does not publish the singleton; initialize must run before
	 * getInstance returns this object.
	 */
	public ImmersiveEditText(Activity activity, Platform platform)
	{
		m_activity = activity;
		mPlatform = platform;
		initEditBox();
	}

	/** @brief Used to implement a singleton
	*/
	public static ImmersiveEditText	instance = null;

	/**
	 * Returns null, with an error log, until some instance has called initialize.
	 */
	public static ImmersiveEditText	getInstance()
	{
		if (instance == null)
			Log.e("ImmersiveEditText", "instance is null");

		return instance;
	}
	
	/**
	 * Publishes this object as the singleton before registering the native methods.
	 */
	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}

	/**
	 * Below API R, reapplies the current text and layout while a dialog is open; on R and above it
	 * does nothing.
	 */
	public void onGlobalLayout() {
		if (mEditTextDialog != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			refreshEditBox(mEditText.getText().toString());
		}
	}
	
	/**
	 * Resets the session state on every call, even when a listener already exists. Setting the
	 * height to -1 makes the first measurement, including 0, count as a change.
	 */
	private void addOnGlobalLayoutListener()
	{
		mClosing = false;
		mInputViewHeight = -1;
		mKeyboardProbePending = (m_ignoreFloatKeyboard == 0);
		
		if (listener != null)
			return;

		listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				Rect keyboardDisplayFrame = new Rect();
				View view = m_activity.getWindow().peekDecorView().getRootView();
				view.getWindowVisibleDisplayFrame(keyboardDisplayFrame);
				
				// Example: root height 2400 and frame bottom 1500 give a 900 px gap covered by the
				// keyboard.
				int heightDiff = view.getRootView().getHeight() - keyboardDisplayFrame.bottom;
				
				if(heightDiff >= 0)
				{
					mKeyboardLeft = keyboardDisplayFrame.left;
					mKeyboardRight = keyboardDisplayFrame.right;
				}
				
				// Repeated layouts with an unchanged gap are ignored; only changes reach the logic
				// below.
				if (heightDiff != mInputViewHeight && heightDiff >= 0) {
					
					// A growing gap records the new height and clears closing. A smaller gap only
					// sets closing and keeps the stored height, so 900 followed by 0 leaves 900
					// with closing true.
					if (mInputViewHeight < heightDiff) {
						mClosing = false;
						mInputViewHeight = heightDiff;						
					} else  {
						mClosing = true;
					}
							
					// Cancels the earlier timer so that only the last change inside 180 ms acts,
					// which debounces the keyboard animation.
					if (mHeightDiffTimer != null) {
						mHeightDiffTimer.cancel();
						mHeightDiffTimer = null;
					}

					final Timer heightDiffTimer = new Timer();
					mHeightDiffTimer = heightDiffTimer;
					mHeightDiffTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the Timer thread. A closing keyboard finishes input on the
							// UI thread and reports the text. A keyboard that settles under 150 px
							// instead reports its height and closes without OnInputFinish.
							if (m_ignoreFloatKeyboard == 0 && (mInputViewHeight < 150 || mClosing)) {
								
								if (mClosing) {
									m_activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											inputFinish(false);
										}
									});
								} else {
									OnHeightChanged(mInputViewHeight, false);
									mInputViewHeight = 0;
									
									closeEditBox();
								}
							}
							
							// Uses the captured local so the timer cancels its own thread whatever
							// mHeightDiffTimer holds now.
							heightDiffTimer.cancel();
							mHeightDiffTimer = null;
						}
					}, 180);
					
					if (mInputViewHeight > mMaxInputViewHeight) {
						mMaxInputViewHeight = mInputViewHeight;
					}

					// A gap of 0 while closing cancels the dialog at once, and the cancel listener
					// then finishes input. The pending timer is dropped so it does not act on the
					// same close.
					if (heightDiff == 0) {
						if (mClosing && mEditTextDialog != null) {
							mEditTextDialog.cancel();
							
							if (mHeightDiffTimer != null) {
								mHeightDiffTimer.cancel();
								mHeightDiffTimer = null;
							}
						}
					}				
					else if (mEditText != null && heightDiff >= 150) 
					{
						// The keyboard is up: show the cursor that was hidden at creation.
						if (mKeyboardProbePending)
						{
							mKeyboardProbePending = false;

							setNativeCursorVisible(true);
						}

						// Reports the full root view width with the gap as height and visible flag
						// 1, on every change of 150 px or more, so native code sees each resize.
						view = view.getRootView();
						int keyboardWidth = view.getWidth();
						int keyboardHeight = heightDiff;
						
						// Fires again for each later resize at or above the threshold, not just
						// the first.
						OnKeyboardShow(keyboardWidth, keyboardHeight, 1);
					}
					
				}
			}
		};

		m_activity.getWindow().peekDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	/**
	 * Does nothing when no listener is registered. Zeroing the height afterwards makes
	 * closeInputView see the closed state.
	 */
	private void removeOnGlobalLayoutListener()
	{
		if (listener == null)
			return;

		m_activity.getWindow().peekDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);

		listener = null;
		
		// Reset mInputViewHeight
		mInputViewHeight = 0;
		mKeyboardProbePending = false;
	}

	/* initialize the editbox */
	private void initEditBox()
	{
		// Inflated once per instance; each session adds its edit box to mEditTextViewGroup and
		// removes it again.
		mEditTextView = LayoutInflater.from(m_activity).inflate(
				R.layout.inputview2, null);
		
		/* find the container layout */
		mEditTextViewGroup = (ViewGroup) mEditTextView
				.findViewById(R.id.layout);

		return;
	}
	
	/**
	 * Reports the keyboard hidden (0,0,0) first, then the final text, then closes. When the cancel
	 * listener fires after closeEditBox has cleared mEditText, the null check turns this call into
	 * a no-op.
	 */
	private void inputFinish(boolean isFromAction) {
		if (mEditText != null)
		{
			OnKeyboardShow(0, 0, 0);
			
			if (mEditText.getText() != null)
				OnInputFinish(mEditText.getText().toString(), isFromAction);
			
			mInputViewHeight = 0;
			
			closeEditBox();
		}
	}
	
    /* close the editbox */
	public void closeEditBox() {
		// Teardown is always posted to the UI thread, because callers include the height timer
		// thread. It does nothing once mEditTextDialog is null, so repeated calls have no effect.
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if (mEditTextDialog != null) 
				{
					InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					if (mEditText != null) {
						
						// Hides the keyboard before detaching the view, because the window token
						// comes from the still-attached edit box.
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						ViewGroup parentGroup = (ViewGroup) mEditText.getParent();
						if (parentGroup != null) {
							parentGroup.removeView(mEditText);
						}
					}
					
					// Detaches the inflated container so the next dialog can take it as its
					// content view.
					ViewGroup parentGroup = (ViewGroup)mEditTextView.getParent();
					if (parentGroup != null) {
						parentGroup.removeView(mEditTextView);
					}
					
					mEditTextDialog.cancel();
					mEditTextDialog = null;
		
					mEditText = null;

					// Removes the layout listener last; this also zeroes the stored height and
					// clears the cursor probe.
					removeOnGlobalLayoutListener();
				}
			}
		});
		
	}
	
	/* create the editbox */
	public void createEditBox(
		final String strOriginMessage,
		final String hintMessage,
		final int vkLeft,
		final int vkTop,
		final int editWidth,
		final int editHeight,
		final int orignColor,
		final int fontSize,
		final int returnType,
		final int maxChar,
		final int inputType,
		final int multiline,
		final int bold) 
	{
		// Records the top on the caller's thread; everything else is posted to the UI thread,
		// where views must be built.
		mEditTextTop = vkTop;
				
		Log.d("createEditBox", String.format("%d - %d", editWidth, editHeight));
		
		m_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// Arms the listener before the dialog shows, so the keyboard's first layout pass
				// is measured.
				addOnGlobalLayoutListener();

				// Receives touches the edit box does not take. DOWN is consumed, and UP is sent to
				// native code as a begin/end pair with the same pointer id at raw screen
				// coordinates, then ends input as a non-action finish.
				mEditTextDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
					public boolean onTouchEvent(MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							float x = event.getRawX();
							float y = event.getRawY();
							Log.d("XyqmEditText", "touch on up: (" + x + "," + y + ")");

							long pointId = event.getPointerId(0);

							OnImmersiveTouchesBegin(pointId, x, y);
							OnImmersiveTouchesEnd(pointId, x, y);
							
							mInputViewHeight = 0;
							inputFinish(false);

							return true;
						}
						
						return false;
					}					
				};
				
				mEditTextDialog.setCanceledOnTouchOutside(true);
				WindowManager.LayoutParams params = mEditTextDialog.getWindow().getAttributes();
				// Full-screen, unlimited layout and, on P and above, drawing into the cutout make
				// the dialog span the whole display from 0,0.
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
				}
				params.gravity = Gravity.LEFT|Gravity.TOP;
				params.x = 0;
				params.y = 0;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mEditTextDialog.getWindow().setAttributes(params);
				
				// get (possible) cutout height
				int inset_y = 0;
				// On R and above the decor stops fitting system windows and no offset is applied.
				// On P–Q, landscape subtracts the left inset when the orientation code is 3, or 4
				// on P only, and portrait subtracts the top inset.
				int inset_offset_x = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				{
					mEditTextDialog.getWindow().setDecorFitsSystemWindows(false);
				}
				else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P)
				{
					Configuration config = m_activity.getResources().getConfiguration();
					if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						int iScreenOrientation = MessiahNativeActivity.getScreenOrientation();
						WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
						if(insets != null && (iScreenOrientation == 3 || (iScreenOrientation == 4 && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) ) )
						{
							inset_offset_x = insets.getSystemWindowInsetLeft();
						}
					}
					else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
						if(insets != null)
							inset_y = insets.getSystemWindowInsetTop();
					}
				}
				
				// Creates a new edit box for each session, using the application context.
				mEditText = new ImmersiveEditBox(m_activity.getApplicationContext());
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.setBackgroundColor(0);
				
				// Hide the cursor until the soft keyboard is shown.
				mEditText.setCursorVisible(!mKeyboardProbePending);
				
				// Uses the custom font when one loaded, otherwise the view's default; only bold ==
				// 1 selects bold.
				Typeface baseTypeface;
				if (mCustomTypeface != null) {
					baseTypeface = mCustomTypeface;
				} else {
					baseTypeface = mEditText.getTypeface();
				}
				if (bold == 1) {
					mEditText.setTypeface(baseTypeface, Typeface.BOLD);
				} else {
					mEditText.setTypeface(baseTypeface, Typeface.NORMAL);
				}
				// Single-line is set first; the multiline branch below replaces the input type
				// afterwards.
				mEditText.setSingleLine();
				mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
				// returnType 1 is send, 2 none, 3 go and 4 search, and anything else is done. Each
				// adds flags that stop the keyboard from switching to an extract or full-screen
				// editor.
				if (returnType == 1) {
					mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND | 
							EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if (returnType == 2) {
					mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE | 
							EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if (returnType == 3) {
					mEditText.setImeOptions(EditorInfo.IME_ACTION_GO | 
							EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if (returnType == 4) {
					mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | 
							EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);	
				}
				else {
					mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | 
							EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				
				if (multiline == 1) {
					mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
					// inputType is already an InputType from getInputType. Multi-line is added
					// on top of setSingleLine and capped at 15 lines.
					mEditText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					mEditText.setMaxLines(15);
				} else {
					mEditText.setInputType(inputType);
				}
				
				// A maxChar of 0 or less leaves length unlimited; otherwise this filter replaces
				// any existing filters.
				if (maxChar > 0) {
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(maxChar);
					mEditText.setFilters(filters);
				}

				// fontSize is taken as raw pixels, not scaled units.
				mEditText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float)fontSize);
				// Remove the extra space above and below the text
				mEditText.setIncludeFontPadding(mCustomTypeface != null ? false : true);
				mEditText.setPadding(0, 0, 0, 0);
				// Alpha is forced opaque and only the low 24 bits are used; for example 0x00FF8000
				// becomes RGB(255,128,0).
				mEditText.setTextColor(Color.argb(0xFF, (orignColor >> 16) & 0xFF, (orignColor >> 8) & 0xFF, orignColor & 0xFF));
				// Fires for every edit, including the setText below, and always sends the full
				// current text.
				mEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						if (mEditText.getText() != null)
							OnTextChanged(mEditText.getText().toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}
				});
				
				mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener () {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.d("initInputView", String.format("actionId: %d" , actionId));
						
						// All five actions finish input with isFromAction true; other ids return
						// false so the default handling runs.
						if (actionId == EditorInfo.IME_ACTION_DONE ||
								actionId == EditorInfo.IME_ACTION_SEND ||
								actionId == EditorInfo.IME_ACTION_SEARCH ||
								actionId == EditorInfo.IME_ACTION_NONE ||
								actionId == EditorInfo.IME_ACTION_GO) {
							inputFinish(true);
							
							return true;
						}
					
						return false;
					}
				});
				
				mEditText.setText(strOriginMessage);
				mEditText.setHint(hintMessage);
				// Places the caret at the end; strOriginMessage must not be null here.
				mEditText.setSelection(strOriginMessage.length());
				
				mLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Margins are the caller's coordinates minus the inset, so vkLeft 300 with an 80
				// px left inset gives 220.
				mLayoutParams.leftMargin = vkLeft - inset_offset_x;
				mLayoutParams.topMargin = vkTop - inset_y;
				mLayoutParams.width = editWidth;
				mLayoutParams.height = editHeight;
				mLayoutParams.gravity = Gravity.START|Gravity.TOP;

				mEditTextViewGroup.addView(mEditText, mLayoutParams);

				mEditTextDialog.setContentView(mEditTextView);
				
				// Any cancel, such as back or a touch outside, finishes input without an action.
				mEditTextDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						inputFinish(false);
					}
				});
				
				// Requests the keyboard once the dialog is on screen; the soft-input mode below
				// keeps it visible and does not adjust the layout.
				mEditTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEditText, 0);
					}
				});

				Window window = mEditTextDialog.getWindow();
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | 
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        
				// Focuses the edit box before show, so showSoftInput has a focused target.
				mEditText.requestFocus();
				
				mEditTextDialog.show();
			}
		});
		
		return;
	}
	
	/**
	 * Refuses a second call while a dialog exists. It returns true before the dialog is built,
	 * because createEditBox only posts the work; a font that fails to load is logged and the
	 * default is used.
	 */
	public boolean showInputView(String originMessage, String hintMessage, int vkType, int returnType, 
			int maxChar, int multiline, int vkLeft, int vkTop, int editWidth, int editHeight, int fontSize, 
			int orignColor, int bold, int ignoreFloatKeyboard, String fontPath) 
	{
		if (mEditTextDialog != null) {
			Log.e("showInputView", "Cannot show input view more than once.");
			return false;
		}
		
		m_vk_type = getInputType(vkType);
		m_multiline = multiline;
		m_ignoreFloatKeyboard = ignoreFloatKeyboard;

		mCustomTypeface = null;
		if (fontPath != null && !fontPath.isEmpty()) {
			try {
				File fontFile = new File(fontPath);
				if (fontFile.exists()) {
					mCustomTypeface = Typeface.createFromFile(fontFile);
				}
			} catch (Exception e) {
				Log.w("EditBox111", "Failed to load font: " + e.getMessage());
			}
		}
		
		createEditBox(
				originMessage, 
				hintMessage, 
				vkLeft, 
				vkTop, 
				editWidth, 
				editHeight, 
				orignColor, 
				fontSize, 
				returnType, 
				maxChar, 
				m_vk_type, 
				multiline, 
				bold);

		return true;
	}
	
	/**
	 * Returns false only when the stored height is exactly 0; a value of -1 or above 0 proceeds.
	 * It reports the text without the OnKeyboardShow(0,0,0) that inputFinish sends, and returns
	 * true when no dialog exists.
	 */
	public boolean closeInputView() {
		if (mEditTextDialog != null) {
			
			if (mInputViewHeight == 0)
				return false;
			
			mInputViewHeight = 0;
			
			if (mEditText != null && mEditText.getText() != null)
				OnInputFinish(mEditText.getText().toString(), false);
			
			closeEditBox();
		}
		
		return true;
	}

	/**
	 * Reapplies the text (which fires OnTextChanged), the input type and the position. It reuses
	 * mLayoutParams from createEditBox, so the height set there stays.
	 */
	private void refreshEditBox(final String strOriginMessage) 
    {
		// show and move
    	m_activity.runOnUiThread(new Runnable()  {
    		public void run() {
    			  
    			if (mEditTextDialog != null) {

					int inset_y = 0;
					int inset_offset_x = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
					{
						Configuration config = m_activity.getResources().getConfiguration();
						if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							int iScreenOrientation = MessiahNativeActivity.getScreenOrientation();
							WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
							if(insets != null && (iScreenOrientation == 3 || (iScreenOrientation == 4 && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) ) )
							{
								inset_offset_x = insets.getSystemWindowInsetLeft();
							}
						}
						else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
							if(insets != null)
								inset_y = insets.getSystemWindowInsetTop();
						}
					}

					mEditText.setText(strOriginMessage);
					mEditText.setSelection(strOriginMessage.length());
					
					if (m_multiline == 1) {
						mEditText.setInputType(m_vk_type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						mEditText.setMaxLines(15);
						mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
					} else {
						mEditText.setInputType(m_vk_type);
						mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
					}
					
					// The view must be detached before addView, since a view with a parent cannot
					// be added again.
					ViewGroup parentGroup = (ViewGroup) mEditText.getParent();
	    			if (parentGroup != null) {
	    				parentGroup.removeView(mEditText);
	    			}
	    			
					// Same inset correction as in createEditBox, but here only between P and Q.
					mLayoutParams.leftMargin = mPositionX - inset_offset_x;
					mLayoutParams.topMargin = mPositionY - inset_y;
					mLayoutParams.width = mWidth;
					mEditTextViewGroup.addView(mEditText, mLayoutParams);
					
					mEditText.requestFocus();
				}
    		}
    	});
    }
	
	/**
	 * Stores the geometry at once and schedules a refresh 10 ms later only when none is pending. A
	 * call inside that window updates the fields the pending refresh reads, but the text comes
	 * from the first call.
	 */
	public boolean updateEditBox(final String text, 
								 int x,
                                 int y,
                                 int width,
                                 int height,
                                 int vkType)
    {
    	this.mPositionX = x;
    	this.mPositionY = y;
    	mWidth = width;
    	mHeight = height;
    	this.m_vk_type = getInputType(vkType);
    	
    	if (mTimer == null) {
    		mTimer = new Timer();
    		mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {

			    	// refresh the editbox
			    	refreshEditBox(text);
			    	
			    	mTimer.cancel();
			    	mTimer = null;
				}
			}, 10);
    	}
    	
    	return true;
    }
	
	/**
	 * Values from the last measurement with a gap of zero or more; 0 before any measurement.
	 */
	public int getKeyboardLeft() {
		return mKeyboardLeft;
	}
	
	public int getKeyboardRight() {
		return mKeyboardRight;
	}
	
	// native methods
	public native static void NativeRegisterClass();
    /**
     * Implemented in native code; OnInputFinish's second argument is true only when an editor
     * action ended input.
     */
    public native static void OnTextChanged(String strText);
    public native static void OnInputFinish(String strText, boolean isVkType);
    public native static void OnImmersiveTouchesBegin(long id, float x, float y);
    public native static void OnImmersiveTouchesEnd(long id, float x, float y);
    public native static void OnKeyboardShow(int width, int height, int visible);
    public native static void OnHeightChanged(float height, boolean closing);
	
	/**
	 * 1 gives number, 4 email, and both 5 and 99 give password; every other code, including 2 and
	 * 3, gives plain text.
	 */
	private int getInputType(int vk_type) {

		switch(vk_type) {
		case ImmersiveEditText.TYPE_NUMBER:
			return InputType.TYPE_CLASS_NUMBER;
		case ImmersiveEditText.TYPE_EMAILADDRESS:
			return InputType.TYPE_CLASS_TEXT | 
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case ImmersiveEditText.TYPE_PASSWORD:
		case 99:
			return InputType.TYPE_CLASS_TEXT | 
			InputType.TYPE_TEXT_VARIATION_PASSWORD;
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}
}

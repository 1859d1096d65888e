/*
 * Runs face liveness detection and returns the outcome to the caller through setResult. onCreate
 * loads a config token, binds the detector to the camera preview and registers a listener that
 * drives the UI. The action list builds numbered step views, PASSED tips advance the step, ready
 * starts a 30 second countdown, success returns RESULT_OK with a token, and errors or timeout open
 * a retry/return dialog. onStart resets and restarts detection, onStop pauses it, and onDestroy
 * releases the detector only while finishing. DetectResult.parse reads back the result_code and
 * result_token extras.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.ErrorDialog;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;

import java.util.Arrays;

/**
 * 易盾活体检测Activity
 * activity 返回数据：
 *     RESULT_OK   code=0, token=xxxx
 *     RESULT_CANCELED   code= other
 */
public class YiDunAliveDetectActivity extends FragmentActivity {
    /**
     * Holds the token passed to detector.init; it is distinct from the result token delivered in
     * onPassed.
     */
    private String token = "";

    private TextView stepTipView;
    private TextView errorTipView;
    private ImageView stepGifView;
    private TextView countdownView;
    private NISCameraPreview cameraPreview;
    /**
     * Stays null until onActionCommands supplies a non-empty list, and resetDetect sets it back to
     * null; onStateTipChanged ignores tips while it is null.
     */
    private ActionType[] actionTypes;
    private AliveDetector detector;
    private CountDownTimer countDownTimer;

    private ErrorDialog errorDialog;
    private TextView[] stepViews;
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    /**
     * Counts the PASSED tips seen so far and indexes actionTypes; step views below this index are
     * shown enabled.
     */
    private int actionIndex = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes, and cancelDetect then sets the cancel result and
        // calls finish again.
        cancelDetect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String currentToken = FeatureSupport.getConfig(this, 20002);
        // Without a token the screen closes before setContentView, so every view and the detector
        // stay null. When onStart runs next, restartDetect does nothing.
        if (TextUtils.isEmpty(currentToken)) {
            cancelDetect();
            return;
        }
        this.token = currentToken;
        setContentView(R.layout.netease_mpay__login_yidun_alive_detect);
        initViews();

        errorDialog = new ErrorDialog(this);
        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);
        // The detector is initialised before the listener is attached, and startDetect runs only
        // after the listener is set, so no callback is missed. onStart then follows and runs
        // restartDetect as well.
        detector.init(this, cameraPreview, token);
        detector.setDetectedListener(new DetectedListener() {
            @Override
            public void onActionCommands(ActionType[] actionTypes) {
                Logger2.debug("AliveDetect: onActionCommands: " + Arrays.toString(actionTypes));
                setActionSequence(actionTypes);
            }

            @Override
            public void onCheck() {
                Logger2.debug("AliveDetect: onCheck");
            }

            @Override
            public void onError(int code, String message, String token) {
                Logger2.debug("AliveDetect: onError: " + code + " " + message + " " + token);
                showErrorDialog(code, message);
            }

            @Override
            public void onOverTime() {
                Logger2.debug("AliveDetect: onOverTime");
                showErrorDialog(-1, getString(R.string.netease_mpay__yidun_alive_detect_timeout));
            }

            @Override
            public void onPassed(boolean passed, String token) {
                Logger2.debug("AliveDetect: onPassed: " + passed + " " + token);
                // A pass without a token is treated the same as a failure and returns a cancel
                // result.
                if (passed && !TextUtils.isEmpty(token)) {
                    finishWithToken(token);
                } else {
                    cancelDetect();
                }
            }

            @Override
            public void onReady(boolean ready) {
                Logger2.debug("AliveDetect: onReady: " + ready);
                if (!ready) {
                    cancelDetect();
                } else {
                    updateCountdown(30);
                    // The 30 second countdown matches the detector timeout set below. For example,
                    // a tick with 29500 ms left shows "29s", and onFinish shows "0s". The timeout
                    // itself arrives through onOverTime.
                    countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            updateCountdown(0);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            updateCountdown((int) (millisUntilFinished / 1000));
                        }
                    };
                    countDownTimer.start();
                }
            }

            @Override
            public void onStateTipChanged(ActionType actionType, String tip) {
                Logger2.debug("AliveDetect: onStateTipChanged: " + actionType + " " + tip + " " + actionIndex);
                if (actionTypes == null) {
                    return;
                }
                // Each PASSED tip advances actionIndex. While the index stays inside actionTypes,
                // the step icons update and currentAction moves to the next required action; once
                // past the end nothing more changes. For example, with [STRAIGHT_AHEAD,
                // OPEN_MOUTH, BLINK_EYES], the first PASSED sets index 1, enables step 1 and shows
                // the open-mouth GIF.
                if (actionType == ActionType.ACTION_PASSED && actionType != currentAction) {
                    actionIndex++;
                    if (actionIndex < actionTypes.length) {
                        updateStepIcon();
                        currentAction = actionTypes[actionIndex];
                    }
                }
                switch (actionType) {
                    case ACTION_STRAIGHT_AHEAD:
                    case ACTION_OPEN_MOUTH:
                    case ACTION_TURN_HEAD_TO_LEFT:
                    case ACTION_TURN_HEAD_TO_RIGHT:
                    case ACTION_BLINK_EYES:
                        showStateTip(tip);
                        break;
                    case ACTION_ERROR:
                        showTipMessage(tip, true);
                        break;
                    default:
                        break;
                }
            }
        });
        detector.setSensitivity(1);
        detector.setTimeOut(30 * 1000);
        detector.startDetect();
    }

    @Override
    protected void onDestroy() {
        // Resources are released only on a real finish, so a destroy for recreation keeps the
        // detector instance.
        if (isFinishing()) {
            Logger2.debug("AliveDetect: onDestroy finishing");
            if (detector != null) {
                detector.stopDetect();
                detector.destroy();
                detector = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        restartDetect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseDetect();
    }

    private void updateCountdown(int second) {
        if (countdownView == null) {
            return;
        }
        // For example, 29 becomes "29s".
        countdownView.setText(String.format("%ss", second));
        countdownView.setVisibility(View.VISIBLE);
    }

    private void cancelDetect() {
        // Reports -1 through finishWithResult, which always uses RESULT_CANCELED.
        finishWithResult(-1);
    }

    private void restartDetect() {
        // The old timer is cancelled here, and onReady creates a new one after the restart.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (detector != null) {
            resetDetect();
            detector.startDetect();
        }
    }

    private void pauseDetect() {
        if (detector != null) {
            detector.stopDetect();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateStepIcon() {
        if (stepViews == null) {
            return;
        }
        for (int i = 0; i < stepViews.length; i++) {
            // Steps already passed (index below actionIndex) are enabled and later ones are
            // disabled. For example, with actionIndex 2, steps 0 and 1 are enabled and step 2 is
            // disabled.
            stepViews[i].setEnabled(i < actionIndex);
            stepViews[i].setVisibility(View.VISIBLE);
        }

        if (stepGifView == null) {
            return;
        }
        int drawableId = -1;
        // The caller only invokes this while actionIndex < actionTypes.length, so this lookup
        // stays in range.
        switch (actionTypes[actionIndex]) {
            case ACTION_OPEN_MOUTH:
                drawableId = R.drawable.netease_mpay__ic_open_mouth;
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                drawableId = R.drawable.netease_mpay__ic_turn_left;
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                drawableId = R.drawable.netease_mpay__ic_turn_right;
                break;
            case ACTION_BLINK_EYES:
                drawableId = R.drawable.netease_mpay__ic_open_eyes;
                break;
            default:
                break;
        }
        // The -1 sentinel leaves the current image in place for actions without a GIF, such as
        // straight ahead.
        if (drawableId >= 0) {
            Glide.with(this).asGif().load(drawableId).into(stepGifView);
        }
    }

    private void initViews() {
        initTitleBar();
        cameraPreview = findViewById(R.id.netease_mpay__surface_view);
        // The preview is treated as a SurfaceView so its surface can be made translucent.
        if (((SurfaceView) cameraPreview).getHolder() != null) {
            ((SurfaceView) cameraPreview).getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        errorTipView = findViewById(R.id.netease_mpay__tv_error_tip);
        countdownView = findViewById(R.id.netease_mpay__tv_countdown);
        stepTipView = findViewById(R.id.netease_mpay__tv_step_tip);
        stepGifView = findViewById(R.id.netease_mpay__iv_step_gif_action);
    }

    private void resetDetect() {
        actionTypes = null;
        actionIndex = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        // Clears the step tip and the error text so that the previous attempt's messages do not
        // linger.
        showStateTip("");
        showTipMessage("", true);
        if (stepGifView != null) {
            Glide.with(this).load(R.drawable.netease_mpay__img_src_icon_alive_front).into(stepGifView);
        }
    }

    private void initTitleBar() {
        final TextView titleView = findViewById(R.id.netease_mpay__action_title);
        titleView.setText(R.string.netease_mpay__yidun_alive_detect_title);

        View backView = findViewById(R.id.netease_mpay__action_back);
        backView.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                cancelDetect();
            }
        });
    }

    private void setActionSequence(ActionType[] actionTypes) {
        if (actionTypes != null && actionTypes.length > 0) {
            this.actionTypes = actionTypes;
            // The first action gets no step view, so a list of 3 actions produces 2 numbered
            // steps, labelled "1" and "2".
            initStepViews(actionTypes.length - 1);
        }
    }

    private void showStateTip(String stepTip) {
        showTipMessage(stepTip, false);
    }

    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        // A cancel never reports 0, which keeps code 0 exclusive to the success path in
        // finishWithToken.
        data.putExtra("result_code", resultCode == 0 ? -1 : resultCode);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private void initStepViews(int actionStepSize) {
        Logger2.debug("AliveDetect: initActionStepSize: " + actionStepSize);
        if (stepViews != null) {
            for (TextView view : stepViews) {
                view.setEnabled(false);
                view.setVisibility(View.GONE);
            }
        }
        stepViews = new TextView[actionStepSize];
        // Fall-through is intended: size 4 fills slots 3, 2, 1 and 0, and size 2 fills slots 1 and
        // 0. Sizes outside 1 to 4 set up no views.
        switch (actionStepSize) {
            case 4:
                setupStepView(3, R.id.netease_mpay__tv_step_4, "4");
            case 3:
                setupStepView(2, R.id.netease_mpay__tv_step_3, "3");
            case 2:
                setupStepView(1, R.id.netease_mpay__tv_step_2, "2");
            case 1:
                setupStepView(0, R.id.netease_mpay__tv_step_1, "1");
                break;
            default:
                break;
        }
    }

    private void setupStepView(int index, int viewId, String text) {
        Logger2.debug("AliveDetect: " + index + " " + viewId + " " + text);
        stepViews[index] = findViewById(viewId);
        stepViews[index].setText(text);
        stepViews[index].setVisibility(View.VISIBLE);
    }

    /**
     * An error tip is added without touching the step tip. A normal tip replaces the step text and
     * clears and hides any error.
     */
    private void showTipMessage(String msg, boolean isError) {
        if (isError) {
            errorTipView.setText(msg);
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            stepTipView.setText(msg);
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
    }

    private void finishWithToken(String token) {
        Intent data = new Intent();
        data.putExtra("result_code", 0);
        data.putExtra("result_token", token);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showErrorDialog(final int resultCode, String msg) {
        // Detection and the countdown stop while the dialog is open. Retry restarts from a reset
        // state, and Return finishes with the given code, which is -1 for a timeout.
        pauseDetect();
        errorDialog.show(msg, getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartDetect();
            }
        }, getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(resultCode);
            }
        }, false);
    }

    /**
     * Reads this activity's result back from an Intent. A null intent or a missing code gives -1
     * and a null token, and success is code 0 together with result_token.
     */
    public final static class DetectResult {
        int resultCode = -1;
        String token = null;

        static DetectResult parse(Intent intent) {
            DetectResult result = new DetectResult();
            if (intent == null) {
                return result;
            }
            result.resultCode = intent.getIntExtra("result_code", -1);
            result.token = intent.getStringExtra("result_token");
            return result;
        }
    }
}

/*
 * Shows a blurred frame of a recorded video while uploading that video and a zip archive in
 * parallel through FileUploadManager. It then sends the two stored object keys to the view model
 * for a check, followed by a person-to-ID match. The two upload listeners share videoResult,
 * zipResult, uploadState, failCode and failMsg, so each sees the other's progress and outcome. The
 * pair counts as finished only when both report success, and a failure in either cancels the other
 * task. A give-up dialog sets the pause flag; callbacks then record state without touching the UI,
 * and goOnUpload later replays the final state reached.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.LoopUploadViewModel;
import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.upload.FileUploadManager;
import com.netease.gl.glidentify.upload.GLSecurityNosTokenProvider;
import com.netease.gl.glidentify.upload.UploadExtendListener;
import com.netease.gl.glidentify.upload.UploadInfo;
import com.netease.gl.glidentify.upload.UploadTaskResultWrapper;
import com.netease.gl.glidentify.utils.BlurUtils;
import com.netease.gl.glidentify.utils.DisplayCutoutUtils;
import com.netease.gl.glidentify.utils.DisplayUtil;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.ScreenUtil;

import java.io.File;

public class LoopUploadActivity extends BaseActivity {

    public static final String TAG = "LoopUpload";

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    public static final String EXTRA_ZIP_PATH = "zipPath";
    public static final String EXTRA_USAGE_TYPE = "usageType";
    public static final String EXTRA_ID_TYPE = "idType";
    public static final String EXTRA_ID_NUM = "idNum";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_URL = "url";

    /**
     * Result code set when the user presses the back arrow or confirms an error dialog;
     * onActivityResult otherwise forwards the child activity's own code.
     */
    public static final int RESULT_RECOGNITION = 10;

    /**
     * Values held in uploadState; goOnUpload reads them after a pause to decide whether to finish,
     * report a failure, or do nothing while still uploading.
     */
    private static final int UPLOADING = 1;
    private static final int UPLOAD_SUC = 2;
    private static final int UPLOAD_FAIL = 3;
    private static final int UPLOAD_CANCEL = 4;

    private String videoPath;
	private String idNum;
	private String name;
    private String zipPath;
    private ImageView imageView;
    private LoopUploadViewModel viewModel;
    /**
     * True while the give-up dialog is open; upload callbacks still update the wrappers and
     * uploadState but skip the progress text, the finish step and the failure dialog.
     */
    private boolean pause;
    private int uploadState;
    /**
     * Last failure reported by either upload; it stays null when an upload ends by cancel alone,
     * and goOnUpload turns that case into a generic failure dialog.
     */
    private Integer failCode;
    private String failMsg;
    /**
     * Per-file upload state. startUpload replaces both wrappers once each task is queued, and the
     * listeners read these fields rather than a captured object, so they act on whichever wrapper
     * the field holds.
     */
    private UploadTaskResultWrapper videoResult = new UploadTaskResultWrapper();
    private UploadTaskResultWrapper zipResult = new UploadTaskResultWrapper();
    private CommonDialog commonDialog;
    private ImageView mLoadingIv;
    private TextView mContentTv;

    /**
     * Layout view whose bottom edge (getY plus height) gives the usable screen height for
     * adjustLayout; it and the cutout height are filled in on the first global layout pass.
     */
    private View vMeasureScreenHeight;
    private float mMeasureScreenWidth = 0f;
    private float mMeasureScreenHeight = 0f;
    private int mDisplayCoutHeight;

    /**
     * Only the video path, zip path, ID number and name extras are read back in parseIntent; the
     * token, usage type, ID type and URL extras are put on the intent but not read in this class.
     */
    public static void launchForResult(Activity context, String token, String videoPath, String zipPath, String usageType, int idType, String idNum, String name, String url, int requestCode) {
        Intent intent = new Intent(context, LoopUploadActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_ZIP_PATH, zipPath);
        intent.putExtra(EXTRA_USAGE_TYPE, usageType);
        intent.putExtra(EXTRA_ID_TYPE, idType);
        intent.putExtra(EXTRA_ID_NUM, idNum);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_URL, url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_loop_upload);
        initView();
        parseIntent();
        initViewModel();
        showPreView();
        startUpload();
    }

    private void initViewModel() {
        viewModel = new LoopUploadViewModel();
    }

    private void parseIntent() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
		idNum = getIntent().getStringExtra(EXTRA_ID_NUM);
		name = getIntent().getStringExtra(EXTRA_NAME);
        zipPath = getIntent().getStringExtra(EXTRA_ZIP_PATH);
    }

    private void showLoadingAnimation() {
        mLoadingIv.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_upload_process);
        mLoadingIv.startAnimation(anim);
    }

    private void hideLoadingAnimation() {
        mLoadingIv.setVisibility(View.GONE);
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
    }

    private void initView() {
        imageView = findViewById(R.id.iv_preview);
        mLoadingIv = findViewById(R.id.iv_loading);
        mContentTv = findViewById(R.id.tv_content);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);
        // The back arrow returns RESULT_RECOGNITION at once, while the give-up text pauses the
        // upload and asks first.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_RECOGNITION);
                finish();
            }
        });
        findViewById(R.id.tv_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDSDKLogUtils.logIdentifyUploadCancel();
                showGiveUpDialog();
            }
        });
        // The listener removes itself after the first pass, so the cutout height and screen bottom
        // are measured once, when real positions are known; fitScreen and adjustLayout depend on
        // those values.
        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDisplayCoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(LoopUploadActivity.this, vMeasureScreenHeight);
                mMeasureScreenHeight = vMeasureScreenHeight.getY() + vMeasureScreenHeight.getHeight();
                vMeasureScreenHeight.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                View viewById = LoopUploadActivity.this.findViewById(R.id.iv_back);
                fitScreen(viewById);
                adjustLayout();
            }
        });
    }

    /**
     * Pushes the back arrow below a display cutout: its top margin becomes the cutout height plus
     * 5dp, for example 80px + 15px at density 3 gives 95px. With no cutout, or with params that
     * are not RelativeLayout ones, the layout is left as is.
     */
    private void fitScreen(View view) {
        if (mDisplayCoutHeight != 0) {
            if (view != null && view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = mDisplayCoutHeight + ScreenUtil.dip2px(5.0f);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    private void adjustLayout() {
        try {
            ViewGroup.LayoutParams layoutParams = mContentTv.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // This is the measured bottom minus the image's bottom edge (top plus height),
                // minus 76dp. For example, bottom 2000, top 300, height 600 and 76dp = 228px give
                // 872.
                float bottomSpace = mMeasureScreenHeight - (imageView.getY() + imageView.getMeasuredHeight()) - DisplayUtil.dip2px(LoopUploadActivity.this, 76.0f);
                // The text's top margin is the smaller of 80dp and the space left below the image;
                // with 80dp = 240px and the 872 above it becomes 240, and a negative space gives a
                // negative margin.
                int maxTopMargin = DisplayUtil.dip2px(LoopUploadActivity.this, 80.0f);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) Math.min(maxTopMargin, bottomSpace);
                mContentTv.setLayoutParams(layoutParams);
            }
        } catch (Throwable throwable) {
            // Any failure while measuring is printed and the layout stays unchanged.
            throwable.printStackTrace();
        }

    }


    /**
     * Pauses the upload before showing the dialog, so results arriving while it is open are held
     * for goOnUpload to act on.
     */
    private void showGiveUpDialog() {
        commonDialog = new CommonDialog(LoopUploadActivity.this);
        commonDialog.setContent(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_));
        // Backing out of the dialog goes on uploading, as the continue button does.
        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showLoadingAnimation();
                goOnUpload();
            }
        });
        commonDialog.setLeftAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_continue_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingAnimation();
                commonDialog.dismiss();
                goOnUpload();
            }
        });
        commonDialog.setRightAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_give_up_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving up finishes without setting a result; onDestroy then cancels both upload
                // tasks.
                hideLoadingAnimation();
                finish();
                commonDialog.dismiss();
            }
        });
        pauseUpload();
        commonDialog.show();
    }

    /**
     * Modal dialog: back presses and outside touches are ignored, so the only exit is the confirm
     * button, which sets RESULT_RECOGNITION and finishes.
     */
    private void showErrorTipsDialog(String title, String content) {
        hideLoadingAnimation();
        commonDialog = new CommonDialog(LoopUploadActivity.this);
        commonDialog.setTitle(title);
        commonDialog.setContent(content);
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setRightAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                setResult(RESULT_RECOGNITION);
                finish();
            }
        });
        commonDialog.show();
    }


    private void pauseUpload() {
        pause = true;
    }

    /**
     * Replays the outcome reached while paused. In UPLOADING, or before any callback with the
     * state still 0, nothing happens here and the next progress callback updates the text again.
     */
    private void goOnUpload() {
        pause = false;
        if (uploadState == UPLOAD_SUC) {
            uploadFinish();
        } else if (uploadState == UPLOAD_FAIL || uploadState == UPLOAD_CANCEL) {
            // A cancel with no earlier failure leaves failCode null, so a generic failure message
            // is shown instead of uploadFail's code-specific handling.
            if (failCode != null) {
                uploadFail(failCode, failMsg);
            } else {
                mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure));
                showErrorTipsDialog(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(R.string.serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
            }
        }
    }

    /**
     * An empty path, a missing file or a retriever error each show the same file-missing toast and
     * leave the preview empty; the retriever is released in every case.
     */
    private void showPreView() {
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
            } else {
                File file = new File(videoPath);
                if (file.exists()) {
                    media.setDataSource(file.getAbsolutePath());
                    Bitmap bmp = media.getFrameAtTime();
                    // Blur radius is 30; if blurring throws, the unblurred frame is shown.
                    try {
                        bmp = BlurUtils.fastBlur(bmp, 30, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bmp);
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
        } finally {
            if (media != null) {
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    private void startUpload() {
        showLoadingAnimation();
        // Both files must be non-empty and present, or nothing is uploaded and only a toast is
        // shown; the loading animation started above keeps running in that case.
        if (checkFilePath(videoPath) && checkFilePath(zipPath)) {
            // The security token provider is set before either upload starts.
            FileUploadManager.getInstance().initSecurityProvider(new GLSecurityNosTokenProvider());
            int videoTaskId = FileUploadManager.getInstance().uploadFileSecurity(new UploadInfo(videoPath, "video/mp4"), new UploadExtendListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long uploaded, long total) {
                    // Once the zip has failed, later video progress is ignored so the failure text
                    // stays on screen.
                    if (zipResult.isFail()) {
                        return;
                    }
                    uploadState = UPLOADING;
                    if (!pause) {
                        // The percent is truncated: 512 of 2048 bytes gives 25.
                        videoResult.setPercent((int) (uploaded * 1.0 / total * 100));
                        updateUpdateProgress();
                    }
                }

                @Override
                public void onSuccess(String url) {
                    videoResult.setState(1);
                    videoResult.setUrl(url);
                    // Only the second success to arrive finishes the pair; the first just records
                    // its URL and state 1.
                    if (zipResult.isSuccess()) {
                        uploadState = UPLOAD_SUC;
                        if (!pause) {
                            uploadFinish();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    videoResult.setState(2);
                    failCode = code;
                    failMsg = msg;
                    uploadState = UPLOAD_FAIL;
                    if (!pause) {
                        uploadFail(code, msg);
                    }
                    // If the zip task then reports onCanceled, uploadState becomes UPLOAD_CANCEL,
                    // which goOnUpload treats like a failure because failCode is already set.
                    FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                }

                @Override
                public void onCanceled() {
                    // A cancel updates state only and shows no dialog; the UI reacts to it only
                    // through goOnUpload after a pause.
                    uploadState = UPLOAD_CANCEL;
                    FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                }

                @Override
                public void onGetNosInfo(String objectName, String bucket, String token) {
                    videoResult.setObjectName(objectName);
                    videoResult.setBucket(bucket);
                }
            });
            // The new wrapper carries the path and the task id that the other listener and
            // onDestroy use for cancelling.
            videoResult = new UploadTaskResultWrapper();
            videoResult.setPath(videoPath);
            videoResult.setTaskId(videoTaskId);


            int zipTaskId = FileUploadManager.getInstance().uploadFileSecurity(new UploadInfo(zipPath, "application/zip"), new UploadExtendListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long uploaded, long total) {
                    // Same rules as the video listener with the roles swapped: a video failure
                    // silences zip progress, and a zip failure cancels the video task.
                    if (videoResult.isFail()) {
                        return;
                    }
                    uploadState = UPLOADING;
                    if (!pause) {
                        zipResult.setPercent((int) (uploaded * 1.0 / total * 100));
                        updateUpdateProgress();
                    }
                }

                @Override
                public void onSuccess(String url) {
                    zipResult.setState(1);
                    zipResult.setUrl(url);
                    if (videoResult.isSuccess()) {
                        uploadState = UPLOAD_SUC;
                        if (!pause) {
                            uploadFinish();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    zipResult.setState(2);
                    failCode = code;
                    failMsg = msg;
                    uploadState = UPLOAD_FAIL;
                    if (!pause) {
                        uploadFail(code, msg);
                    }
                    FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                }

                @Override
                public void onCanceled() {
                    uploadState = UPLOAD_CANCEL;
                    FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                }

                @Override
                public void onGetNosInfo(String objectName, String bucket, String token) {
                    zipResult.setObjectName(objectName);
                    zipResult.setBucket(bucket);
                }
            });
            zipResult = new UploadTaskResultWrapper();
            zipResult.setPath(zipPath);
            zipResult.setTaskId(zipTaskId);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
        }
    }

    /**
     * Every failure is logged with status "0"; code 804 shows the forbidden dialog instead of the
     * general failure dialog.
     */
    private void uploadFail(int code, String msg) {
        mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure));
        IDSDKLogUtils.logIdentifyAuthUpload("0", "" + code, msg);
        if (code == 804) {
            showForbiddenDialog();
        } else {
            showErrorTipsDialog(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(R.string.serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
        }
    }

    /**
     * Deletes both local files before the server check starts, so they are gone even if the check
     * later fails. Only the video's bucket is passed to check, together with both object names.
     */
    private void uploadFinish() {
        FileUtil.deleteFile(videoPath);
        FileUtil.deleteFile(zipPath);
        mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_completed));
        check(videoResult.getBucket(), videoResult.getObjectName(), zipResult.getObjectName());
        IDSDKLogUtils.logIdentifyAuthUpload("1", "0", "");
    }

    /**
     * Shows the mean of the two percents using integer division: 45 and 60 give 52.
     */
    private void updateUpdateProgress() {
        mContentTv.setText(String.format(getString(R.string.uploading_progress), (videoResult.getPercent() + zipResult.getPercent()) / 2));
    }

    @Override
    protected void onDestroy() {
        // Cancels both tasks by id, so leaving or giving up stops any transfer still running, and
        // closes any loading dialog left open by check or match.
        super.onDestroy();
        DialogMaker.dismissProgressDialog();
        FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
        FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
    }

    /**
     * A null path makes the File constructor throw, which is caught and returns false; a
     * zero-length file also fails.
     */
    public boolean checkFilePath(String path) {
        File file;
        try {
            file = new File(path);
            return !TextUtils.isEmpty(path) && file.exists() && file.length() > 0;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * First server step. A result code of 804 shows the forbidden dialog; otherwise success needs
     * a non-null true specific value, and a null or false value leads to the recognition-failure
     * dialog.
     */
    private void check(String nosBucket, String videoNosKey, String zipNosKey) {
        DialogMaker.showLoadingDialog(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_face_recognition______________));
        viewModel.check(nosBucket, videoNosKey, zipNosKey, idNum, name, new ResultCallback<GLResult<Boolean>>() {
            @Override
            public void onResult(GLResult<Boolean> result) {
                DialogMaker.dismissProgressDialog();
                if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                    showForbiddenDialog();
                } else {
                    boolean success = result != null && result.getSpecific() != null && result.getSpecific();
                    recognizeResult(success);
                }
            }
        });
    }

    private void recognizeResult(boolean success) {
        if (success) {
            checkManMatchId();
        } else {
            showErrorTipsDialog(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_recognition_failure), getResources().getString(R.string.serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required));
        }
    }

    /**
     * Second server step, run only after check succeeds. A valid response opens the success
     * activity with the adult flag and message, logged as "1" for adult and "2" otherwise.
     */
    private void checkManMatchId() {
        DialogMaker.showLoadingDialog(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_face_recognition______________));
        viewModel.match(idNum, name, videoResult.getObjectName(), zipResult.getObjectName(), new ResultCallback<GLResult<ServerVerifyResult>>() {
            @Override
            public void onResult(GLResult<ServerVerifyResult> result) {
                DialogMaker.dismissProgressDialog();
                if (result != null && result.isSuccess() && result.getSpecific() != null && result.getSpecific().valid) {
                    // Both follow-up activities use request code 1, and their results come back
                    // through onActivityResult.
                    VerifyAccountSuccessActivity.startForResult(LoopUploadActivity.this, result.getSpecific().adult, result.getSpecific().msg, 1);

                    IDSDKLogUtils.logIdentifyAuth(result.getSpecific().adult ? "1" : "2", "0", result.getSpecific().getMsg());
                } else {
                    if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                        showForbiddenDialog();
                        return;
                    }
                    // Defaults used when the response is missing, unsuccessful or has no specific
                    // part: a fixed system-error message, Integer.MIN_VALUE as the error code and
                    // an enabled action.
                    String actionContent = "";
                    String actionUrl = "";
                    String msg = "系统异常";
                    int errCode = Integer.MIN_VALUE;
                    boolean actionEnable = true;
                    if (result != null && result.isSuccess() && result.getSpecific() != null) {
                        msg = result.getSpecific().getMsg();
                        actionContent = result.getSpecific().getActionContent();
                        actionUrl = result.getSpecific().getActionUrl();
                        errCode = result.getSpecific().errCode;
                        actionEnable = result.getSpecific().actionEnable;
                    }

                    VerifyAccountRetryActivity.startForResult(LoopUploadActivity.this, msg, errCode, actionContent, actionUrl, actionEnable, 1);

                    int code = -9999;
                    if (result != null) {
                        if (result.getResult() != null) {
                            code = result.getResult().getCode();
                        }
                    }
                    String logMsg = result != null && result.isSuccess() && result.getSpecific() != null ? result.getSpecific().getMsg() : "-9999";
                    // The log type defaults to "3"; error codes 921, 922 and 923 map to "4", "5"
                    // and "6", and the MIN_VALUE default falls into "3".
                    String errtype = "3";
                    if (errCode == 921) {
                        errtype = "4";
                    } else if (errCode == 922) {
                        errtype = "5";
                    } else if (errCode == 923) {
                        errtype = "6";
                    }

                    IDSDKLogUtils.logIdentifyAuth(errtype, String.valueOf(errCode), logMsg);
                }
            }
        });
    }

}

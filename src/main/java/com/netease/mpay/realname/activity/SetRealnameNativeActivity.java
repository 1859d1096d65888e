/*
 * Shows a native real-name verification page for the stored account and reports how it ended. It
 * loads the user's stored RealnameInfo and builds a RealnameContent view whose listener events are
 * wired to server tasks and to web pages. Those tasks cover input verification, submission,
 * Alipay-based verification and face detection. Results are saved through saveRealnameState and
 * reported by finishWithResult, which closes the activity and passes a status code to the caller's
 * callback. onCreate must find stored info, or it finishes at once. populateView rebuilds the view
 * on restart and on orientation change, releasing the previous view first. Alipay verification
 * goes through AlipayVerifyActivity to obtain an auth code, and AlipayRealnameTask then applies
 * the server response to the view.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.FeatureSupport;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.PageLauncher;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.CredentialsIntentData;
import com.netease.mpay.intent.SetRealnameIntentData;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.login.LoginChannelHelper;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.GLFaceVerifier;
import com.netease.mpay.realname.RealnameVerifyCallback;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.server.response.StringResponse;
import com.netease.mpay.storage.LocalStorage;
import com.netease.mpay.storage.module.PersistedData;
import com.netease.mpay.storage.module.Profile;
import com.netease.mpay.storage.module.RealnameInfo;
import com.netease.mpay.storage.store.UserDataStore;
import com.netease.mpay.task.AlipayRealnameTask;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.RealnameSubmitTask;
import com.netease.mpay.task.RealnameUpdateTask;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.RealnameContent;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.ViewUtils;

import java.util.Map;

/**
 * 原生UI的实名认证页
 */
public class SetRealnameNativeActivity extends BasePage {
    /**
     * Scoped to the game id and created in onCreate; every later storage access goes through it.
     */
    private LocalStorage storage;
    /**
     * Loaded once in onCreate; if it is null there the page ends, so the listener callbacks can
     * rely on it being non-null.
     */
    private RealnameInfo realnameInfo;
    private RealnameContent realnameView;

    /**
     * Orientation at the last populateView, true for landscape; onConfigurationChanged compares
     * against it so the view is rebuilt only when the orientation really changes.
     */
    private boolean lastConfiguration = false;

    public SetRealnameNativeActivity(FragmentActivity activity) {
        super(activity);
        FeatureSupport.init(activity);
    }

    @Override
    protected SetRealnameIntentData parseIntent(Intent intent) {
        return new SetRealnameIntentData(intent);
    }

    /**
     * Back always finishes with a result and consumes the event.
     */
    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("SetRealnameNativeActivity: onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug("SetRealnameNativeActivity: onDestroy");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the view when the user returns to the page, but only if onCreate found stored
        // info.
        if (realnameInfo != null) {
            populateView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        storage = new LocalStorage(activity, intentData.getGameId());
        realnameInfo = storage.getRealnameStore().get(intentData.getUid());
        // No stored info means nothing to show; the caller receives 999 from finishWithResult.
        if (realnameInfo == null) {
            finishWithResult();
            return;
        }

        populateView();
    }

    private void startAlipayVerify() {
        // Does nothing until populateView has built a view, because the success path writes into
        // realnameView.
        if (realnameView == null) {
            return;
        }
        // The dialog stays up until the credentials page reports back, whether with success or
        // failure.
        final LoadingDialog progressDialog = LoadingDialog.create(activity, false);
        progressDialog.show();
        GetCredentialsCallback getCredentialsCallback = new GetCredentialsCallback() {
            @Override
            public void onFail(GetCredentialsErrCode errCode) {
                // Failure only closes the dialog and logs; the view is left unchanged and no toast
                // is shown.
                progressDialog.dismiss();
                Logger2.debug(String.format("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证失败 %s", errCode));
            }

            @Override
            public void onSuccess(Map map) {
                progressDialog.dismiss();
                Logger2.debug(String.format("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证成功 %s", map));
                // Both the code from the map and the configured app id must be non-empty,
                // otherwise the server request is skipped and only a log line is written.
                String authCode = (String) map.get("code");
                String appId = (String) FeatureSupport.getConfig(activity, 20001);
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(authCode)) {
                    requestVerify(appId, authCode, new TaskCallback<RealnameResponse>() {
                        @Override
                        public void onSuccess(RealnameResponse result) {
                            Logger2.debug("SetRealnameNativeActivity: AlipayVerify2 onSuccess");
                            // The server's response updates the view in place; a failure is only
                            // toasted.
                            realnameView.applyResponse(result);
                        }

                        @Override
                        public void onFailure(TaskError error, String errorMsg) {
                            Logger2.debug(String.format("SetRealnameNativeActivity: AlipayVerify2 onFailure， %s, %s", error, errorMsg));
                            toast(errorMsg);
                        }
                    });
                } else {
                    Logger2.debug(String.format("SetRealnameNativeActivity: AlipayVerify2 参数为空 %s, %s", appId, authCode));
                }
            }
        };

        // Reuses the page's launch params and routes the credentials result into the callback
        // above.
        CredentialsIntentData getCredentialsIntentData = new CredentialsIntentData(intentData.getLaunchParams(), getCredentialsCallback);
        PageLauncher.start(activity, PageLauncher.Page.AlipayVerifyActivity, getCredentialsIntentData, null, null);
    }

    private void finishWithResult() {
        // Finishes the activity first, then reports 999 when no info was loaded, 2 when authed and
        // 1 otherwise. For example, after onConfirm with idVerification false the callback
        // receives 1.
        activity.finish();
        SetRealnameIntentData intentDataA = (SetRealnameIntentData) intentData;
        if (intentDataA.callback != null) {
            RealnameInfo realnameInfoA = realnameInfo;
            int result;
            if (realnameInfoA == null) {
                result = 999;
            } else {
                result = realnameInfoA.authed ? 2 : 1;
            }
            intentDataA.callback.onFinish(result);
        }
    }

    /**
     * Fetches a web link for the gm_realname key through an outgoing login task and opens the
     * returned URL; a failure is shown as a toast.
     */
    private void openRealnameWebLink() {
        LoginTask task = new LoginTask(
                activity, intentData.getGameId(), intentData.getUid(), LoginTask.LoginType.OUTGOING).setLinkKey("gm_realname");
        task.setCallback(new TaskCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse result) {
                // A null result is ignored without opening anything.
                if (result != null) {
                    Logger2.debug("GetWebLinkTask gm_realname onSuccess: " + result.value);

                    ViewUtils.openUrl(activity, result.value);
                }
            }

            @Override
            public void onFailure(TaskError error, String errorMsg) {
                Logger2.debug(String.format("GetWebLinkTask gm_realname onFailure: %s, %s", error, errorMsg));
                toast(errorMsg);
            }
        }).build().execute();
    }

    private void populateView() {
        // Tablet layouts return without building a view, leaving realnameView as it was.
        if (isTabletLayout()) {
            return;
        }

        // A toast showing the account's real name from its login channel appears only for channels
        // that support it and only when that name is non-empty.
        if (LoginChannelHelper.Types.supportsRealname(realnameInfo.loginType)) {
            String realname = LoginChannelHelper.getInstance().forAccount(realnameInfo.account).getRealname(activity);
            Logger2.debug("SetRealnameNativeActivity: populate: name=" + realname);
            if (!TextUtils.isEmpty(realname)) {
                toast(PluginHelper.getFormattedText(activity, R.string.netease_mpay__realname_match_toast, realname));
            }
        }

        // Recorded before the view is built, so later orientation checks compare against the
        // layout actually shown.
        lastConfiguration = ViewUtils.isLandscape(activity);

        FragmentActivity realnameActivityA = activity;

        PersistedData persistedUserDataA = new UserDataStore(activity).read();
        final Profile profileA = storage.getProfileStore().load();

        // Releases the old view before replacing it, since a restart or a rotation builds a new
        // one each time.
        if (realnameView != null) {
            realnameView.release();
        }

        // Params combine the intent's forced flag and message, stored tips, regions and hint, and
        // the profile's Alipay and face-verification switches.
        realnameView = new RealnameContent(realnameActivityA,
                new RealnameContent.RealnameParams(
                        ((SetRealnameIntentData) intentData).forced,
                        profileA.idCheckStatus == 3,
                        ((SetRealnameIntentData) intentData).message,
                        persistedUserDataA.realnameTips,
                        persistedUserDataA.getIdRegions(),
                        persistedUserDataA.realnameHint,
                        profileA.alipayVerifyEnabled,
                        profileA.faceVerifyEnabled),
                new RealnameContent.RealnameListener() {
                    @Override
                    public void onSwitchAccount() {
                        // This event starts the Alipay verification path.
                        startAlipayVerify();
                    }

                    @Override
                    public void onVerifyInput(String realname, String idNum, final String token, final RealnameVerifyTask.Listener listener) {
                        // Verification uses the stored login type and token together with the
                        // token supplied by the view.
                        new RealnameVerifyTask(
                                activity, intentData.getGameId(), intentData.getUid(),
                                realnameInfo.loginType, realnameInfo.token, token,
                                idNum, realname, listener
                        ).execute();
                    }

                    @Override
                    public void onDismiss(boolean idVerification, boolean isAdult) {
                        // Saves the state, then opens the explanation page with request code 1;
                        // when that code returns, onActivityResult finishes the page.
                        saveRealnameState(idVerification, isAdult);
                        String realnameExplainUrl = profileA.realnameExplainUrl;
                        // Falls back to a fixed help page when the profile has no explanation URL.
                        if (TextUtils.isEmpty(realnameExplainUrl)) {
                            realnameExplainUrl = "http://support.example/user_help.html?paper_id=4517";
                        }
                        openWebLink(realnameExplainUrl, 1);
                    }

                    @Override
                    public void onUpdateRealname(String realname, String idRegionCode, String idRegionName, String idNum,
                                         String verifyToken, final RealnameUpdateTask.Listener listener) {

                        // Sends name, region name and code, id number and verify token under the
                        // stored login type and token, and reports back through the view's
                        // listener.
                        new RealnameSubmitTask(
                                activity, intentData.getGameId(), intentData.getUid(),
                                realnameInfo.loginType, realnameInfo.token, realname,
                                idRegionName, idRegionCode, listener
                        ).setIdNum(idNum).setVerifyToken(verifyToken).execute();
                    }

                    @Override
                    public void onConfirm(boolean idVerification, boolean isAdult) {
                        // Saving before finishing makes the reported code reflect the authed flag
                        // just stored.
                        saveRealnameState(idVerification, isAdult);
                        finishWithResult();
                    }

                    @Override
                    public void onHelp(String weblinkUrl) {
                        openWebLink(weblinkUrl, null);
                    }

                    @Override
                    public void onTaskError(TaskCallback.TaskError taskError, String errorMsg) {
                        getToaster().show(errorMsg);
                    }

                    @Override
                    public void showToast(String toastMsg) {
                        getToaster().show(toastMsg);
                    }

                    @Override
                    public void onFaceDetect(GLFaceDetectData detectData, RealnameVerifyCallback callback) {
                        // Each request builds a new verifier in the register scene with the view's
                        // detection data.
                        new GLFaceVerifier(activity, intentData.getGameId(), intentData.getUid())
                                .setRegisterData(detectData).start(callback);
                    }

                    @Override
                    public void onCancel() {
                        finishWithResult();
                    }

                    @Override
                    public void onContactService() {
                        openRealnameWebLink();
                    }

                    @Override
                    public void onClose() {
                        finishWithResult();
                    }

                    @Override
                    public void onGoBack() {
                        finishWithResult();
                    }
                });
        realnameView.show();
    }

    private void saveRealnameState(boolean idVerified, boolean adult) {
        // Overwrites adult and authed both in memory and in the store, keyed by uid and the
        // account key.
        realnameInfo.adult = adult;
        realnameInfo.authed = idVerified;
        storage.getRealnameStore().save(
                realnameInfo, intentData.getUid(), realnameInfo.accountKey
        );
    }

    private void openWebLink(String link, Integer callbackCode) {
        // An empty link is ignored.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        WebLinksIntentData
                webLinksIntentData = new WebLinksIntentData(
                intentData.getLaunchParams(), LoginTask.LoginType.LINK_URL).setUrl(link);
        // callbackCode goes to PageLauncher unchanged; onDismiss passes 1, the code
        // onActivityResult checks for.
        PageLauncher
                .start(activity, PageLauncher.Page.WebLinksActivity, webLinksIntentData, null, callbackCode);
    }

    private void requestVerify(String appId, String authCode, TaskCallback<RealnameResponse> callback) {
        // Sends the Alipay app id and auth code under the stored login type and token.
        new AlipayRealnameTask(
                activity, intentData.getGameId(), intentData.getUid(),
                realnameInfo.loginType, realnameInfo.token, appId,
                authCode, callback
        ).execute();
    }

    @Override
    public void onFocusChanged(boolean focus) {
        if (focus) {
            // On focus gain forces a relayout of the first child of the content frame; any
            // failure, such as a missing child, is logged instead of thrown.
            try {
                ViewGroup contentGroup = (ViewGroup) activity.getWindow().getDecorView();
                FrameLayout idContentGroup = contentGroup.findViewById(android.R.id.content);
                View child = idContentGroup.getChildAt(0);
                child.requestLayout();
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds only when the orientation differs from the one recorded in populateView and
        // stored info exists.
        if (ViewUtils.isOrientationChanged(lastConfiguration, config) && realnameInfo != null) {
            populateView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // 1: the realname explanation page opened in onShowExplain
        if (requestCode == 1) {
            // Returning from the explanation page closes this page with its current result.
            finishWithResult();
        }
    }
}

/*
 * Hosts a web page reached through a login task and serves the page's bridge requests. These
 * include one-step payment signing via Alipay or Epay, two face and alive detection flows,
 * verification results and logout codes. Native results return to the page by loading javascript:
 * URLs, or the page is reloaded. The intent's verifyCallback and logoutCallback are called on
 * close, cancel and verify events. URLs marked in DirectLoadRegistry load directly without the
 * login task.
 */
package com.netease.mpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.ActivityLauncher;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.pay.common.PasswdFreePayCallback;
import com.netease.mpay.pay.onesteppay.AlipayOneStepPay;
import com.netease.mpay.pay.onesteppay.EpayOneStepPay;
import com.netease.mpay.pay.onesteppay.OneStepPayParams;
import com.netease.mpay.realname.GLFaceVerifier;
import com.netease.mpay.realname.RealnameVerifyCallback;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ErrorDialog;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.WebLoadingHelper;
import com.netease.mpay.widget.webview.BaseWebViewActivity;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinksHandler extends BaseWebViewActivity {
	/**
	 * Set by onLogout and reported to logoutCallback only when closeWindow runs.
	 */
	private PendingResult pendingResult;
	/**
	 * Set just before Alipay signing starts and cleared on the next focus gain, where the page is
	 * reloaded.
	 */
	private volatile boolean alipayPending = false;
	/**
	 * Created on first use by getAlipayCallback and reused after that.
	 */
	private OpenAuthTask.Callback alipayCallback;
	/**
	 * Reset in onCreate. Set whenever onDialogFinish, onSuccess or onFailure has gone to
	 * verifyCallback, so onDialogCancel does not report a second finish.
	 */
	private boolean dialogFinished;

	public WebLinksHandler(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected WebLinksIntentData parseIntent(Intent intent) {
		return new WebLinksIntentData(intent);
	}

	@Override
	protected BaseWebViewActivity.JsBridge createJsBridge() {
		return new BaseWebViewActivity.JsBridge(((WebLinksIntentData) intentData).getBridgeMode());
	}

	/**
	 * A missing user id, or a null or ILLEGAL login type, closes the window at once. A URL marked
	 * for direct load is loaded without a login task. Otherwise a LoginTask built from the intent
	 * data runs and its result goes to handleTaskResult. For WEB_LOGIN the loading helper is shown
	 * afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFinished = false;
		
		if (TextUtils.isEmpty(((WebLinksIntentData) intentData).getUserId())
				|| ((WebLinksIntentData) intentData).loginType == null || ((WebLinksIntentData) intentData).loginType == LoginTask.LoginType.ILLEGAL) {
			closeWindow();
		} else {
			if (DirectLoadRegistry.isMarkedDirect(((WebLinksIntentData) intentData).url)) {
				webView.loadUrl(((WebLinksIntentData) intentData).url);
			} else {
				LoginTask task = new LoginTask(activity, ((WebLinksIntentData) intentData).getGameId(), ((WebLinksIntentData) intentData).getUserId(),
						((WebLinksIntentData) intentData).loginType).setUrl(((WebLinksIntentData) intentData).url).setParams(((WebLinksIntentData) intentData).params)
						.setExtras(((WebLinksIntentData) intentData).extras);
				handleTaskResult(task.run(((WebLinksIntentData) intentData).taskData, ((WebLinksIntentData) intentData).taskSource, ((WebLinksIntentData) intentData).taskExtra));
				if (((WebLinksIntentData) intentData).loginType == LoginTask.LoginType.WEB_LOGIN) {
					WebLoadingHelper.show();
				}
			}
		}
	}

	@Override
	protected void handleTaskResult(TaskCallback.TaskError err) {
		if (err.shouldRelaunch()) {
			new ActivityLauncher().launch(activity);
		} else {
			super.handleTaskResult(err);
		}
	}

	@Override
	public void clientLog(String message) {
		Logger2.debug("WebLinksActivity: clientLog: " + message);
		ClientLogAgent.getInst().saveClientLog(activity, message);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultHandler) {
		// 1090 is the request code that requestCameraPermission uses to start
		// YiDunAliveDetectActivity.
		if (requestCode == 1090) {
			handleAliveDetectResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data, resultHandler);
		}
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		super.onFocusChanged(hasFocus);
		// Coming back to the page after Alipay signing reloads it once; clearing the flag stops
		// later focus changes from reloading again.
		if (hasFocus && alipayPending) {
			reloadWebView();
			alipayPending = false;
		}
	}

	@Override
	public void closeWindow() {
		super.closeWindow();
		if(((WebLinksIntentData) intentData).verifyCallback != null) {
			((WebLinksIntentData) intentData).verifyCallback.onDialogFinish();
			dialogFinished = true;
		}
		if (pendingResult != null && ((WebLinksIntentData) intentData).logoutCallback != null) {
			((WebLinksIntentData) intentData).logoutCallback.onLogout(pendingResult.code, pendingResult.message);
		}

		if (((WebLinksIntentData) intentData).loginType == LoginTask.LoginType.WEB_LOGIN) {
			WebLoadingHelper.update(1, 0);
		}
	}

	@Override
	public void onDialogCancel() {
		super.onDialogCancel();
		if(((WebLinksIntentData) intentData).verifyCallback != null) {
			if(!dialogFinished) {
				((WebLinksIntentData) intentData).verifyCallback.onDialogFinish();
				dialogFinished = true;
			}
		}
	}

	@Override
	public void onVerify(String token) {
		if(((WebLinksIntentData) intentData).verifyCallback != null) {
			((WebLinksIntentData) intentData).verifyCallback.onSuccess(token);
			activity.finish();
			dialogFinished = true;
		} else {
			super.onVerify(token);
		}
	}

	@Override
	public void onVerifyFailure(String message) {
		if(((WebLinksIntentData) intentData).verifyCallback != null) {
			((WebLinksIntentData) intentData).verifyCallback.onFailure(message);
			activity.finish();
			dialogFinished = true;
		} else {
			super.onVerifyFailure(message);
		}
	}

	@Override
	protected void onPageStart() {
		super.onPageStart();
		if(((WebLinksIntentData) intentData).loginType == LoginTask.LoginType.WEB_LOGIN) {
			WebLoadingHelper.update(0, 0);
		}
	}

	@Override
	public void onLogout(String errorCode) {
		Logger2.debug("WebLinksActivity: onLogout: " + errorCode);
		try {
			pendingResult = new PendingResult(Integer.parseInt(errorCode), "");
		} catch (NumberFormatException e) {
			Logger2.error(e);
		}
	}

	@Override
	public void onSignOneStepPay(String params) {
		Logger2.debug("WebLinksActivity: onSignOneStepPay: " + params);
		OneStepPayParams param = OneStepPayParams.parse(params);
		if (param == null) {
			return;
		}
		if ("alipay".equals(param.type)) {
			if (!AppInstallChecker.isAlipayInstalled(activity)) {
				new ErrorDialog(activity).show(PluginHelper.getText(activity, R.string.netease_mpay__alipay_not_install));
				return;
			}
			
			if (!FeatureSupport.isAlipaySdkAvailable()) {
				Logger2.debug("WebLinksActivity: alipay sdk not available, onSignOneStepPay skipped");
				new ErrorDialog(activity).show(PluginHelper.getText(activity, R.string.netease_mpay__system_expired));
				return;
			}
			
			alipayPending = true;
			new AlipayOneStepPay(activity).sign(param.payload, getAlipayCallback());
		} else if ("epay".equals(param.type)) {
			if (!FeatureSupport.isEpaySupported()) {
				new ErrorDialog(activity).show(PluginHelper.getText(activity, R.string.netease_mpay__system_expired));
				return;
			}
			
			new EpayOneStepPay(activity, ((WebLinksIntentData) intentData).getUserId(), ((WebLinksIntentData) intentData).getGameId()).openPasswdFreePay(param.payload,
					new PasswdFreePayCallback() {
						@Override
						public void onSuccess() {
							Logger2.debug("EpayOneStepPayHandler: openPasswdFreePay onSuccess ");
							reloadWebView();
						}

						@Override
						public void onFailure() {
							Logger2.debug("EpayOneStepPayHandler: openPasswdFreePay onFailure ");
							reloadWebView();
						}
					});
		}
	}

	@Override
	public void onGLFaceDetect(String params) {
		Logger2.debug("WebLinksActivity: onGLFaceDetect: " + params);
		final GLFaceVerifier.SceneParams sceneParams = GLFaceVerifier.SceneParams.parse(params);
		if (sceneParams == null) {
			sendFaceDetectResult(webView, 9999, null, "");
			return;
		}
		if (!FeatureSupport.isGLFaceDetectSupported()) {
			Logger2.debug("WebLinksActivity: onGLFaceDetect: not support, ignore");
			sendFaceDetectResult(webView, 1, null, "");
			return;
		}
		GLFaceVerifier verifier = new GLFaceVerifier(activity, ((WebLinksIntentData) intentData).getGameId(), ((WebLinksIntentData) intentData).getUserId());
		verifier.applyScene(sceneParams).start(new RealnameVerifyCallback() {
			@Override
			public void onDetectFailed(String activeToken, int faceDetectErrorCode, String faceDetectErrorMsg) {
				sendFaceDetectResult(webView, 3, faceDetectErrorCode, activeToken);
			}

			@Override
			public void onFailure(int resultCode, String errorMsg) {
				sendFaceDetectResult(webView, 2, null, "");
			}

			@Override
			public void onSuccess(String activeTicket) {
				sendFaceDetectResult(webView, 0, null, activeTicket);
			}
		});
	}

	@Override
	public void onYiDunAliveDetect(String params) {
		Logger2.debug("WebLinksActivity: onYiDunAliveDetect: " + params);
		if (!FeatureSupport.isAliveDetectSupported()) {
			Logger2.debug("WebLinksActivity: onYiDunAliveDetect: not support, ignore");
			new ErrorDialog(activity).show("唤起人脸识别失败。(-2)");
			return;
		}
		if (TextUtils.isEmpty(FeatureSupport.getParam(activity, 20002))) {
			Logger2.debug("WebLinksActivity: onYiDunAliveDetect: no alive detect param, ignore");
			new ErrorDialog(activity).show("唤起人脸识别失败。(-3)");
			return;
		}
		requestCameraPermission();
	}

	/**
	 * Requests a single CAMERA item of type 4 with cancel allowed, so a refusal is saved and later
	 * requests go to the rationale dialog. On success the detection activity starts with request
	 * code 1090. On failure the page receives no result.
	 */
	private void requestCameraPermission() {
		PermissionUtils.request(activity, ((WebLinksIntentData) intentData).getUserId(), ((WebLinksIntentData) intentData).getGameId(), ((WebLinksIntentData) intentData).getConfig(),
				new ArrayList() {
					{
						add(new PermissionUtils.PermissionItem(Manifest.permission.CAMERA, R.string.netease_mpay__permission_alive_detect_confirm,
								R.string.netease_mpay__permission_reject_warning_camera, 4, true));
					}
				}, true, new PermissionActivityHandler.PermissionCallback() {
			@Override
			public void onSuccess() {
				Logger2.debug("WebLinksActivity: onYiDunAliveDetect: get camera permission");
				Intent intent = new Intent(activity, YiDunAliveDetectActivity.class);
				HookManager.startActivityForResult(activity, intent, 1090);
			}

			@Override
			public void onFailure(String warning) {
				Logger2.debug("WebLinksActivity: onYiDunAliveDetect: no camera permission");
			}
		});
	}

	/**
	 * Only result code 9000 with a non-empty sign response is acted on. The page reloads when the
	 * response's code is non-empty and not "60001". A missing code makes getString throw, which is
	 * caught and logged.
	 */
	private OpenAuthTask.Callback getAlipayCallback() {
		if (alipayCallback == null) {
			alipayCallback = new OpenAuthTask.Callback() {
				@Override
				public void onResult(int resultCode, String memo, Bundle extraData) {
					Logger2.debug("AlipayOneStepPayHandler: " +
							String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, memo, AlipayOneStepPay.toLogString(extraData)));
					if (resultCode == 9000) {
						if (extraData == null) {
							return;
						}
						try {
							String pageSignResponse = extraData.getString("alipay_user_agreement_page_sign_response");
							if (TextUtils.isEmpty(pageSignResponse)) {
								return;
							}
							JSONObject json = new JSONObject(pageSignResponse);
							String code = json.getString("code");
							if (!TextUtils.isEmpty(code) && !"60001".equals(code)) {
								reloadWebView();
							}
						} catch (JSONException e) {
							Logger2.error(e);
						}
					}
				}
			};
		}
		return alipayCallback;
	}

	/**
	 * Guards against the web view not being there when a payment callback arrives.
	 */
	private void reloadWebView() {
		if (webView == null) return;
		Logger2.debug("AlipayOneStepPayHandler: mWebView.reload()");
		webView.reload();
	}

	/**
	 * Results RESULT_OK and 0 both parse the returned data and forward its code and token. Any
	 * other result code sends status -1 with no token.
	 */
	private void handleAliveDetectResult(int resultCode, Intent data) {
		if (webView == null) return;
		Logger2.debug("WebLinksActivity: handleYidunAliveDetectResult: " + resultCode + " " + data);
		if (resultCode == Activity.RESULT_OK || resultCode == 0) {
			final YiDunAliveDetectActivity.DetectResult result = YiDunAliveDetectActivity.DetectResult.parse(data);
			Logger2.debug("WebLinksActivity: handleYidunAliveDetectResult: " + result.resultCode + " " + result.token);
			sendAliveDetectResult(webView, result.resultCode, result.token);
		} else {
			sendAliveDetectResult(webView, -1, null);
		}
	}

	/**
	 * The JSON is placed directly as the argument of the bridge function. JSONObject.put with a
	 * null value removes the key, so a null token is left out.
	 */
	private static void sendAliveDetectResult(final WebViewEx webView, int status, String token) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("token", token);
			webView.loadUrl(String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken(%s);", json.toString()));
		} catch (Exception e) {
			Logger2.error(e);
		}
	}

	/**
	 * face_detect_code is added only when it is non-null, and token only when it is non-empty.
	 */
	private static void sendFaceDetectResult(WebViewEx webView, int status, Integer faceDetectCode, String token) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", status);
			if (faceDetectCode != null) {
				json.put("face_detect_code", faceDetectCode);
			}
			if (!TextUtils.isEmpty(token)) {
				json.put("token", token);
			}
			webView.loadUrl(String.format("javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken(%s);", json.toString()));
		} catch (Exception e) {
			Logger2.error(e);
		}
	}

	/**
	 * Holds the logout code until closeWindow; onLogout always sets the message to "".
	 */
	private static class PendingResult {
		int code;
		String message;

		public PendingResult(int code, String message) {
			this.code = code;
			this.message = message;
		}
	}

	/**
	 * Process-wide set of URLs that onCreate loads directly, matched by exact string. Marks are
	 * added but never removed here.
	 */
	public static abstract class DirectLoadRegistry {
		private static final Set markedUrls = new HashSet();

		private static boolean isMarkedDirect(String url) {
			return markedUrls.contains(url);
		}

		public static void markDirectLoad(String url) {
			Logger2.debug("markedDirectLoad: " + url);
			markedUrls.add(url);
		}
	}
}

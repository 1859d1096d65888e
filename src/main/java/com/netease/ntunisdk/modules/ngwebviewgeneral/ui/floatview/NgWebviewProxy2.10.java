package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.netease.glide.Glide;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.glide.request.transition.Transition;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEvent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.WebViewLayeredConfigJsonManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.PermissionUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify.ChannelWhitelistVerify;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private WebViewConfig wvParams;
    private RelativeLayout mContentView;

    private UniWebView uniWv;

    private int mScreenHeight;
    private int mScreenWidth;

    private CustomTarget<Drawable> mCustomTarget;
    private RequestManager mGameActivityRequestManager;

    private KeyboardUtil2 mKeyboardUtil2;
    private FrameLayout mUniWvRootView;
    private int rotation;
    private String mImageURL;
    private String mIdentifier;

    private String callbackData;

    private Runnable loadOutJumpDialogRunnable;
    private Handler mainHandler;
    OutJumpDialog outJumpDialog;
    private String outJumpDialogJsonStr;
    private String outJumpDialogRedirectUrl;
    private JSONObject outJumpDialogReqShareData;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private boolean isHasUnisdk = true;
    private boolean isReadyToRestore = false;
    public boolean isShowNavigationBar = true;
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private boolean isRealFullScreen = false;
    private boolean isDraggableFullScreen = false;
    private Activity mNgWebviewContext;

    @JavascriptInterface
    public void postMsgToNative(String msg){
        long receiveTime = System.currentTimeMillis();

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "postMsgToNative, json=" + msg);
        String methodID;
        JSONObject reqData;
        String identifier;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            methodID = jsonObject.optString("methodId");
            reqData = jsonObject.optJSONObject("reqData");
            identifier = jsonObject.optString("identifier");

            JSONObject respJson = new JSONObject(msg);

            // J2N 耗时统计上报
            WebViewLayeredConfigJsonManager layeredConfig = WebViewLayeredConfigJsonManager.getInstance();
            long jsSendTime = jsonObject.optLong("_jsSendTime", 0);
            if (layeredConfig.isJ2nEffectiveEnabled() && jsSendTime > 0) {
                long duration = receiveTime - jsSendTime;
                if (duration >= layeredConfig.getJ2nConfig().getReportThresholdMs()) {
                    if (uniWv != null && uniWv.getEventManager() != null) {
                        WVTraceEventManager eventManager = uniWv.getEventManager();
                        WVTraceEvent event = eventManager.createEvent("wv_j2n");
                        event.put("sendTime", jsSendTime);
                        event.put("receiveTime", receiveTime);
                        event.put("apiName", methodID);
                        eventManager.report(event);
                    }
                }
            }

            // 关闭webview
            if ("closeWebView".equalsIgnoreCase(methodID)) {
                if (reqData != null) {
                    callbackData = reqData.toString();
                }
                closeWebview("js");
            }
            // 复制到剪贴板
            else if ("copyToPasteboard".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "copyToPasteboard reqData is null");
                    return;
                }

                String copyText = reqData.optString("copyText");
                ClipboardManager cmb = (ClipboardManager) mNgWebviewContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("UniSDK NgWebviewProxy2", copyText));
                respJson.put("result", cmb.hasPrimaryClip()?"success":"failed");
                onJsCallback(identifier, respJson.toString());
            }
            //打开浏览器
            else if ("openBrowser".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "openBrowser reqData is null");
                    return;
                }

                String url = reqData.optString("webURL");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent openbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                HookManager.startActivity(mNgWebviewContext, openbrowser);
            }
            // web下载图片
            else if ("saveWebImage".equalsIgnoreCase(methodID)) {

                if (wvParams.isIndependentWebview()) {
                    return;
                }

                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImage reqData is null");
                    return;
                }

                mImageURL = reqData.optString("imageURL");
                mIdentifier = identifier;

                if (!PermissionUtil.hasWritePermission(mNgWebviewContext)) {

                    // 获取保存权限
                    LanguageUtil.getPermissionText(mNgWebviewContext,329, wvParams);

                    JSONObject json5 = new JSONObject();
                    try {
                        json5.put("methodId", "requestPermission");
                        json5.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        json5.put("firstText", LanguageUtil.msg);
                        json5.put("retryText", LanguageUtil.msg);
                        json5.put("positiveText", LanguageUtil.sure);
                        json5.put("negativeText", LanguageUtil.cancel);
                        json5.put("refuseTip", LanguageUtil.refuseTip);

                        json5.put("firstTwoBtn", "true");
                        json5.put("shouldRetry", "false");
                        json5.put("showDialog", LanguageUtil.enablePermissionTip);
                        json5.put("gotoSetting", "true");
                        json5.put("gotoSettingReason", LanguageUtil.settingTip);

                        json5.put("extra", "webSave");
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2","requestPermission save image JSONException: " + e.getMessage());
                    }
                    ModulesManager.getInst().extendFunc("NgWebViewProxy2", "permission", json5.toString());

                } else {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "no need to request storage Permission...");

                    saveWebImg(mIdentifier, mImageURL, true);
                }
            }
            //问卷调查
            else if ("surveyUserAction".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                nativeCall(reqData.optString("action"), reqData.optString("data"));
            } else if ("surveyState".equalsIgnoreCase(methodID)) {
                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                nativeCall(reqData.optString("state"), reqData.optString("data"));
            } else if ("ngwebview_notify_native".equalsIgnoreCase(methodID)) {

                handleExtendFunc(msg);

            } else if ("debug_js_log".equalsIgnoreCase(methodID)) {

                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "surveyUserAction reqData is null");
                    return;
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "jsLogStr: " + reqData.optString("reqData"));

            } else if ("nativeHttpRequest".equalsIgnoreCase(methodID)) {

                handleNativeHttpRequest(reqData, identifier);

            } else if ("execute_extend_func".equalsIgnoreCase(methodID)) {
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (reqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                                return;
                            }
                            if (wvParams == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func wvParams is null");
                                return;
                            }

                            String methodId = reqData.optString("methodId");
                            String channel = reqData.optString("channel");
                            reqData.put("callback_id", identifier);

                            if (!TextUtils.isEmpty(wvParams.getChannelMethodIDWhiteList())) {
                                JSONObject json = new JSONObject(wvParams.getChannelMethodIDWhiteList());
                                if (json.has(channel)) {
                                    JSONArray methodIDJsonArray = json.optJSONArray(channel);
                                    if (methodIDJsonArray == null || methodIDJsonArray.length() == 0) {
                                        handleExtendFunc(msg);
                                        return;
                                    }
                                    boolean isFlag = false;
                                    for (int i = 0; i < methodIDJsonArray.length(); i++) {
                                        if (methodId.equals((String) methodIDJsonArray.get(i))) {
                                            isFlag = true;
                                        }
                                    }
                                    if (isFlag) {
                                        if (uniWv != null && !TextUtils.isEmpty(wvParams.getRequestUrlWhitelist()) && !TextUtils.isEmpty(uniWv.getUrl()) && !TextUtils.isEmpty(methodId)) {
                                            ArrayList<String> arrayList = ChannelWhitelistVerify.parseWhiteListOfDomain(wvParams.getRequestUrlWhitelist(), channel, methodId);
                                            if (arrayList.size() > 0) {
                                                for (String url : arrayList) {
                                                    if (uniWv.getUrl().contains(url)) {
                                                        handleExtendFunc(msg);
                                                    }
                                                }
                                            }
                                        } else {

                                            String whiteListUrl = null;
                                            String boxgCDNWhiteList = "dm0.webview_whitelist.json";
                                            if (!TextUtils.isEmpty(wvParams.getUpdateCDNUrl())){
                                                whiteListUrl = wvParams.getUpdateCDNUrl() + "/" + "feature2"+"/"+ boxgCDNWhiteList;
                                            }else{
                                                if(wvParams.isOverseas()){
                                                    whiteListUrl = "https://whitelist-overseas.example/" + "feature2"+"/"+ boxgCDNWhiteList;
                                                }else{
                                                    whiteListUrl = "https://whitelist.example/" + "feature2"+"/"+ boxgCDNWhiteList;
                                                }
                                            }
                                            if (uniWv != null) {
                                                ChannelWhitelistVerify.verifyChannelWhitelist(whiteListUrl, channel, methodId, uniWv.getUrl(), new MethodIDWhiteListVerifyCallback() {
                                                    @Override
                                                    public void onVerifySuccess() {
                                                        handleExtendFunc(msg);
                                                    }

                                                    @Override
                                                    public void onVerifyFailed() {
                                                        try {
                                                            reqData.put("errorCode", 40301);
                                                            reqData.put("errorMsg", "The domain is not in the whitelist");
                                                            reqData.put("respCode", 0);
                                                            reqData.put("respMsg", "success");
                                                            onJsCallback(identifier, reqData.toString());
                                                        } catch (Exception e) {
                                                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "MethodIDWhiteListVerifyCallback onVerifyFailed(): " + e.getMessage());
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        handleExtendFunc(msg);
                                    }
                                } else {
                                    handleExtendFunc(msg);
                                }
                            } else {
                                handleExtendFunc(msg);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func() Exception: " + e.getMessage());
                        }
                    }
                });

            } else if ("navigation_bar_func".equalsIgnoreCase(methodID)) {

                if (reqData == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func reqData is null");
                    return;
                } else if (mNgWebviewContext == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func mGameContext is null");
                    return;
                }

                String actionStr = reqData.optString("action");
                int actionNum = -1;
                switch(actionStr){
                    case "goForward":
                        actionNum = 1;
                        break;
                    case "goBack":
                        actionNum = 0;
                        break;
                    case "close":
                        actionNum = 2;
                        break;
                    case "show":
                        actionNum = 3;
                        break;
                    case "hide":
                        actionNum = 4;
                        break;
                    case "refresh":
                        actionNum = 5;
                        break;
                    case "restore":
                        actionNum = 6;
                        break;
                    case "max":
                        actionNum = 7;
                        break;
                    case "refreshBtnStatus":
                        actionNum = 8;
                        break;
                }

                switch(actionNum) {

                    // 返回上一页
                    case 0:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_back");

                                    if (uniWv != null && uniWv.canGoBack()) {
                                        uniWv.goBack();
                                        refreshNavigationBar();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func goBack Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 跳转下一页
                    case 1:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_forward");

                                    if (uniWv != null && uniWv.canGoForward()) {
                                        uniWv.goForward();
                                        refreshNavigationBar();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func goForward Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 退出浮层
                    case 2:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_close");
                                    closeWebview("js");
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func close Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 显示导航条
                    case 3:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    isShowNavigationBar = true;

                                    if (mKeyboardUtil2 != null) {
                                        mKeyboardUtil2.setHideNavigationBarByWeb(false);
                                    }

                                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                        if (wvParams!= null && wvParams.isDraggable() && !isRealFullScreen){
                                            showTopNavigationBar();
                                        }else{
                                            showRightNavigationBar();
                                        }
                                    } else {
                                        showBottomNavigationBar();
                                    }
                                    mContentView.invalidate();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func show Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 隐藏导航条
                    case 4:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    isShowNavigationBar = false;

                                    if (mKeyboardUtil2 != null) {
                                        mKeyboardUtil2.setHideNavigationBarByWeb(true);
                                    }

                                    hideNavigationBar();
                                    mContentView.invalidate();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func hide Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 刷新页面
                    case 5:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsCallbackOfGmbridge("", "gmbridge_refresh");
                                    if (uniWv != null) {
                                        uniWv.reload();
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func refresh Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 还原最大化前的大小和位置
                    case 6:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (wvParams != null && !wvParams.isDraggable()){
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "This is not DraggableMode. This function does not support usage.");
                                        return;
                                    }

                                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "The interface cannot be restored in the vertical screen mode.");
                                        return;
                                    }

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "isReadyToRestore: " + isReadyToRestore);
                                    if (isReadyToRestore){
                                            isDraggableFullScreen = false;
                                            updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),
                                                    new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());
                                            updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
                                            showTopNavigationBar();
                                            hideAllBlackBorder();

                                            isReadyToRestore = false;
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                                    }

                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func restore Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    // 最大化，记录当前大小和位置以便还原
                    case 7:
                        mNgWebviewContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (wvParams != null && !wvParams.isDraggable()){
                                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "This is not DraggableMode. This function does not support usage.");
                                        return;
                                    }

                                    WindowManager.LayoutParams layoutParams =
                                            (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                                    restoreWidth = layoutParams.width;
                                    restoreHeight = layoutParams.height;
                                    restoreX = layoutParams.x;
                                    restoreY = layoutParams.y;

                                    isDraggableFullScreen = true;
                                    isReadyToRestore = true;
                                    updateSizeAndLocation("0,0", "9999,9999");
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func max Exception: " + e.getMessage());
                                }
                            }
                        });
                        break;

                    case 8:
                        Handler handler2 = new Handler(mNgWebviewContext.getMainLooper());
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshNavigationBar();
                                } catch (Exception e) {
                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "navigation_bar_func refreshBtnStatus Exception: " + e.getMessage());
                                }
                            }
                        }, 100);
                        break;
                }
            } else if ("gmbridge_show_notice".equalsIgnoreCase(methodID)) {
                outJumpDialogJsonStr = msg;
                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr: " + outJumpDialogJsonStr);

                            JSONObject showNoticeObject = null;
                            try {
                                showNoticeObject = new JSONObject(outJumpDialogJsonStr);
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice JSONException: " + e.getMessage());
                            }
                            if (showNoticeObject == null) return;

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogJsonStr Obj: " + showNoticeObject);


                            JSONObject showNoticeReqData = showNoticeObject.optJSONObject("reqData");
                            if (showNoticeReqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice showNoticeReqData is null");
                                return;
                            }

                            String imageURL = showNoticeReqData.optString("image_url");
                            outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");
                            outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");

                            int delayTime = showNoticeReqData.optInt("delay", -1); // 延迟秒数，未传时默认5s
                            double widthFactorOfDialog = showNoticeReqData.optDouble("size_scale"); // 未传时为 Double.NaN
                            double heightCoefficientOfDialog = showNoticeReqData.optDouble("adaptive_scale"); // 宽高系数，未传时为 Double.NaN

                            int widthOfLandscape = showNoticeReqData.optInt("width_h"); // 横屏时宽px
                            int heightOfLandscape = showNoticeReqData.optInt("height_h"); // 横屏时高px
                            int widthOfPortrait = showNoticeReqData.optInt("width_v"); // 竖屏时宽px
                            int heightOfPortrait = showNoticeReqData.optInt("height_v"); // 竖屏时高px

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialogReqShareData: " + outJumpDialogReqShareData);

                            if (outJumpDialog == null) outJumpDialog = new OutJumpDialog(mNgWebviewContext);

                            isLandscapeDefaultSize = true;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape default size...");
                            outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 768);
                            outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 500);

                            isPortraitDefaultSize = true;
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait default size...");
                            outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 556);
                            outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 670);

                            if ((!Double.isNaN(widthFactorOfDialog)) && (!Double.isNaN(heightCoefficientOfDialog))) { // 都传 一起生效
                                isLandscapeDefaultSize = false;
                                isPortraitDefaultSize = false;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape and Portrait adaptive scale size...");
                                if (mScreenHeight < mScreenWidth) {
                                    outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * widthFactorOfDialog * heightCoefficientOfDialog);
                                    outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * widthFactorOfDialog);
                                } else {
                                    outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * widthFactorOfDialog * heightCoefficientOfDialog);
                                    outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * widthFactorOfDialog);
                                }
                            }

                            // 传0 取默认 | 都传 一起生效
                                if ((widthOfLandscape != 0) && (heightOfLandscape != 0)) {
                                    isLandscapeDefaultSize = false;

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Landscape Specific size...");
                                    outJumpDialog.dialogLandscapeWidth = widthOfLandscape;
                                    outJumpDialog.dialogLandscapeHeight = heightOfLandscape;
                                }
                                if ((widthOfPortrait != 0) && (heightOfPortrait != 0)) {
                                    isPortraitDefaultSize = false;

                                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "outJumpDialog --- Portrait Specific size...");
                                    outJumpDialog.dialogPortraitWidth = widthOfPortrait;
                                    outJumpDialog.dialogPortraitHeight = heightOfPortrait;
                                }

                            if (isLandscapeDefaultSize) {
                                int dialogCloseButtonWidthAndHeight = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                                int dialogCloseButtonTopAndRightMargin = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(dialogCloseButtonWidthAndHeight, dialogCloseButtonWidthAndHeight, dialogCloseButtonTopAndRightMargin, dialogCloseButtonTopAndRightMargin);
                            } else {
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                            }

                            if (isPortraitDefaultSize) {
                                int dialogCloseButtonWidthAndHeight = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15;
                                int dialogCloseButtonTopAndRightMargin = Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30;
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(dialogCloseButtonWidthAndHeight, dialogCloseButtonWidthAndHeight, dialogCloseButtonTopAndRightMargin, dialogCloseButtonTopAndRightMargin);
                            } else {
                                outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 48),
                                        (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 24),
                                        (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, 20));
                            }

                            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                                outJumpDialog.CurrentScreenStatus = 0;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
                            } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                                outJumpDialog.CurrentScreenStatus = 1;

                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
                            }

                            mCustomTarget = new CustomTarget<Drawable>() {

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                    loadOutJumpDialogRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                outJumpDialog.outJumpDialogBackground = resource;
                                                outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tempReqShareData: " + outJumpDialogReqShareData);
                                                        if (outJumpDialogReqShareData != null) {
                                                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialog json2: " + outJumpDialogJsonStr);
                                                            handleExtendFunc(outJumpDialogJsonStr);
                                                            outJumpDialog.dismiss();
                                                        } else {
                                                            onLoadNewUrl(outJumpDialogRedirectUrl);
                                                            outJumpDialog.dismiss();
                                                        }
                                                    }
                                                }, new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        if (outJumpDialog != null) {
                                                            outJumpDialog.dismiss();
                                                        }
                                                    }

                                                });

                                            } catch (Exception e) {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice Exception: " + e.getMessage());
                                            }
                                        }
                                    };
                                    if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                                        mainHandler.postDelayed(loadOutJumpDialogRunnable, delayTime != -1? delayTime * 1000L : 5000);
                                    }
                                }

                                @Override
                                public void onLoadCleared( Drawable placeholder) {

                                }
                            };

                            mGameActivityRequestManager = Glide.with((Activity) mNgWebviewContext);
                            mGameActivityRequestManager
                                    .load(imageURL)
                                    .into(mCustomTarget);
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice Exception: " + e.getMessage());
                        }
                    }
                });

            } else if ("getAllUniSdkChannelVersion".equalsIgnoreCase(methodID)) {
                JSONArray channels = null;
                if (reqData != null) {
                    channels = reqData.optJSONArray("channels");
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "channels: " + channels);
                }
                if (isHasUnisdk) {
                    JSONObject json1 = new JSONObject(wvParams.getAllUNISDKVersion());
                    if (channels != null && channels.length() != 0) {
                        JSONObject json2 = new JSONObject();
                        for (int i = 0; i < channels.length(); i++) {
                            Object object = channels.get(i);
                            if (object instanceof String) {
                                if (!TextUtils.isEmpty(json1.optString((String) object))) {
                                    json2.put((String) object, json1.optString((String) object));
                                }
                            }
                        }

                        try {
                            respJson.put("result", json2);
                            onJsCallback(identifier, respJson.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                        }
                    } else {
                        try {
                            respJson.put("result", new JSONObject(wvParams.getAllUNISDKVersion()));
                            onJsCallback(identifier, respJson.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                        }
                    }
                } else {
                    try {
                        respJson.put("errorCode", -1);
                        respJson.put("errorMessage", "The product package is not integrated with UNISDK.");
                        onJsCallback(identifier, respJson.toString());
                    } catch (JSONException e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "getAllUniSdkChannelVersion Exception: " + e.getMessage());
                    }
                }

            } else if ("NGWebViewUpdateLocation".equalsIgnoreCase(methodID)) {

                mNgWebviewContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (reqData == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation reqData is null");
                                return;
                            }
                            if (wvParams == null) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation wvParams is null");
                                return;
                            }

                            String floating = reqData.optString("floating");
                            if (!wvParams.isDraggable() || TextUtils.isEmpty(floating)) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation no support Non-dragging");
                            }

                            int defaultMargin = 50;
                            int margin = 50;
                            // 旋转90度且有挖孔屏时，加大左边距
                            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                margin = 100;
                            }
                            int marginLeft = margin;
                            int marginRight = defaultMargin;

                            // 旋转270度且有挖孔屏时，加大右边距
                            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                marginLeft = defaultMargin;
                                marginRight = 100;
                            }

                            // 贴边
                            if ("Right".equals(floating)) {

                                // middle to right
                                ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, (mScreenWidth - mUniWvRootViewLayoutParams.width) - marginRight);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                        mUniWvRootViewLayoutParams.y = 10;
                                        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView,
                                                mUniWvRootViewLayoutParams);
                                    }
                                });
                                animator.setDuration(300);
                                animator.start();
                            } else if ("Left".equals(floating)) {
                                // middle to left
                                ValueAnimator animator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, marginLeft);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                        mUniWvRootViewLayoutParams.y = 10;
                                        mNgWebviewContext.getWindowManager().updateViewLayout(mUniWvRootView,
                                                mUniWvRootViewLayoutParams);
                                    }
                                });
                                animator.setDuration(300);
                                animator.start();
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewUpdateLocation Exception: " + e.getMessage());
                        }

                    }
                });
            } else if ("updateBackKeyStatus".equalsIgnoreCase(methodID)) {

                if (reqData != null) {
                    if ("1".equals(reqData.optString("status"))) {
                        wvParams.setSupportBackKey(true);
                    } else {
                        wvParams.setSupportBackKey(false);
                    }
                }
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "postMsgToNative Exception error: " + e.getMessage());
        }

    }

}

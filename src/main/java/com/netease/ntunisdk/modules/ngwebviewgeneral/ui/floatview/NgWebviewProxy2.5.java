package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackAdapter;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    //floatView layout
    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private RelativeLayout mContentView;
    private UniWebView uniWv;
    private WebViewConfig wvParams;
    private WebViewCallback mWebViewCallbackOfIndependent; //SDK 独立使用时的callback


    private String webviewBackgroundColor;

    private ModulesManager modulesManager;
    private SdkBase sdkBase;
    private boolean isHasUnisdk = true;

    private Activity mNgWebviewContext;

    private void initWebview() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (((( Activity )mNgWebviewContext) != null) ? true : null));

        WVTraceEventManager traceEventManager = new WVTraceEventManager() {
            @Override
            protected void report(String event) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("methodId", "methodId_traceEvent");
                    jsonObj.put("event", event);
                    NgWebviewProxy2.this.handleExtendFunc(jsonObj.toString());
                } catch (Exception e) {
                    Log.e("UniSDK NgWebviewProxy2", "WVTraceEventManager report error", e);
                }

            }
        };

        uniWv = new UniWebView(mNgWebviewContext, wvParams, traceEventManager);

        uniWv.setInitialScale(10);

        mUniWvContainer.addView(uniWv, 0, layoutParams);
        mUniWvContainer.requestLayout();

        uniWv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                if (wvParams.isFloatView() && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    NgWebviewProxy2.getInstance().onBackPressed();
                    return true;
                }
                return false;
            }
        });


        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + view + " hasFocus: " + hasFocus);
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        uniWv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                NgWebviewLog.d("uniWv onTouch", "v: " + view);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);

                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeFocus(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (wvParams.isCallBackWhenClickWebview()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewClickTips JSONException: " + e.getMessage());
                            }

                            if (mWebViewCallbackOfIndependent != null) {
                                mWebViewCallbackOfIndependent.clickTips();
                            }else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview_callback clickTips is null");
                            }

                            handleExtendFunc(jsonObject.toString());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if (!TextUtils.isEmpty(webviewBackgroundColor)) {
            try {
                uniWv.setBackgroundColor(0);
                mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
            } catch (RuntimeException iae) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColor Format error: " + iae.getMessage());
            }
        }

        //注册js bridge
        uniWv.addJavascriptInterface(NgWebviewProxy2.this, "AndroidJSBridge");
        uniWv.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
            @Override
            public void callback(String json, String jsMethod) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "UniWebview callback, json=" + json + ", jsMethod=" + jsMethod);
                if (wvParams == null) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebview callback, wvParams is null");
                    return;
                }


                String intercept_schemes = wvParams.getIntercept_schemes();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("methodId", "NGWebViewOpenURL");
                    JSONObject jsonObject = new JSONObject(json);
                    String func = jsonObject.optString("func");
                    if (func.contains("GameMusic")) {
                        String params = jsonObject.optString("params");
                        jo.put("func", func);
                        jo.put("params", params);
                        jo.put("callback", jsMethod);
                        handleExtendFunc(json);
                    } else if (func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)) {
                        String[] split = intercept_schemes.split(",");
                        String params = jsonObject.optString("params");
                        for (String intercept_scheme : split) {
                            if (params.startsWith(intercept_scheme)) {
                                if (params.startsWith("idvurl://")) {
                                    jo.put("gameHandleURL", params);
                                    handleExtendFunc(jo.toString());
                                } else if (params.startsWith("unisdk-jsbridge://")) {
                                    // url form: unisdk-jsbridge://msg/<action>?data=<data>&random=...
                                    int index = params.indexOf("://msg/");
                                    int start = index + 7;
                                    int end = params.indexOf("?data=");
                                    String action = params.substring(start, end);

                                    int startData = end + 6;
                                    int endData = params.indexOf("&random=");
                                    String data = params.substring(startData, endData);
                                    nativeCall(action, data);
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "UniWebViewCallback JSONException: " + e.getMessage());
                }
            }
        });

        uniWv.setWebViewCallbackOfUniSDK(mWebViewCallbackOfUniSDK);


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview begin loadUrl...");
        uniWv.loadUrl(wvParams.getUrl());
    }

    private void handleExtendFunc(String json) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "json: " + json);
        JSONObject jsonObject;
        try {
            modulesManager = ModulesManager.getInst();
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            if(modulesManager == null && sdkBase == null){
                return;
            }

            jsonObject = new JSONObject(json);


            JSONObject reqData = jsonObject.optJSONObject("reqData");
            String inputMethodId = jsonObject.optString("methodId");


            String source = "";
            String module = "";

            if (reqData != null) {
                source = reqData.optString("source");
                module = reqData.optString("module");
            }

            switch (inputMethodId) {
                case "execute_extend_func":
                    if (reqData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func reqData is null");
                        return;
                    }

                    if (wvParams == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "execute_extend_func wvParams is null");
                        return;
                    }

                    String inputData = reqData.optString("methodId");
                    String channel = reqData.optString("channel");
                    reqData.put("callback_id", jsonObject.optString("identifier"));

                    // 回调给WebViewCallbackAdapter
                    if (mWebViewCallbackOfIndependent instanceof WebViewCallbackAdapter) {
                        ((WebViewCallbackAdapter) mWebViewCallbackOfIndependent).executeExtendFunc(reqData.toString());
                    }

                    if (!TextUtils.isEmpty(inputData)) {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            if ("ngshare".equals(channel)) {
                                sdkBase.ntExtendFunc(reqData.toString(), mNgWebviewContext);
                            } else {
                                if (modulesManager != null) {
                                    sdkBase.ntExtendFunc(reqData.toString());
                                }
                            }
                            return;
                        } else {
                            modulesManager.extendFunc(source, module, reqData.toString());
                            return;
                        }
                    }
                    break;
                case "ngwebview_notify_native":
                    String methodId = null;
                    if (reqData != null) {
                        methodId = reqData.optString("methodId");
                    }

                    jsonObject.put("callback_id", jsonObject.optString("identifier"));

                    if (!TextUtils.isEmpty(methodId)) {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            sdkBase.ntExtendFunc(jsonObject.toString());
                        } else {
                            if (modulesManager != null) {
                                modulesManager.extendFunc(source, module, jsonObject.toString());
                            }
                        }
                    } else {
                        if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                            if (wvParams != null && wvParams.getWebviewCtx() != null) {
                                jsonObject.put("webviewCtx", wvParams.getWebviewCtx());
                            }

                            sdkBase.extendFuncCall(jsonObject.toString());
                        } else {
                            if (modulesManager != null) {
                                modulesManager.callback(source, module, jsonObject.toString());
                            }
                        }
                    }

                    if (mWebViewCallbackOfIndependent != null) {
                        mWebViewCallbackOfIndependent.notifyNative(jsonObject.optString("identifier"), reqData != null ? reqData.toString() : null);
                    } else {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview_callback notifyNative is null");
                    }
                    break;
                case "gmbridge_show_notice":
                    if (reqData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice reqData is null");
                        return;
                    }

                    JSONObject reqShareNoticeData = reqData.optJSONObject("req_share_data");
                    if (reqShareNoticeData == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "gmbridge_show_notice req_share_data is null");
                        return;
                    }
                    reqShareNoticeData.put("callback_id", jsonObject.optString("identifier"));

                    if (TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) {
                        if (sdkBase != null) {
                            sdkBase.ntExtendFunc(reqShareNoticeData.toString());
                        }
                    }
                    break;
                case "ModuleBaseReInit":
                    if (isHasUnisdk) {
                        this.sdkBase.ntExtendFunc(json);
                    }
                    break;
                case "methodId_traceEvent":

                case "ngwebviewCallbackToChannel":
                    if (isHasUnisdk) {
                        this.sdkBase.ntExtendFunc(json);
                    }
                    break;

                case "OnWebViewNativeCall":
                    String action = jsonObject.optString("action");
                    String data = jsonObject.optString("data");
                    if (isHasUnisdk) {
                        WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                    }
                    break;

                default:

                    if ((TextUtils.isEmpty(source) || TextUtils.isEmpty(module)) && sdkBase != null) {
                        if (wvParams != null && wvParams.getWebviewCtx() != null) {
                            jsonObject.put("webviewCtx", wvParams.getWebviewCtx());
                        }

                        sdkBase.extendFuncCall(jsonObject.toString());
                    } else {
                        if (modulesManager != null) {
                            modulesManager.callback(source, module, json);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleExtendFunc JSONException: " + e.getMessage());
        }

    }

    private ImageView rClose;
    private ImageView rBack;
    private ImageView rForward;
    private ImageView rRefresh;
    private ImageView rRestore;

    //Top
    private ImageView tClose;
    private ImageView tBack;
    private ImageView tForward;
    private ImageView tRefresh;
    private ImageView tMaxSize;

    // 标注：用于处理浮窗
    private ImageView tDrag;


    RelativeLayout.LayoutParams rBackLayoutParams = null;
    RelativeLayout.LayoutParams rForwardLayoutParams = null;
    RelativeLayout.LayoutParams rRefreshLayoutParams = null;
    RelativeLayout.LayoutParams rCloseLayoutParams = null;
    RelativeLayout.LayoutParams rRestoreLayoutParams = null;

    private void initNavigationView() {
        //Right
        rClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_close"));
        rBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_back"));
        rForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_forward"));
        rRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_refresh"));
        rRestore = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "r_restore"));

        initNavigationItem(rClose, rBack, rForward, rRefresh);

        //Top
        tClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_close"));
        tBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_back"));
        tForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_forward"));
        tRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_refresh"));
        tMaxSize = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_maxSize"));

        // 标注：用于处理浮窗的拖动
        tDrag = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mNgWebviewContext, "t_drag"));


        initNavigationItem(tClose, tBack, tForward, tRefresh);


        //是否显示全屏按钮
        if (wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
            rRestore.setVisibility(View.VISIBLE);
        }


        // layout option 1: right bar laid out from bottom to top
        if (1 == wvParams.getNavigationBarLayoutOption()) {
            rBackLayoutParams = (RelativeLayout.LayoutParams) rBack.getLayoutParams();
            rForwardLayoutParams = (RelativeLayout.LayoutParams) rForward.getLayoutParams();
            rRefreshLayoutParams = (RelativeLayout.LayoutParams) rRefresh.getLayoutParams();
            rCloseLayoutParams = (RelativeLayout.LayoutParams) rClose.getLayoutParams();

            rRestoreLayoutParams = (RelativeLayout.LayoutParams) rRestore.getLayoutParams();

            //rBack的layout
            rBackLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rBackLayoutParams.addRule(RelativeLayout.ABOVE, rForward.getId());
            rBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            //rForward的layout
            rForwardLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rForwardLayoutParams.addRule(RelativeLayout.ABOVE, rRefresh.getId());
            rForwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            //rRefresh的layout
            rRefreshLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            //rClose的layout
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            rRestoreLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            rRestoreLayoutParams.addRule(RelativeLayout.BELOW, rClose.getId());
            rRestoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
    }

}

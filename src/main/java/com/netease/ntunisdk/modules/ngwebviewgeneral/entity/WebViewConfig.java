/*
 * Plain Serializable holder of the options for opening a page: display flags, sizes and positions,
 * colours, paths, whitelists and an extra object. NgWebView.openWebView reads isSingleProcess to
 * choose between the in-process float view and the separate activity, writes the url into it, and
 * in the separate-process case puts the whole object into the Intent, so the page side receives a
 * serialised copy. No value is validated or given a hand-written default; each starts at the Java
 * default until a setter or deserialisation fills it.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import java.io.Serializable;

/**
 * 打开网页的配置参数（宿主或前端传入）
 */
public class WebViewConfig implements Serializable {
    /**
     * All flags start false, so a plain new WebViewConfig() opens out of process, because
     * singleProcess is false.
     */
    private boolean draggable;
    /**
     * hasCutout, survey, enableRtl and the other fields that only have a getter below cannot be
     * changed through this class's methods, so code using only these methods leaves them at their
     * defaults.
     */
    private boolean hasCutout;
    private boolean survey;
    private boolean navigationBarVisible;
    private boolean hasPdfView;
    private boolean enableRtl;
    private boolean closeHorAndVerAdaptable;
    private boolean turnOffSensor;
    private boolean independentWebview;
    private boolean supportBackKey;
    private boolean showFullScreenBtn;
    private boolean setSurveyXY;
    private boolean fullScreenNoAdaptive;
    /**
     * fullScreen and fullScreenNoAdaptive are stored independently; nothing here ties one to the
     * other.
     */
    private boolean fullScreen;
    private boolean floatView;
    private boolean callBackWhenClickWebview;
    private boolean gmbridge;
    private boolean showProgressbBar;
    private boolean showGifLoading;
    private boolean secureVerify;
    private boolean overseas;
    private boolean enablePermissionTip;
    private boolean closeButtonVisible;
    private boolean adsorbable;
    /**
     * NgWebView.openWebView reads this: true opens through NgWebviewProxy2 on the calling
     * activity, false starts NgWebviewActivityEx via an intent.
     */
    private boolean singleProcess;
    /**
     * Sizes and positions start at 0 and are taken as given, negatives included, since no setter
     * checks bounds.
     */
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int cutoutWidth;
    private int cutoutHeight;
    private int navigationBarLayoutOption;
    private int closeBtnWidth;
    private int closeBtnHeight;
    private int closeBtnOriginX;
    private int closeBtnOriginY;
    /**
     * Starts at 0f and has no setter in this class.
     */
    private float loadingScale;
    private String floating;
    private String webviewCtx;
    /**
     * Null until set; openWebView overwrites it whenever its url argument is non-empty.
     */
    private String url;
    private String blackBorderColor;
    private String updateCDNUrl;
    private String requestUrlWhitelist;
    private String preLoadingResPaths;
    private String loadingBackgroundPath;
    private String channelMethodIDWhiteList;
    private String callbackChannel;
    private String animationPath;
    private String allUNISDKVersion;
    private String webviewBackgroundColor;
    private String intercept_schemes;
    private String additionalUserAgent;
    /**
     * Must be null or Serializable when the config goes into an Intent, otherwise serialising the
     * whole config fails.
     */
    private Object extraData;

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isHasCutout() {
        return hasCutout;
    }

    public boolean isSurvey() {
        return survey;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public void setNavigationBarVisible(boolean navigationBarVisible) {
        this.navigationBarVisible = navigationBarVisible;
    }

    public boolean isHasPdfView() {
        return hasPdfView;
    }

    public void setHasPdfView(boolean hasPdfView) {
        this.hasPdfView = hasPdfView;
    }

    public boolean isEnableRtl() {
        return enableRtl;
    }

    public boolean isCloseHorAndVerAdaptable() {
        return closeHorAndVerAdaptable;
    }

    public boolean isTurnOffSensor() {
        return turnOffSensor;
    }

    public void setTurnOffSensor(boolean turnOffSensor) {
        this.turnOffSensor = turnOffSensor;
    }

    public boolean isIndependentWebview() {
        return independentWebview;
    }

    public boolean isSupportBackKey() {
        return supportBackKey;
    }

    public void setSupportBackKey(boolean supportBackKey) {
        this.supportBackKey = supportBackKey;
    }

    public boolean isShowFullScreenBtn() {
        return showFullScreenBtn;
    }

    public boolean isSetSurveyXY() {
        return setSurveyXY;
    }

    public boolean isFullScreenNoAdaptive() {
        return fullScreenNoAdaptive;
    }

    public void setFullScreenNoAdaptive(boolean fullScreenNoAdaptive) {
        this.fullScreenNoAdaptive = fullScreenNoAdaptive;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFloatView() {
        return floatView;
    }

    public void setFloatView(boolean floatView) {
        this.floatView = floatView;
    }

    public boolean isCallBackWhenClickWebview() {
        return callBackWhenClickWebview;
    }

    public boolean isGmbridge() {
        return gmbridge;
    }

    public boolean isShowProgressbBar() {
        return showProgressbBar;
    }

    public boolean isShowGifLoading() {
        return showGifLoading;
    }

    public boolean isSecureVerify() {
        return secureVerify;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean isEnablePermissionTip() {
        return enablePermissionTip;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    public boolean isAdsorbable() {
        return adsorbable;
    }

    public boolean isSingleProcess() {
        return singleProcess;
    }

    /**
     * Must be set before openWebView is called, since the branch is chosen once per call.
     */
    public void setSingleProcess(boolean singleProcess) {
        this.singleProcess = singleProcess;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginX() {
        return originX;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public int getCutoutWidth() {
        return cutoutWidth;
    }

    public int getCutoutHeight() {
        return cutoutHeight;
    }

    public int getNavigationBarLayoutOption() {
        return navigationBarLayoutOption;
    }

    public int getCloseBtnWidth() {
        return closeBtnWidth;
    }

    public int getCloseBtnHeight() {
        return closeBtnHeight;
    }

    public int getCloseBtnOriginX() {
        return closeBtnOriginX;
    }

    public int getCloseBtnOriginY() {
        return closeBtnOriginY;
    }

    public float getLoadingScale() {
        return loadingScale;
    }

    public String getFloating() {
        return floating;
    }

    public String getWebviewCtx() {
        return webviewCtx;
    }

    public void setWebviewCtx(String webviewCtx) {
        this.webviewCtx = webviewCtx;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Accepts any value, null or empty included; openWebView only passes non-empty urls.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getBlackBorderColor() {
        return blackBorderColor;
    }

    public String getUpdateCDNUrl() {
        return updateCDNUrl;
    }

    public void setUpdateCDNUrl(String updateCDNUrl) {
        this.updateCDNUrl = updateCDNUrl;
    }

    public String getRequestUrlWhitelist() {
        return requestUrlWhitelist;
    }

    public void setRequestUrlWhitelist(String requestUrlWhitelist) {
        this.requestUrlWhitelist = requestUrlWhitelist;
    }

    public String getPreLoadingResPaths() {
        return preLoadingResPaths;
    }

    public String getLoadingBackgroundPath() {
        return loadingBackgroundPath;
    }

    public String getChannelMethodIDWhiteList() {
        return channelMethodIDWhiteList;
    }

    public void setChannelMethodIDWhiteList(String channelMethodIDWhiteList) {
        this.channelMethodIDWhiteList = channelMethodIDWhiteList;
    }

    public String getCallbackChannel() {
        return callbackChannel;
    }

    public void setCallbackChannel(String callbackChannel) {
        this.callbackChannel = callbackChannel;
    }

    public String getAnimationPath() {
        return animationPath;
    }

    public String getAllUNISDKVersion() {
        return allUNISDKVersion;
    }

    public String getWebviewBackgroundColor() {
        return webviewBackgroundColor;
    }

    /**
     * This setter writes webviewBackgroundColor, the value getWebviewBackgroundColor returns,
     * although its name lacks the webview prefix.
     */
    public void setBackgroundColor(String webviewBackgroundColor) {
        this.webviewBackgroundColor = webviewBackgroundColor;
    }

    public String getIntercept_schemes() {
        return intercept_schemes;
    }

    public void setIntercept_schemes(String intercept_schemes) {
        this.intercept_schemes = intercept_schemes;
    }

    public String getAdditionalUserAgent() {
        return additionalUserAgent;
    }

    public void setAdditionalUserAgent(String additionalUserAgent) {
        this.additionalUserAgent = additionalUserAgent;
    }

    /**
     * Returns the stored reference itself; with no setter here it stays null unless the object
     * arrives filled by deserialisation.
     */
    public Object getExtraData() {
        return extraData;
    }

}

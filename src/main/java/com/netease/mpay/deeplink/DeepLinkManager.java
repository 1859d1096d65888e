package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.Logger2;

/**
 * Login requests that arrive by link. One is processed at a time: it is kept for the login page
 * and the game is brought to front to handle it.
 */
public class DeepLinkManager {
    private static final DeepLinkManager instance = new DeepLinkManager();

    private Request pending;

    public static DeepLinkManager getInstance() {
        return instance;
    }

    public synchronized boolean isProcessing() {
        return pending != null;
    }

    public void startLogin(Activity activity) {
        begin(activity, new Request("startlogin", null));
    }

    public void handleTicketLogin(Activity activity, TicketLoginData data) {
        begin(activity, new Request("ticket", data));
    }

    public void handleCbgLogin(Activity activity, CbgLoginData data) {
        begin(activity, new Request("cbg", data));
    }

    public void handleH5Auth(Activity activity, String data) {
        begin(activity, new Request("h5auth", data));
    }

    /**
     * The app a login was handed to answered (Boolean: logged in or not).
     */
    public void handleAuthResult(Activity activity, boolean success) {
        begin(activity, new Request("finishlogin", success));
    }

    public void handleDoulinkAuth(Activity activity, String uri) {
        begin(activity, new Request("doulink", uri));
    }

    /**
     * The request for the login page to handle; it ends the processing.
     */
    public synchronized Request takePending() {
        Request request = pending;
        pending = null;
        return request;
    }

    private void begin(Activity activity, Request request) {
        synchronized (this) {
            pending = request;
        }
        Logger2.info("DeepLinkManager: " + request.type);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    public static class Request {
        public final String type;
        public final Object data;

        Request(String type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}

/*
 * Routes a deep-link Uri that launches this screen to one handler and then closes; the activity
 * shows no UI of its own. onCreate checks the author_to_dy pattern first and otherwise dispatches
 * on path segments 1 to 3: login/dashen, login/mpay_ticket, mpsdk/login/cbg_evoke and
 * unisdk/login/game_auth. Each handler reads query parameters and passes them to the
 * DeepLinkManager singleton. Several branches are skipped while DeepLinkManager reports it is
 * processing, and every path through onCreate ends in finish().
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.AuthLoginHandler;
import com.netease.mpay.deeplink.CbgLoginData;
import com.netease.mpay.deeplink.DeepLinkManager;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.widget.DataDecoder;

import java.util.Arrays;
import java.util.List;

/**
 * 拉起App处理DeepLink跳转的处理中枢
 */
public class MpayRouteActivity extends FragmentActivity {

    private static boolean isAuthorToDyUri(Uri uri) {
        return String.valueOf(uri).matches("dygame.*//.+/author_to_dy.*");
    }

    private void handleCbgLogin(Uri uri) {
        String type = uri.getQueryParameter("type");
        String reqCode = uri.getQueryParameter("req_code");
        String callbackUrl = uri.getQueryParameter("callback_url");
        String pkgName = uri.getQueryParameter("pkg_name");
        CbgLoginData cbgLoginData = new CbgLoginData(type, reqCode, callbackUrl, pkgName);
        // Validity is decided by CbgLoginData against this activity; an invalid request is only
        // logged and the activity still finishes.
        if (cbgLoginData.isValid(this)) {
            DeepLinkManager.getInstance().handleCbgLogin(this, cbgLoginData);
        } else {
            Logger2.info("MpayRouteActivity: pre checked cbgLoginData is INVALID");
        }
    }

    private void handleLoginAction(Uri uri) {
        String action = uri.getQueryParameter("action");
        // A missing or empty action, or any value other than the two below, leaves the request
        // unhandled.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("startlogin".equals(action)) {
            // 拉起站内登录页
            DeepLinkManager.getInstance().startLogin(this);
        } else if ("finishlogin".equals(action)) {
            // 从站内返回
            boolean loginResult = uri.getBooleanQueryParameter("code", false);
            // A missing or unparsable "code" parameter counts as a failed login (false).
            new AuthLoginHandler(this).handleLoginResult(loginResult);
        }
    }

    private void handleDoulinkAuth(Uri uri) {
        // When the feature check fails, the Uri is dropped and onCreate still finishes.
        if (!FeatureSupport.isDoulinkSupported()) {
            Logger2.info("MpayRouteActivity: not support doulink auth");
            return;
        }
        DeepLinkManager.getInstance().handleDoulinkAuth(this, uri.toString());
    }

    private void handleH5Auth(Uri uri) {
        String h5Data = uri.getQueryParameter("data");
        if (!TextUtils.isEmpty(h5Data)) {
            try {
                // The decoded bytes are turned into a String with the platform default charset.
                // Malformed input raises IllegalArgumentException, which is caught so the activity
                // can still finish; only the length is logged, never the content.
                String rawData = new String(DataDecoder.decode(h5Data, 8));
                Logger2.info("MpayRouteActivity: H5auth rawData length " + rawData.length());
                DeepLinkManager.getInstance().handleH5Auth(this, rawData);
            } catch (IllegalArgumentException e) {
                Logger2.info("MpayRouteActivity: H5auth throw IllegalArgumentException " + e);
            }
        } else {
            Logger2.info("MpayRouteActivity: H5auth h5Data is null");
        }
    }

    private void handleMpayTicket(Uri uri) {
        String ticket = uri.getQueryParameter("ticket");
        String source = uri.getQueryParameter("source");
        String gameData = uri.getQueryParameter("game_data");
        TicketLoginData ticketLoginData = new TicketLoginData(ticket, source, gameData);

        // The validity check is static and decides whether any login is attempted; failure returns
        // silently.
        if (!TicketLoginData.isValid(ticketLoginData)) {
            return;
        }

        DeepLinkManager.getInstance().handleTicketLogin(this, ticketLoginData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                Logger2.info("MpayRouteActivity: " + data.getPath());
                // This pattern is tested before any path parsing, so such links never reach the
                // segment dispatch below. They still finish even when the manager is busy.
                if (isAuthorToDyUri(data)) {
                    if (!DeepLinkManager.getInstance().isProcessing()) {
                        handleDoulinkAuth(data);
                    }
                    finish();
                    return;
                }
                List<String> dataPathSegments = data.getPathSegments();
                Logger2.info("MpayRouteActivity: action = " + intent.getAction()
                        + ", " + data.getScheme() + " "
                        + data.getAuthority() + " "
                        + data.getHost() + " "
                        + data.getPath() + " "
                        + Arrays.toString(dataPathSegments.toArray()));

                // Segment 0 is not inspected. For example, path /any/mpsdk/login/cbg_evoke gives
                // [any, mpsdk, login, cbg_evoke] and reaches handleCbgLogin. A path with fewer
                // than two segments is only logged.
                if (dataPathSegments.size() >= 2) {
                    if ("login".equals(dataPathSegments.get(1))) {
                        if (dataPathSegments.size() >= 3) {
                            if ("dashen".equals(dataPathSegments.get(2))) {
                                handleLoginAction(data);
                            } else if ("mpay_ticket".equals(dataPathSegments.get(2))) {
                                handleMpayTicket(data);
                            }
                        }
                    } else if ("mpsdk".equals(dataPathSegments.get(1))) {
                        if (dataPathSegments.size() >= 3 && "login".equals(dataPathSegments.get(2))) {
                            if (dataPathSegments.size() >= 4 && "cbg_evoke".equals(dataPathSegments.get(3))) {
                                // The cbg and game_auth branches check isProcessing here, while
                                // the login/dashen and login/mpay_ticket branches call their
                                // handlers without this check.
                                if (!DeepLinkManager.getInstance().isProcessing()) {
                                    handleCbgLogin(data);
                                }
                            }
                        }
                    } else if ("unisdk".equals(dataPathSegments.get(1))) {
                        if (dataPathSegments.size() >= 3 && "login".equals(dataPathSegments.get(2))) {
                            if (dataPathSegments.size() >= 4 && "game_auth".equals(dataPathSegments.get(3))) {
                                if (!DeepLinkManager.getInstance().isProcessing()) {
                                    handleH5Auth(data);
                                }
                            }
                        }
                    }
                } else {
                    Logger2.info("MpayRouteActivity: intent.getData() is EMPTY");
                }
            } else {
                Logger2.info("MpayRouteActivity: intent.getData() is NULL");
            }
        }

        // Reached on every route except the author_to_dy one, which finishes and returns earlier,
        // so the activity never stays open.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("MpayRouteActivity: onNewIntent: " + intent);
    }
}

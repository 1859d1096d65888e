/*
 * Fetches the client-log configuration from the server and returns it as a ClientLogConfig.
 * fetchConfig builds the URL from ServerUrls and getPath, then sends either a GET with form
 * parameters from buildParams or a POST whose JSON body comes from the inherited buildRequestBody,
 * depending on getMethod. Both branches use 30-second connect and read timeouts. The reply must
 * pass the HTTP status check and carry "code" 0 before parseConfig reads it. Every failure along
 * the way reaches the caller as a ServerException.
 */
package com.netease.mcount.server.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogConfig;
import com.netease.mcount.clientlog.ServerUrls;
import com.netease.mcount.drpf.DrpfConfigParser;
import com.netease.mcount.net.HttpClient;
import com.netease.mcount.net.HttpClient.HttpResponse;
import com.netease.mcount.net.HttpRequest;
import com.netease.mcount.net.NetParam;
import com.netease.mcount.server.ServerException;
import com.netease.mcount.util.DeviceUtil2;
import com.netease.mcount.util.LogUtil2;
import com.netease.mcount.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTask extends BaseTask {

    public ConfigTask(Context context, String appKey, String did) {
        super(context, appKey, did);
    }

    /**
     * Builds the form parameters from the inherited appKey, deviceId and config fields.
     * sub_app_key and app_unique_id are added only when non-empty; the other fields are always
     * present.
     */
    @Override
    protected ArrayList buildParams() {
        ArrayList params = new ArrayList();

        params.add(new NetParam("api_ver", String.valueOf(2)));
        params.add(new NetParam("app_key", appKey));

        if (!TextUtils.isEmpty(config.subAppKey)) {
            params.add(new NetParam("sub_app_key", config.subAppKey));
        }

        params.add(new NetParam("sdk_version", "a1.10.2"));
        params.add(new NetParam("device_id", deviceId));

        if (!TextUtils.isEmpty(config.appUniqueId)) {
            params.add(new NetParam("app_unique_id", config.appUniqueId));
        }

        // An empty config.appChannel falls back to the APP_CHANNEL property on the ClientLogAgent
        // instance. login_channel below falls back to LOGIN_CHANNEL in the same way.
        String appChannel = !TextUtils.isEmpty(config.appChannel) ? config.appChannel : ClientLogAgent
                .getInst().getPropStr("APP_CHANNEL");
        params.add(new NetParam("app_channel", appChannel));

        String loginChannel = !TextUtils.isEmpty(config.loginChannel) ? config.loginChannel : ClientLogAgent
                .getInst().getPropStr("LOGIN_CHANNEL");
        params.add(new NetParam("login_channel", loginChannel));

        params.add(new NetParam("gdpr", String.valueOf(0)));

        // Device-info entries are appended after the fixed parameters, one NetParam per key.
        addExtraParams(params);

        return params;
    }

    /**
     * METHOD_GET selects the form-parameter branch in fetchConfig; a subclass returning anything
     * else sends a JSON body instead.
     */
    protected int getMethod() {
        return HttpRequest.METHOD_GET;
    }

    /**
     * Used only by the POST branch of fetchConfig; the GET branch passes null headers.
     */
    private HashMap buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("Content-type", "application/x-www-form-urlencoded");

        return headers;
    }

    protected String getPath() {
        return "/config";
    }

    public ClientLogConfig fetchConfig() throws ServerException {
        String url = ServerUrls.getBaseUrl() + getPath();

        try {
            HttpResponse response;
            // METHOD_GET sends form parameters; otherwise a JSON body is sent with METHOD_POST.
            if (getMethod() == HttpRequest.METHOD_GET) {
                log("fetch: " + url);

                HttpRequest request = new HttpRequest(
                        getMethod(), url, null, this.buildParams());
                request.setConnectTimeout(30000);
                request.setReadTimeout(30000);

                response = HttpClient.execute(request);
            } else {
                JSONObject body = this.buildRequestBody();

                log("fetch: " + url + "\n" + body);

                HttpRequest request = new HttpRequest(
                        HttpRequest.METHOD_POST, url, this.buildHeaders(), body);
                request.setConnectTimeout(30000);
                request.setReadTimeout(30000);
                response = HttpClient.execute(request);
            }

            // new String(byte[]) decodes the body with the platform default charset.
            log("fetch resp: " + new String(response.body));

            // A status that NetUtil.isHttpSuccess rejects, such as 500, becomes a ServerException
            // with the message "httpCode:500". The body is not parsed in that case.
            if (!NetUtil.isHttpSuccess(response.statusCode)) {
                throw ServerException.withMessage(String.format("httpCode:%s", response.statusCode));
            }

            JSONObject respBody = new JSONObject(new String(response.body));

            // getInt throws a JSONException when "code" is missing, and that exception is wrapped
            // by the catch below. For a reply of {"code":3,"description":"bad"}, the message is
            // "code:3, description:bad". optString yields "" when "description" is absent.
            if (respBody.getInt("code") != 0) {
                String desc = respBody.optString("description");
                throw ServerException.withMessage(String.format("code:%s, description:%s",
                        respBody.getInt("code"), desc));
            }

            return this.parseConfig(respBody);
        } catch (Exception e) {
            throw ServerException.wrap(e);
        }
    }

    /**
     * Keys come from buildDeviceInfo; an empty key is skipped, and each value is sent as its
     * string form via optString.
     */
    private void addExtraParams(ArrayList params) {
        JSONObject body = buildDeviceInfo(this.context);

        Iterator keys = body.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            params.add(new NetParam(key, body.optString(key)));
        }
    }

    /**
     * "config" is required, and getJSONObject throws when it is missing. "drpf_config" is
     * optional: optJSONObject returns null when it is absent, and that null is passed to
     * DrpfConfigParser.parse.
     */
    private ClientLogConfig parseConfig(JSONObject body) throws ServerException {
        try {
            JSONObject config = body.getJSONObject("config");
            ClientLogConfig cfg = ClientLogConfig.fromJson(config);

            JSONObject drpfCfg = body.optJSONObject("drpf_config");
            cfg.drpfConfig = DrpfConfigParser.parse(drpfCfg);

            return cfg;
        } catch (Exception e) {
            throw ServerException.wrap(e);
        }
    }

    /**
     * Fills the object in a fixed order. If a put throws a JSONException, the exception is logged
     * and the entries added before it are still returned.
     */
    private static JSONObject buildDeviceInfo(Context context) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("os", DeviceUtil2.getOs());
            obj.put("os_version", DeviceUtil2.getOsVersion());
            obj.put("resolution", DeviceUtil2.getResolution(context));
            obj.put("brand", DeviceUtil2.getBrand());
            obj.put("device_model", DeviceUtil2.getDeviceModel());
            obj.put("root", DeviceUtil2.getRootState());
            obj.put("os_language", DeviceUtil2.getOsLanguage());
            obj.put("app_language", DeviceUtil2.getAppLanguage());
            obj.put("font", DeviceUtil2.getFont(context));
            obj.put("font_size", DeviceUtil2.getFontSize());
            obj.put("dpi", DeviceUtil2.getDpi(context));
        } catch (JSONException ex) {
            LogUtil2.logException(ex);
        }

        return obj;
    }
}

/*
 * Base class for the server tasks. It holds the context, app key, device id and the agent's shared
 * Config. Subclasses supply their parameters as NetParam entries, and buildRequestBody turns those
 * into one JSON object.
 */
package com.netease.mcount.server.task;

import android.content.Context;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.net.NetParam;
import com.netease.mcount.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class BaseTask {

    protected final Context context;
    protected final String appKey;
    protected final String deviceId;
    protected final ClientLogAgent.Config config;

    public BaseTask(Context context, String appKey, String did) {
        this.context = context;
        this.appKey = appKey;
        this.deviceId = did;
        // Keeps a reference to the singleton's Config object, so the task sees later changes to
        // that object's fields.
        this.config = ClientLogAgent.getInst().config;
    }

    protected abstract ArrayList buildParams();

    /** The request parameters as one JSON object. */
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject body = new JSONObject();
        for (Object param : buildParams()) {
            // With org.json, put with a null value drops the key, so null parameters are left out;
            // a repeated name keeps its last value.
            body.put(((NetParam) param).name, ((NetParam) param).value);
        }
        return body;
    }

    protected void log(String msg) {
        LogUtil2.i(getClass().getSimpleName() + ": " + msg);
    }
}

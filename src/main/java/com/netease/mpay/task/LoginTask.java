/*
 * Asks the server for the URL of a web login for a game and a user, with the link type, an
 * optional URL, a link key, raw params and extra_ fields. run() fills data, source and extra, then
 * calls request() on a new thread and blocks until it returns. execute() instead goes through
 * ApiTask's callback path, which needs setCallback first.
 */
package com.netease.mpay.task;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.StringResponse;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Logs the user in to a web link: the server answers the URL to open (with the user's ticket).
 * run() waits for the answer; setCallback(...).build().execute() reports it on the main thread.
 */
public class LoginTask extends ApiTask<StringResponse> {
    public enum LoginType {
        ILLEGAL,
        WEB_LOGIN,
        OUTGOING,
        LINK_URL
    }

    public LoginTask(FragmentActivity activity, String gameId, String userId, LoginType type) {
        // No callback is set here; setCallback supplies one for execute(), and run() never uses
        // it.
        super(activity, "/api/users/login/link", null);
        params.put("game_id", gameId);
        params.put("user_id", userId);
        // The type is sent as its lower-case name, so WEB_LOGIN becomes "web_login"; the ROOT
        // locale keeps this the same under any device language.
        params.put("type", type.name().toLowerCase(Locale.ROOT));
    }

    public LoginTask setUrl(String url) {
        params.put("url", url);
        return this;
    }

    public LoginTask setLinkKey(String key) {
        params.put("link_key", key);
        return this;
    }

    /**
     * Values go in under their own keys, so they can replace game_id, user_id or type set by the
     * constructor.
     */
    public LoginTask setParams(Map<String, String> values) {
        if (values != null) {
            params.putAll(values);
        }
        return this;
    }

    /**
     * Each key gets the extra_ prefix, so {"a": "1"} is sent as extra_a=1 and cannot collide with
     * the fixed keys.
     */
    public LoginTask setExtras(Map<String, String> extras) {
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                params.put("extra_" + e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public LoginTask setCallback(TaskCallback<StringResponse> callback) {
        setTaskCallback(callback);
        return this;
    }

    public LoginTask build() {
        return this;
    }

    /**
     * Runs the login off the main thread and waits: a NONE error carries the URL to open.
     */
    public TaskCallback.TaskError run(String taskData, String taskSource, String taskExtra) {
        // A null argument is skipped by request(), so that field is left out of the form.
        params.put("data", taskData);
        params.put("source", taskSource);
        params.put("extra", taskExtra);
        // The calling thread waits on get() while request() runs on its own thread; no progress
        // dialog or callback takes part in this path.
        FutureTask<Object> future = new FutureTask<>(this::request);
        new Thread(future, "mpay-login").start();
        Object result;
        try {
            result = future.get();
        } catch (Exception e) {
            // An interrupted or failed wait becomes a NETWORK error with code -1.
            return new TaskCallback.TaskError(TaskCallback.TaskError.Type.NETWORK, -1, String.valueOf(e.getMessage()), null);
        }
        if (result instanceof TaskCallback.TaskError) {
            return (TaskCallback.TaskError) result;
        }
        // Success is returned as a NONE error whose data is the URL.
        return TaskCallback.TaskError.none(((StringResponse) result).value);
    }

    @Override
    protected StringResponse parse(JSONObject json) {
        // A missing url gives the empty string.
        return new StringResponse(json.optString("url"));
    }
}

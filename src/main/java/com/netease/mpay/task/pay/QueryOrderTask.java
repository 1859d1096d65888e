/*
 * Queries the server for one order's status. The constructor puts the game, user and order ids
 * into the request parameters of ApiTask at the query path, and parse wraps the JSON reply in an
 * OrderQueryResponse.
 */
package com.netease.mpay.task.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.server.response.OrderQueryResponse;
import com.netease.mpay.task.core.ApiTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Asks the server for the status of one order.
 */
public class QueryOrderTask extends ApiTask<OrderQueryResponse> {
    public QueryOrderTask(FragmentActivity activity, String gameId, String userId, String orderId, boolean showProgress, TaskCallback callback) {
        super(activity, "/api/orders/query", callback);
        params.put("game_id", gameId);
        params.put("user_id", userId);
        params.put("order_id", orderId);
        setShowProgress(showProgress);
    }

    /**
     * Overrides the constructor's showProgress choice and returns this so the call can be chained.
     */
    public QueryOrderTask setSilent() {
        setShowProgress(false);
        return this;
    }

    @Override
    protected OrderQueryResponse parse(JSONObject json) {
        return new OrderQueryResponse(json);
    }
}

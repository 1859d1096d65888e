// Stand-in for the SDK host's order: the product the game asks the pay channel to check out.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    private String productId;
    private String orderId;
    private int count;
    private String dataJson;

    public OrderInfo() {
    }

    public OrderInfo(OrderInfo other) {
        productId = other.productId;
        orderId = other.orderId;
        count = other.count;
        dataJson = other.dataJson;
    }

    // The game's order as JSON: productId, orderId, count and dataJson (the channel's own data,
    // itself a JSON string). Returns null when the text is not a JSON object.
    public static OrderInfo jsonStr2Obj(String json) {
        try {
            JSONObject o = new JSONObject(json);
            OrderInfo order = new OrderInfo();
            order.productId = o.optString("productId");
            order.orderId = o.optString("orderId");
            order.count = o.optInt("count", 1);
            order.dataJson = o.optString("dataJson");
            return order;
        } catch (JSONException | NullPointerException e) {
            UniSdkUtils.e("UniSDK OrderInfo", "jsonStr2Obj: " + e.getMessage());
            return null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getDataJson() {
        return dataJson;
    }

    @Override
    public String toString() {
        return "OrderInfo{productId=" + productId + ", orderId=" + orderId + ", count=" + count
                + ", dataJson=" + dataJson + "}";
    }
}

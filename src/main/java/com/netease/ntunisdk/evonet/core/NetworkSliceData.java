/*
 * Collects the facts of one request attempt in public fields. It adds the domain, its stage and,
 * in IP mode, the active IP taken from a DomainInfo, then flattens everything into one JSON object
 * whose step is always "server_api".
 */
package com.netease.ntunisdk.evonet.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trace of one request attempt, sent to the client log.
 */
public class NetworkSliceData {
    public String method;
    public String url;
    public String queueName;
    public boolean http_dns;
    public int status_code;
    public int rawcode;
    public long elapsed_time;
    public String raw_msg;
    private String domain;
    private String stage;
    private String ip;

    /**
     * A null DomainInfo leaves any earlier domain, stage and ip in place. Outside IP mode, ip is
     * reset to null.
     */
    public void wrapDomainInfo(DomainInfo domainInfo) {
        if (domainInfo == null) {
            return;
        }
        domain = domainInfo.getDomain();
        stage = domainInfo.getStatusName();
        ip = domainInfo.isIpMode() ? domainInfo.getCurrentActiveIp() : null;
    }

    /**
     * Keys whose value is null, such as ip outside IP mode, are absent from the result, because
     * org.json put with a null value removes the key.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("step", "server_api");
            json.put("method", method);
            json.put("url", url);
            json.put("queue_name", queueName);
            json.put("http_dns", http_dns);
            json.put("status_code", status_code);
            json.put("rawcode", rawcode);
            json.put("elapsed_time", elapsed_time);
            json.put("raw_msg", raw_msg);
            json.put("domain", domain);
            json.put("stage", stage);
            json.put("ip", ip);
        } catch (JSONException e) {
            // put fails only on non-finite numbers
        }
        return json;
    }
}

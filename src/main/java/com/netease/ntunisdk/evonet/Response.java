/*
 * Holds the outcome of one HTTP call (status codes, headers, URL, message, a text body or a
 * downloaded file path, and any throwable), and can be rendered for logs, round-tripped through
 * JSON and sized. Utils.isTextContent(contentType) picks which of httpBody or httpBodyFile
 * toString and toJSON emit, so only that one survives toJSON followed by fromJSON. The throwable
 * is never serialized. getHeaderProperty reads the headers map that fromJSON rebuilds, and size
 * gives a rough kilobyte figure over the string fields.
 */
package com.netease.ntunisdk.evonet;

import android.text.TextUtils;

import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.base.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Stored under "code" in JSON; fromJSON restores 0 when the key is missing.
     */
    public int code;

    /**
     * Header name to its values; every reader here skips entries whose name is null.
     */
    public Map<String, List<String>> headers;

    public String url;

    public String message;

    public String httpBody;

    /**
     * Serialized under the JSON key "downloadFile", not under the field name.
     */
    public String httpBodyFile;

    public String contentType;

    public int httpCode;


    /**
     * Not included in toString or toJSON, so a restored Response always has a null throwable.
     */
    public Throwable throwable;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("url:\n").append(url);
        sb.append("\nResponse{\n");

        sb.append("  code=").append(code).append(",\n");
        sb.append("  message='").append(message == null ? "null" : message).append("',\n");
        sb.append("  httpCode=").append(httpCode).append(",\n");
        sb.append("  contentType='").append(contentType == null ? "null" : contentType).append("',\n");
        // An empty map is printed the same way as a null one, as "headers=null".
        boolean headersEmpty = (headers == null || headers.isEmpty());

        if (!headersEmpty) {
            sb.append("  headers={\n");
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String fieldName = entry.getKey();
                List<String> gotValue = entry.getValue();
                if (fieldName == null) {
                    continue;
                }
                
                sb.append("    ").append(fieldName).append(": ");
                // 单个值直接显示；多个值显示为数组
                if (gotValue.size() == 1) {
                    sb.append("'").append(gotValue.get(0)).append("',\n");
                } else if (gotValue.size() > 1) {
                    sb.append("[");
                    boolean first = true;
                    for (String value : gotValue) {
                        if (!first) sb.append(", ");
                        sb.append("'").append(value).append("'");
                        first = false;
                    }
                    sb.append("],\n");
                }
            }
            sb.append("  },\n");
        } else {
            sb.append("  headers=null,\n");
        }

        // Only one of body or file path is printed, chosen by the content type.
        if (Utils.isTextContent(contentType)) {
            sb.append("  httpBody='").append(httpBody == null ? "null" : httpBody).append("',\n");
        } else {
            sb.append("  downloadFile='").append(httpBodyFile == null ? "null" : httpBodyFile).append("',\n");
        }

        sb.append("}");

        return sb.toString();
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A text body that parses as a JSON object is nested as an object, so "{\"a\":1}"
            // becomes a child object. Any other text, including a JSON array such as "[1]", stays
            // a plain string. fromJSON reads a nested object back through optString, so the text
            // may come back reformatted.
            if (Utils.isTextContent(contentType)) {
                if (httpBody == null || httpBody.isEmpty()) {
                    jsonObject.put("httpBody", JSONObject.NULL);
                } else {
                    // 尝试将httpBody作为JSON对象解析，如果失败则作为字符串存储
                    try {
                        jsonObject.put("httpBody", new JSONObject(httpBody));
                    } catch (JSONException parseEx) {
                        jsonObject.put("httpBody", httpBody);
                    }
                }
            } else {
                if (httpBodyFile == null) {
                    jsonObject.put("downloadFile", JSONObject.NULL);
                } else {
                    jsonObject.put("downloadFile", httpBodyFile);
                }
            }
            
            // An empty map is written as JSON null, so after fromJSON it becomes a null headers
            // field.
            if (headers == null || headers.isEmpty()) {
                jsonObject.put("headers", JSONObject.NULL);
            } else {
                JSONObject headersJson = new JSONObject();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    if (key == null) {
                        continue;
                    }
                    List<String> values = entry.getValue();
                    if (values.size() == 1) {
                        // 单个值直接存储字符串
                        headersJson.put(key, values.get(0));
                    } else if (values.size() > 1) {
                        // 多个值转换为JSONArray
                        headersJson.put(key, new JSONArray(values));
                    }
                    // 空列表不处理
                }
                jsonObject.put("headers", headersJson);
            }
            
            // A null url is written as "", so fromJSON gives "" rather than null.
            jsonObject.put("url", url != null ? url : "");
            jsonObject.put("code", code);
            jsonObject.put("message", message != null ? message : JSONObject.NULL);
            jsonObject.put("httpCode", httpCode);
            jsonObject.put("contentType", contentType != null ? contentType : JSONObject.NULL);
        } catch (JSONException ex) {
            // On failure the partially filled object is still returned.
            Logger.logStackTrace(ex);
        }
        return jsonObject;
    }

    public static Response fromJSON(String jsonStr) {
        // Null, empty and unparseable input all yield null; parse errors are caught below.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Response resp = new Response();
            resp.code = jsonObject.optInt("code", 0);
            resp.url = jsonObject.optString("url", "");
            // 保留 null 语义，区分 JSON null 和空字符串
            resp.message = jsonObject.isNull("message") ? null : jsonObject.optString("message");
            resp.httpBody = jsonObject.isNull("httpBody") ? null : jsonObject.optString("httpBody");
            resp.httpBodyFile = jsonObject.isNull("downloadFile") ? null : jsonObject.optString("downloadFile");
            resp.httpCode = jsonObject.optInt("httpCode", 0);
            resp.contentType = jsonObject.isNull("contentType") ? null : jsonObject.optString("contentType");
            
            JSONObject headersJson = jsonObject.optJSONObject("headers");
            if (headersJson != null) {
                resp.headers = new HashMap<>();
                // 遍历headers JSONObject，将每个字段转换回Map
                Iterator<String> keys = headersJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object valueObj = headersJson.get(key);
                    List<String> values = new ArrayList<>();
                    
                    // A JSON array becomes one value per element, a string becomes a single value,
                    // JSON null adds nothing, and any other type such as a number is stored
                    // through toString.
                    if (valueObj instanceof JSONArray) {
                        JSONArray valueArray = (JSONArray) valueObj;
                        for (int i = 0; i < valueArray.length(); i++) {
                            values.add(valueArray.optString(i));
                        }
                    } else if (valueObj instanceof String) {
                        values.add((String) valueObj);
                    } else if (!headersJson.isNull(key)) {
                        // 其他类型转换为字符串
                        values.add(valueObj.toString());
                    }
                    
                    // 只有非空列表才添加到headers中
                    if (!values.isEmpty()) {
                        resp.headers.put(key, values);
                    }
                }
            }
            // headers字段不存在时，保持headers为null（默认值）
            
            return resp;
        } catch (Exception ex) {
            Logger.logStackTrace(ex);
            return null;
        }
    }

    /*
     * 按名称（忽略大小写）查找header，多个值以空格连接
     * */
    public String getHeaderProperty(String key) {
        // Returns the first header whose name matches case-insensitively, with all its values
        // joined by single spaces, so ["a","b"] gives "a b". A match with a null or empty list
        // gives "". A null key never matches, so it returns null.
        if(headers == null || headers.isEmpty()) {
            return null;
        }
        for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if(entry == null) {
                continue;
            }
            String propertyName = entry.getKey();
            if (!TextUtils.isEmpty(propertyName) && propertyName.equalsIgnoreCase(key)) {
                List<String> values = entry.getValue();
                StringBuilder propertyValue = new StringBuilder();
                if (values != null) {
                    for (int index = 0; index < values.size(); ++index) {
                        if(propertyValue.length() > 0) {
                            propertyValue.append(" ");
                        }
                        propertyValue.append(values.get(index));
                    }
                }
                return propertyValue.toString().trim();
            }
        }
        return null;
    }
    
    /**
     * 计算各字段的字节数之和
     * 
     * @return 数据大小（KB）
     */
    public int size() {
        // Adds up the byte lengths of the string fields and the header names and values, using the
        // platform default charset. For a download only the path string is counted, not the file
        // contents.
        int length = 0;

        length += (url != null ? url.getBytes().length : 0);
        length += (message != null ? message.getBytes().length : 0);
        length += (httpBody != null ? httpBody.getBytes().length : 0);
        length += (contentType != null ? contentType.getBytes().length : 0);
        length += (httpBodyFile != null ? httpBodyFile.getBytes().length : 0);

        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                length += (key != null ? key.getBytes().length : 0);
                if (value != null) {
                    for (String v : value) {
                        length += (v != null ? v.getBytes().length : 0);
                    }
                }
            }
        }
        
        // Integer division after adding 1031: 0 bytes gives 1031/1024 = 1, 1000 bytes gives
        // 2031/1024 = 1, and 2000 bytes gives 3031/1024 = 2.
        length += 1031;
        return length / 1024;
    }
}

/*
 * Process-wide response cache keyed by url. getResponse checks the in-memory map, then a JSON file
 * named from the url's hash in an "evonet" folder under the app's cache dir. writeResponse stores
 * in memory for any mode except CACHE_MODE_NONE and writes the file only for CACHE_MODE_FILE. Both
 * file paths need SDKContext to hold a context.
 */
package com.netease.ntunisdk.evonet.base;

import android.content.Context;

import com.netease.ntunisdk.evonet.NetConfig;
import com.netease.ntunisdk.evonet.Response;
import com.netease.ntunisdk.evonet.core.SDKContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Responses kept for conditional GETs, keyed by url: in memory (cache mode 1) or also in a file
 * under the app's cache dir (cache mode 2).
 */
public class Cache {
    private static final Cache sInstance = new Cache();
    private final Map<String, Response> memory = new ConcurrentHashMap<>();

    public static Cache getInstance() {
        return sInstance;
    }

    public Response getResponse(String url) {
        if (url == null) {
            return null;
        }
        // A file hit is not put back into memory, so each later lookup for that url reads the file
        // again.
        Response response = memory.get(url);
        if (response != null) {
            return response;
        }
        File file = cacheFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // A read or parse failure is logged and leaves response null, which the caller sees as
            // a miss.
            response = Response.fromJSON(new String(Utils.inputStreamToByteArray(in), "UTF-8"));
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return response;
    }

    public void writeResponse(Response response, int cacheMode) {
        if (response == null || response.url == null || cacheMode == NetConfig.CACHE_MODE_NONE) {
            return;
        }
        memory.put(response.url, response);
        if (cacheMode != NetConfig.CACHE_MODE_FILE) {
            return;
        }
        File file = cacheFile(response.url);
        if (file == null) {
            return;
        }
        // Creates the evonet folder on first write; if that fails, FileOutputStream throws and the
        // error is only logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(response.toJSON().toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    private File cacheFile(String url) {
        Context context = SDKContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // The name is the hex of String.hashCode, so urls with equal hashes share one file; e.g.
        // hash 255 gives "ff.json", and a negative hash gives eight hex digits.
        return new File(new File(context.getCacheDir(), "evonet"), Integer.toHexString(url.hashCode()) + ".json");
    }
}

/*
 * Immutable H5 checkout settings, built through Builder and carried inside a PaymentRequest as a
 * Parcelable. toRequestParams flattens the four fixed settings and the extra params into the
 * string map that H5PayHelper.parsePaymentRequest reads back by the KEY_ names. The URL custom
 * params and the hardware-acceleration flag are not part of that map and are read through their
 * own getters. Reading from and writing to a Parcel must keep the same field order.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * H5 收银台支付参数
 */
public class H5PayParams implements PaymentRequest.Params {

    /**
     * These keys are shared with the parser that reads the flattened map, so renaming one changes
     * what the parser finds.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_LOAD_TIMEOUT = "load_timeout";
    public static final String KEY_PRELOAD = "preload";
    public static final String KEY_DO_LOAD_FAIL_CB = "do_load_fail_cb";

    private final String url;
    private final long loadTimeout;
    private final boolean preload;
    private final boolean doLoadFailCb;
    private final boolean hardwareAccelerationEnabled;
    private final Map<String, String> extraParams;
    private final Map<String, String> urlCustomParams;

    private H5PayParams(Builder builder) {
        url = builder.url;
        loadTimeout = builder.loadTimeout;
        preload = builder.preload;
        doLoadFailCb = builder.doLoadFailCb;
        hardwareAccelerationEnabled = builder.hardwareAccelerationEnabled;
        // Copies the builder's maps, so params added to the builder after build do not change this
        // instance.
        extraParams = new LinkedHashMap<>(builder.extraParams);
        urlCustomParams = new LinkedHashMap<>(builder.urlCustomParams);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each boolean travels as an
     * int, and any non-zero value reads as true.
     */
    protected H5PayParams(Parcel in) {
        url = in.readString();
        loadTimeout = in.readLong();
        preload = in.readInt() != 0;
        doLoadFailCb = in.readInt() != 0;
        hardwareAccelerationEnabled = in.readInt() != 0;
        extraParams = readMap(in);
        urlCustomParams = readMap(in);
    }

    /**
     * 额外参数在前，固定键（url、超时、预加载、加载失败回调）覆盖同名的额外参数
     */
    public Map<String, String> toRequestParams() {
        // Example: with the default settings plus an extra param url=a, the result holds the
        // builder's url, load_timeout "5000", preload "false" and do_load_fail_cb "false"; because
        // this is a HashMap, the order of the extra params is lost.
        Map<String, String> map = new HashMap<>(extraParams);
        map.put(KEY_URL, url);
        map.put(KEY_LOAD_TIMEOUT, String.valueOf(loadTimeout));
        map.put(KEY_PRELOAD, String.valueOf(preload));
        map.put(KEY_DO_LOAD_FAIL_CB, String.valueOf(doLoadFailCb));
        return map;
    }

    /**
     * 追加到收银台 URL 上的参数
     */
    public Map<String, String> getUrlCustomParams() {
        // Returns a copy in insertion order, so callers may change it without touching this
        // object.
        return new LinkedHashMap<>(urlCustomParams);
    }

    public boolean isHardwareAccelerationEnabled() {
        return hardwareAccelerationEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(loadTimeout);
        dest.writeInt(preload ? 1 : 0);
        dest.writeInt(doLoadFailCb ? 1 : 0);
        dest.writeInt(hardwareAccelerationEnabled ? 1 : 0);
        writeMap(dest, extraParams);
        writeMap(dest, urlCustomParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static void writeMap(Parcel dest, Map<String, String> map) {
        // Writes the entry count first so readMap knows how many key/value pairs follow; a null
        // key or value goes through writeString and comes back as null.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    private static Map<String, String> readMap(Parcel in) {
        int size = in.readInt();
        // LinkedHashMap keeps the entries in the order they were written, which matches the
        // builder's insertion order.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static final Parcelable.Creator<H5PayParams> CREATOR = new Parcelable.Creator<H5PayParams>() {
        @Override
        public H5PayParams createFromParcel(Parcel in) {
            return new H5PayParams(in);
        }

        @Override
        public H5PayParams[] newArray(int size) {
            return new H5PayParams[size];
        }
    };

    public static class Builder {
        private final String url;
        /**
         * Defaults: load timeout 5000, no preload, no load-failure callback and hardware
         * acceleration on; only the url has to be given.
         */
        private long loadTimeout = 5000;
        private boolean preload = false;
        private boolean doLoadFailCb = false;
        private boolean hardwareAccelerationEnabled = true;
        private final Map<String, String> extraParams = new LinkedHashMap<>();
        private final Map<String, String> urlCustomParams = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder setLoadTimeout(long loadTimeout) {
            this.loadTimeout = loadTimeout;
            return this;
        }

        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setDoLoadFailCb(boolean doLoadFailCb) {
            this.doLoadFailCb = doLoadFailCb;
            return this;
        }

        public Builder setHardwareAccelerationEnabled(boolean enabled) {
            this.hardwareAccelerationEnabled = enabled;
            return this;
        }

        public Builder addExtraParam(String key, String value) {
            extraParams.put(key, value);
            return this;
        }

        public Builder addUrlCustomParam(String key, String value) {
            urlCustomParams.put(key, value);
            return this;
        }

        public H5PayParams build() {
            return new H5PayParams(this);
        }
    }
}

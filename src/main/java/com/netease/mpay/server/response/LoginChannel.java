/*
 * Models login channels and parses the server's login config JSON into a ServerConfig with its
 * channels, entry switches and flags. parse fills every field from one JSON object, and missing
 * keys read as false, 0 or an empty name. The query methods then filter the parsed channels by
 * visibility and page.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A login channel the server offers: its type (1 more, 2 URS, 7 mobile, 14 mobile2, 17 scan
 * code, 21 douyin, 30 douyin cloud, 31 douyin mini) and name.
 */
public class LoginChannel {
    public int type;
    public String name;
    /**
     * Channels start visible, and parse sets this to the inverse of "hidden".
     */
    public boolean visible = true;
    /** Shown on the second page of the more-channel list. */
    public boolean secondPage;

    public LoginChannel(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * The login config of a game: its channels and entry flags.
     */
    public static class ServerConfig {
        public final EntryConfig entryConfig = new EntryConfig();
        public final Douyin douyin = new Douyin();
        public boolean moreChannelFirst;
        public boolean qrcodeEnabled;
        public boolean restricted;
        public boolean authNeeded;
        /**
         * Kept in server order, and every query method keeps that order.
         */
        public ArrayList<ServerLogin> channels = new ArrayList<>();

        /**
         * The config as the server sends it: {"channels":[{"type","name","hidden","second"}],
         * "entry":{"douyin",...}, "more_first", "qrcode", "restricted", "auth", "douyin_mobile_bound"}.
         */
        public static ServerConfig parse(JSONObject json) {
            ServerConfig config = new ServerConfig();
            JSONArray list = json.optJSONArray("channels");
            // A missing channels array leaves the list empty instead of failing.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.optJSONObject(i);
                ServerLogin channel = new ServerLogin(c.optInt("type"), c.optString("name"));
                // When hidden is missing it reads false, so the channel stays visible.
                channel.visible = !c.optBoolean("hidden");
                channel.secondPage = c.optBoolean("second");
                config.channels.add(channel);
            }
            JSONObject entry = json.optJSONObject("entry");
            if (entry != null) {
                // Each entry switch stays false when its key is absent or when the whole entry
                // object is missing.
                config.entryConfig.douyin = entry.optBoolean("douyin");
                config.entryConfig.douyinCloud = entry.optBoolean("douyin_cloud");
                config.entryConfig.douyinMini = entry.optBoolean("douyin_mini");
                config.entryConfig.qrCode = entry.optBoolean("qrcode");
            }
            config.moreChannelFirst = json.optBoolean("more_first");
            // The top-level "qrcode" is read apart from entry's "qrcode", and both are kept.
            config.qrcodeEnabled = json.optBoolean("qrcode");
            config.restricted = json.optBoolean("restricted");
            config.authNeeded = json.optBoolean("auth");
            config.douyin.mobileBound = json.optBoolean("douyin_mobile_bound");
            return config;
        }

        /**
         * Returns visible channels from both pages, in list order.
         */
        public ArrayList getVisibleChannels() {
            ArrayList<ServerLogin> visible = new ArrayList<>();
            for (ServerLogin c : channels) {
                if (c.visible) {
                    visible.add(c);
                }
            }
            return visible;
        }

        public boolean hasChannel(Context context, int type) {
            for (ServerLogin c : channels) {
                // Only visible channels count, so a hidden channel of the asked type gives false.
                if (c.visible && c.type == type) {
                    return true;
                }
            }
            return false;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public boolean isAuthNeeded() {
            return authNeeded;
        }

        public ArrayList<ServerLogin> getChannelList() {
            return pageList(false);
        }

        public ArrayList<ServerLogin> getSecondPageChannelList() {
            return pageList(true);
        }

        /**
         * Splits visible channels by page. For example, visible A (first page), hidden B (first
         * page) and visible C (second page) give [A] for the first page and [C] for the second,
         * and each call builds a new list.
         */
        private ArrayList<ServerLogin> pageList(boolean second) {
            ArrayList<ServerLogin> list = new ArrayList<>();
            for (ServerLogin c : channels) {
                if (c.visible && c.secondPage == second) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    public static class EntryConfig {
        public boolean douyin;
        public boolean douyinCloud;
        public boolean douyinMini;
        public boolean qrCode;
    }

    public static class Douyin {
        public boolean mobileBound;
    }
}

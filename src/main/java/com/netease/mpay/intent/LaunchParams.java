package com.netease.mpay.intent;

import com.netease.mpay.MpayConfig;

/**
 * Who a page is opened for (game and user) and the game's settings, handed from page to page.
 */
public class LaunchParams {
    public final String gameId;
    public final String uid;
    public final MpayConfig config;

    public LaunchParams(String gameId, String uid, MpayConfig config) {
        this.gameId = gameId;
        this.uid = uid;
        this.config = config;
    }
}

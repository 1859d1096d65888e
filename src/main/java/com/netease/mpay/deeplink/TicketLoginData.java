/*
 * Holds the ticket, source and game data a link carried for a ticket login; isValid accepts only a
 * non-null object with a non-empty ticket, whatever the other fields hold.
 */
package com.netease.mpay.deeplink;

import android.text.TextUtils;

/**
 * A login ticket handed over by a link.
 */
public class TicketLoginData {
    public final String ticket;
    public final String source;
    public final String gameData;

    public TicketLoginData(String ticket, String source, String gameData) {
        this.ticket = ticket;
        this.source = source;
        this.gameData = gameData;
    }

    public static boolean isValid(TicketLoginData data) {
        return data != null && !TextUtils.isEmpty(data.ticket);
    }
}

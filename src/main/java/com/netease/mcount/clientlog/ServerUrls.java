package com.netease.mcount.clientlog;

/** The client-log server's address is the system property "mcount.server". */
public class ServerUrls {

    public static final String SERVER_PROPERTY = "mcount.server";

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY);
    }
}

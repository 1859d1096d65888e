// Stand-in for the CC live-data SDK. The live-data server can't be had: control() takes a request
// and getData() returns the data received, none without a server ("").
package com.netease.cc.cclivedatasdk;

public class CCLiveDataSdk {
    /** Returns 0 for a request, -1 for none. */
    public static int control(String data) {
        return data == null || data.isEmpty() ? -1 : 0;
    }

    public static String getData() {
        return "";
    }
}

// Stand-in for the CC live-room message SDK. The message server can't be had: control() takes a
// message type's setting, and fetchMessage() returns the messages received, none without a server.
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
    private static final CCMsgSdk sInstance = new CCMsgSdk();

    public static CCMsgSdk shareInstance() {
        return sInstance;
    }

    /** Returns 0 for a message type, -1 for none. */
    public int control(String messageType, int index) {
        return messageType == null || messageType.isEmpty() ? -1 : 0;
    }

    public List<String> fetchMessage() {
        return new ArrayList<String>();
    }
}

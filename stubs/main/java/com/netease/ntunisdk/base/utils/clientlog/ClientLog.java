// Stand-in for the SDK host's client log: the transaction id that ties one run's log lines together.
package com.netease.ntunisdk.base.utils.clientlog;

import java.util.UUID;

public class ClientLog {
    private static final ClientLog INST = new ClientLog();

    // One id per process run.
    private final String uniTransactionId = UUID.randomUUID().toString();

    public static ClientLog getInst() {
        return INST;
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }
}

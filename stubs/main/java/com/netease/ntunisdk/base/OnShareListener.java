// Stand-in for the SDK host's share callback: the host reports each share's outcome here.
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}

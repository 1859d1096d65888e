// Stand-in for the SDK host's init callback: a channel plug-in reports the end of its init here.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}

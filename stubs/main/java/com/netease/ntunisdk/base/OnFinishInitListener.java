package com.netease.ntunisdk.base;

// Stand-in for the SDK host's init callback: a channel plug-in reports the end of its init here.
public interface OnFinishInitListener {
    void finishInit(int code);
}

// Stand-in for the liveness detection SDK's listener.
package com.netease.nis.alivedetected;

/**
 * Receives liveness detection events; the AliveDetector stub here calls only onReady and
 * onOverTime, both on the main thread.
 */
public interface DetectedListener {
    void onReady(boolean ready);

    void onActionCommands(ActionType[] actionTypes);

    void onStateTipChanged(ActionType actionType, String tip);

    void onPassed(boolean passed, String token);

    void onCheck();

    void onError(int code, String message, String token);

    void onOverTime();
}

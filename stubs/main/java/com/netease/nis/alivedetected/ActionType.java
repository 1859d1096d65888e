// Stand-in for the liveness detection SDK's actions and states.
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD,
    ACTION_OPEN_MOUTH,
    ACTION_TURN_HEAD_TO_LEFT,
    ACTION_TURN_HEAD_TO_RIGHT,
    ACTION_BLINK_EYES,
    ACTION_ERROR,
    ACTION_PASSED
}

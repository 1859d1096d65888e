/*
 * Three outcomes: no change, switched to full screen, or changed without full screen.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

/**
 * 前端通过 updateSizeAndLocation 修改窗口后的状态
 */
public enum WebviewUpdateState {
    NO_UPDATE,
    UPDATE_OF_FULLSCREEN,
    UPDATE_OF_NO_FULLSCREEN
}

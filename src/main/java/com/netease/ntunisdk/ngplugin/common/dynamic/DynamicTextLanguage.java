package com.netease.ntunisdk.ngplugin.common.dynamic;

/**
 * Language of the dynamic texts.
 */
public enum DynamicTextLanguage {
    ZH_CN
}

package com.netease.ntunisdk.ngplugin.common.dynamic;

public enum DynamicTextLanguage {
    ZH_CN
}

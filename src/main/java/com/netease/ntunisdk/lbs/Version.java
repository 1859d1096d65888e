package com.netease.ntunisdk.lbs;

/**
 * Exposes the library version as the constant VERSION, implicitly public, static and final as an
 * interface field.
 */
public interface Version {
    String VERSION = "1.3";
}

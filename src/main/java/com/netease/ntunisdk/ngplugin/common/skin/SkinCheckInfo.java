package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin package must match to be used: its minimum SDK build, version and signatures.
 */
public class SkinCheckInfo {
    public final long minBuild;
    public final String version;
    public final String[] signatures;
    public final boolean strict;

    public SkinCheckInfo(long minBuild, String version, String[] signatures, boolean strict) {
        this.minBuild = minBuild;
        this.version = version;
        this.signatures = signatures;
        this.strict = strict;
    }
}

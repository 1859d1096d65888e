package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * What a skin plugin must match: minimum plugin version code, host version, signing digests.
 */
public class SkinCheckInfo {
    public final long minVersionCode;
    public final String hostVersion;
    public final String[] signatures;
    public final boolean checkSignature;

    public SkinCheckInfo(long minVersionCode, String hostVersion, String[] signatures, boolean checkSignature) {
        this.minVersionCode = minVersionCode;
        this.hostVersion = hostVersion;
        this.signatures = signatures;
        this.checkSignature = checkSignature;
    }
}

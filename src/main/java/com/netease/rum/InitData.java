/*
 * A lazily created singleton holding device id strings; each starts empty and is replaced through
 * its setter.
 */
package com.netease.rum;

/** The device ids the RUM SDK reports, filled by Util.getUniqueData. */
public class InitData {

    /**
     * Created on the first getInstances call, which is synchronized so two threads cannot create
     * two instances.
     */
    private static InitData sInstance;

    /**
     * The fields start as empty strings rather than null; a setter stores whatever it is given,
     * including null.
     */
    private String mImei = "";
    private String mImsi = "";
    private String mUdid = "";
    private String mTransid = "";
    private String mUnisdkDeviceId = "";
    private String mMacAddr = "";
    private String mLocalIp = "";

    public static synchronized InitData getInstances() {
        if (sInstance == null) {
            sInstance = new InitData();
        }
        return sInstance;
    }

    public void setmImei(String imei) {
        mImei = imei;
    }

    public void setmImsi(String imsi) {
        mImsi = imsi;
    }

    public void setmUdid(String udid) {
        mUdid = udid;
    }

    public void setmTransid(String transid) {
        mTransid = transid;
    }

    public void setmUnisdkDeviceId(String unisdkDeviceId) {
        mUnisdkDeviceId = unisdkDeviceId;
    }

    public void setmMacAddr(String macAddr) {
        mMacAddr = macAddr;
    }

    public void setmLocalIp(String localIp) {
        mLocalIp = localIp;
    }
}

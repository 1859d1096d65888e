package com.netease.mpay;

import java.util.Map;

/**
 * Result of a third-party credential request; on success the map holds the credential under "code".
 */
public interface GetCredentialsCallback {
    void onFail(GetCredentialsErrCode errCode);

    void onSuccess(Map map);
}

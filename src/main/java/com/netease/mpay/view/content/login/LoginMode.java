/*
 * Names each page the login layout can show. getCode is the ordinal, used as the key into the page
 * factory, so reordering the constants changes every code. fromCode maps a code back; an
 * out-of-range code such as 99 or -1 is logged and gives LOGIN_MORE_CHANNEL_FIRST_PAGE.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.Logger2;

enum LoginMode {
    LOGIN_WITH_USER,
    LOGIN_PREFER_MOBILE_FIRST_PAGE,
    LOGIN_PREFER_MOBILE2_FIRST_PAGE,
    LOGIN_MOBILE_CHANNEL,
    LOGIN_MOBILE2_CHANNEL,
    LOGIN_URS_CHANNEL,
    LOGIN_MORE_CHANNEL_FIRST_PAGE,
    LOGIN_MORE_CHANNEL_SECOND_PAGE,
    LOGIN_QRCODE_LOGIN,
    LOGIN_MOBILE_ONE_PASS,
    LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,
    LOGIN_DOUYIN,
    LOGIN_DOUYIN_CLOUD,
    LOGIN_DOUYIN_MINI,
    LOGIN_DOUYIN_MIGRATE,
    LOGIN_DOUYIN_CLOUD_MIGRATE,
    LOGIN_MOBILE2_VERIFY,
    LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK,
    ;

    int getCode() {
        return ordinal();
    }

    static LoginMode fromCode(int code) {
        try {
            return LoginMode.values()[code];
        } catch (IndexOutOfBoundsException e) {
            Logger2.logException(e);
            return LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        } catch (Exception e) {
            Logger2.logException(e);
            return LoginMode.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }
    }
}

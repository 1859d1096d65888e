package com.netease.mpay.view.subview;

import java.util.ArrayList;

/**
 * Input of the mobile page without a stored user: the number to prefill, the numbers used before
 * and an error to show.
 */
public class NoneUserLoginParams {
    public String mobile;
    public ArrayList accounts;
    public String errorMessage;

    public NoneUserLoginParams(ArrayList accounts) {
        this.accounts = accounts;
    }
}

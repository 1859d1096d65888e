package com.netease.mpay.view.subview;

import java.util.ArrayList;

/**
 * The mobile numbers used before on a mobile channel page.
 */
public class ChannelAdapter {
    final ArrayList accounts;

    public ChannelAdapter(ArrayList accounts) {
        this.accounts = accounts;
    }
}

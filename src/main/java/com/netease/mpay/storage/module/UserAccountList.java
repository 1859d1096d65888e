package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts stored on the device, latest first.
 */
public class UserAccountList {
    public final List accounts = new ArrayList<UserRecord>();
}

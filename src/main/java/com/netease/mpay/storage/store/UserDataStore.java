package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.storage.module.PersistedData;

/**
 * The SDK's data common to all users of the app.
 */
public class UserDataStore {
    private final Context context;

    public UserDataStore(Context context) {
        this.context = context;
    }

    public PersistedData read() {
        return new PersistedData(context.getSharedPreferences("netease_mpay__user_data", Context.MODE_PRIVATE));
    }
}

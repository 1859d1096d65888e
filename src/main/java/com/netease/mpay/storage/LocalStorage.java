package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.PermissionStorageModule;

/**
 * The SDK's records for one key (a user or a game), kept in the app's own preferences.
 */
public class LocalStorage {
    private final SharedPreferences prefs;

    public LocalStorage(Context context, String key) {
        prefs = context.getSharedPreferences("netease_mpay__" + key, Context.MODE_PRIVATE);
    }

    public ModuleStore getModuleStore() {
        return new ModuleStore();
    }

    public class ModuleStore {
        public PermissionStorageModule getPermissionModule() {
            return new PermissionStorageModule(prefs.getString("permission", null));
        }

        public void savePermissionModule(PermissionStorageModule module) {
            prefs.edit().putString("permission", module.encode()).apply();
        }
    }
}

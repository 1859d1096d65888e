/*
 * Opens one private preferences file for a key and hands out small store views over it: real-name
 * records kept by uid, the stored profile, and the list of refused permissions. Each getter builds
 * a new inner object, but every view reads and writes the same preferences, so a save through one
 * view shows up in the others.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.PermissionStorageModule;
import com.netease.mpay.storage.module.Profile;
import com.netease.mpay.storage.module.RealnameInfo;

/**
 * The SDK's records for one key (a user or a game), kept in the app's own preferences.
 */
public class LocalStorage {
    private final SharedPreferences prefs;

    public LocalStorage(Context context, String key) {
        // The file name joins a fixed prefix with the key, so each key gets its own file.
        prefs = context.getSharedPreferences("netease_mpay__" + key, Context.MODE_PRIVATE);
    }

    public ModuleStore getModuleStore() {
        return new ModuleStore();
    }

    public RealnameStore getRealnameStore() {
        return new RealnameStore();
    }

    public ProfileStore getProfileStore() {
        return new ProfileStore();
    }

    public class RealnameStore {
        public RealnameInfo get(String uid) {
            // A missing entry passes null to decode, which then returns null.
            return RealnameInfo.decode(prefs.getString("realname_" + uid, null));
        }

        public void save(RealnameInfo info, String uid, String accountKey) {
            // The account key is written into the caller's record before it is encoded, so it is
            // stored with the record and comes back from get(uid); apply() writes in the
            // background.
            info.accountKey = accountKey;
            prefs.edit().putString("realname_" + uid, info.encode()).apply();
        }
    }

    public class ProfileStore {
        public Profile load() {
            // Each call reads the current preference values into a new Profile.
            return new Profile(prefs);
        }
    }

    public class ModuleStore {
        public PermissionStorageModule getPermissionModule() {
            // A missing entry gives an empty refused set.
            return new PermissionStorageModule(prefs.getString("permission", null));
        }

        public void savePermissionModule(PermissionStorageModule module) {
            prefs.edit().putString("permission", module.encode()).apply();
        }
    }
}

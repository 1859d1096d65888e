/*
 * Page input for a permission request: the items to ask for, whether warnings are on, an optional
 * scene and the callback to answer, all restored from the stored object the intent names.
 */
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.PermissionActivityHandler;

import java.util.ArrayList;

public class PermissionIntentData extends IntentData {
    public ArrayList permissionItems;
    public PermissionActivityHandler.PermissionCallback callback;
    public boolean warningEnabled;
    public String scene;

    public PermissionIntentData(LaunchParams params, ArrayList permissionItems, boolean warningEnabled,
                                PermissionActivityHandler.PermissionCallback callback) {
        super(params);
        this.permissionItems = permissionItems;
        this.warningEnabled = warningEnabled;
        this.callback = callback;
    }

    public PermissionIntentData(Intent intent) {
        super(intent);
        // scene has no constructor argument, so it is null here unless it was set on the
        // launcher's object before putInto.
        if (source instanceof PermissionIntentData) {
            PermissionIntentData s = (PermissionIntentData) source;
            permissionItems = s.permissionItems;
            callback = s.callback;
            warningEnabled = s.warningEnabled;
            scene = s.scene;
        }
    }
}

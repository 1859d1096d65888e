/*
 * Copies process-wide static settings into an activity Bundle and back, so they outlive activity
 * recreation. The settings are the PluginKeys modes and flags, the ServerAddress prefixes and the
 * active SdkChannel. saveState also writes a marker flag, which hasSavedState checks. Keys and
 * defaults must stay matched between saveState and restoreState.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;

public abstract class SavedStateHelper {
    /**
     * Returns false only for a null bundle, and any non-null bundle counts as restored. Missing
     * keys fall back to false, 0 or null.
     */
    public static boolean restoreState(Activity context, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        PluginKeys.debugMode = savedInstanceState.getBoolean("consts1", false);
        PluginKeys.sandboxMode = savedInstanceState.getBoolean("consts2", false);
        PluginKeys.setFlags(savedInstanceState.getInt("const4", 0));
        ServerAddress.PRODUCTION_API_PREFIX = savedInstanceState.getString("const6");
        ServerAddress.TEST_API_PREFIX = savedInstanceState.getString("const7");
        ServerAddress.PRE_API_PREFIX = savedInstanceState.getString("const8");
        ServerAddress.DEV_API_PREFIX = savedInstanceState.getString("const9");

        // -1 marks that no channel was active when the state was saved
        int channelCode = savedInstanceState.getInt("consts10", -1);
        // The channel is rebuilt from its stored code and then initialised with the activity.
        if (-1 != channelCode) {
            PluginKeys.channel = SdkChannel.fromCode(channelCode);
            PluginKeys.channel.init(context);
        }

        return true;
    }

    public static void saveState(Bundle outState) {
        // This marker is what hasSavedState looks for.
        outState.putBoolean("consts0", true);
        outState.putBoolean("consts1", PluginKeys.debugMode);
        outState.putBoolean("consts2", PluginKeys.sandboxMode);
        outState.putInt("const4", PluginKeys.getFlags());
        outState.putString("const6", ServerAddress.PRODUCTION_API_PREFIX);
        outState.putString("const7", ServerAddress.TEST_API_PREFIX);
        outState.putString("const8", ServerAddress.PRE_API_PREFIX);
        outState.putString("const9", ServerAddress.DEV_API_PREFIX);

        SdkChannel channel = PluginKeys.channel;
        // A null channel is stored as -1, the same value restoreState treats as no channel.
        outState.putInt("consts10", channel != null ? channel.getCode() : -1);
    }

    public static boolean hasSavedState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("consts0", false);
    }
}

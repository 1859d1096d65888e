package com.netease.mpay.server.response;

/**
 * Bit flags the server sends with the login config.
 */
public class ServerFlags {
    /** Scene flags: bit 0 shows the stored users in the scene variant. */
    public static class SceneFlags {
        public static boolean check(int scene) {
            return (scene & 1) != 0;
        }
    }

    /** Channel flags: bit 0 shows the other channels under the mobile entry. */
    public static class ChannelFlags {
        public static boolean check(int channelType) {
            return (channelType & 1) != 0;
        }
    }
}

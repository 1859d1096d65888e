package com.netease.mpay.server.response;

/**
 * A channel of the server's login config, as the login pages show it.
 */
public class ServerLogin extends LoginChannel {
    public ServerLogin(int type, String name) {
        super(type, name);
    }
}

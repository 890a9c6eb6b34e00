/*
 * Stand-in for the Linphone SDK (org.linphone.core.Factory), written for this project from its
 * callers. Keeps the debug setting and the last core it created (FarSide plays against that core).
 */
package org.linphone.core;

import android.content.Context;

public class Factory {

    private static final Factory instance = new Factory();

    volatile Core lastCore;
    private boolean debug;
    private String debugTag;

    public static Factory instance() {
        return instance;
    }

    public void setDebugMode(boolean enable, String tag) {
        debug = enable;
        debugTag = tag;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        Core core = new Core();
        lastCore = core;
        return core;
    }

    public Address createAddress(String address) {
        return new Address(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1,
                                   String realm, String domain) {
        return new AuthInfo(username, passwd, domain);
    }
}

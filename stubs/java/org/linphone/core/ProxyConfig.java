/*
 * Stand-in for the Linphone SDK (org.linphone.core.ProxyConfig), written for this project from its
 * callers. Keeps the identity, the server address, whether it registers and its registration state.
 */
package org.linphone.core;

public class ProxyConfig {

    private Address identity;
    private String serverAddr;
    boolean registerEnabled;
    volatile RegistrationState state = RegistrationState.None;

    ProxyConfig() {
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public RegistrationState getState() {
        return state;
    }
}

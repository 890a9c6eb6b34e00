/*
 * Stand-in for the Linphone SDK (org.linphone.core.CoreListenerStub), written for this project from
 * its callers: the two callbacks that the project overrides, doing nothing by default.
 */
package org.linphone.core;

public class CoreListenerStub {

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state,
                                           String message) {
    }
}

/*
 * Part of the stand-in for the Linphone SDK, not of the SDK itself: the far side of the panel's
 * calls, for tests and the start command. It acts on the last core that Factory.createCore made;
 * like the core's own changes, what it does reaches the listeners at that core's next iterate().
 */
package org.linphone.core;

public final class FarSide {

    private FarSide() {
    }

    private static Core core() {
        return Factory.instance().lastCore;
    }

    /**
     * Rings the panel from "sip:<from>@<the panel's own domain>", or from "from" itself when it
     * starts with "sip:". Returns the incoming call, or null if a call is in progress.
     */
    public static Call ring(String from) {
        Core core = core();
        if (!from.startsWith("sip:")) {
            ProxyConfig cfg = core.getDefaultProxyConfig();
            String domain = cfg == null || cfg.getIdentityAddress() == null ? "" : cfg.getIdentityAddress().getDomain();
            from = "sip:" + from + "@" + domain;
        }
        return core.incoming(new Address(from));
    }

    /** The callee answers the panel's outgoing call: Connected, StreamsRunning. False if there is none to answer. */
    public static boolean answer() {
        Call call = core().getCurrentCall();
        return call != null && call.connect(false);
    }

    /** The far side hangs up the current call: End, Released. False if there is no call to end. */
    public static boolean hangUp() {
        Call call = core().getCurrentCall();
        return call != null && call.end();
    }

    /** The panel's latest call, current or ended (its remote address, state and direction). */
    public static Call lastCall() {
        return core().lastCall;
    }

    /** The DTMF digits the panel sent on its latest call, in order. */
    public static String dtmfReceived() {
        Call call = lastCall();
        return call == null ? "" : call.dtmfSent();
    }
}

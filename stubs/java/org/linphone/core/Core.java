/*
 * Stand-in for the Linphone SDK (org.linphone.core.Core), written for this project from its callers.
 * Keeps the listeners, the auth infos, the proxy configs and their registration state, the current
 * call and the video settings. Changes are queued and told to the listeners, in order, by iterate()
 * on the thread that calls it (the app iterates on the main looper). A proxy config registers when
 * added: Progress, then Ok if an auth info completes its account (user, password, domain), else Failed.
 * One call at a time.
 */
package org.linphone.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {

    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> events = new ArrayDeque<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private Call currentCall;
    Call lastCall;
    private Object videoWindow;
    private boolean videoDisplay;
    private String videoSize;
    private int inCallTimeout;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners of every queued change. */
    public void iterate() {
        Runnable event;
        while ((event = nextEvent()) != null) {
            event.run();
        }
    }

    private synchronized Runnable nextEvent() {
        return events.poll();
    }

    private synchronized void post(Runnable event) {
        events.add(event);
    }

    public synchronized void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public synchronized void clearAllAuthInfo() {
        authInfos.clear();
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public void addProxyConfig(final ProxyConfig cfg) {
        synchronized (this) {
            proxyConfigs.add(cfg);
        }
        if (cfg.registerEnabled) {
            post(new Runnable() {
                public void run() {
                    register(cfg, RegistrationState.Progress);
                }
            });
            post(new Runnable() {
                public void run() {
                    register(cfg, accountComplete(cfg) ? RegistrationState.Ok : RegistrationState.Failed);
                }
            });
        }
    }

    public synchronized void clearProxyConfig() {
        for (ProxyConfig cfg : proxyConfigs) {
            cfg.state = RegistrationState.Cleared;
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public synchronized void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public synchronized ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    private synchronized boolean accountComplete(ProxyConfig cfg) {
        Address id = cfg.getIdentityAddress();
        for (AuthInfo info : authInfos) {
            if (info.complete() && id != null && info.username.equals(id.getUsername())
                    && info.domain.equals(id.getDomain())) {
                return true;
            }
        }
        return false;
    }

    private void register(ProxyConfig cfg, RegistrationState state) {
        synchronized (this) {
            if (!proxyConfigs.contains(cfg)) {
                return;
            }
            cfg.state = state;
        }
        for (CoreListenerStub l : listeners) {
            l.onRegistrationStateChanged(this, cfg, state, state.name());
        }
    }

    public boolean isNetworkReachable() {
        return true;
    }

    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public void enableVideoDisplay(boolean enable) {
        videoDisplay = enable;
    }

    public void setPreferredVideoSizeByName(String name) {
        videoSize = name;
    }

    public void setInCallTimeout(int seconds) {
        inCallTimeout = seconds;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    public Object getNativeVideoWindowId() {
        return videoWindow;
    }

    /** Calls the address: OutgoingInit, OutgoingProgress; null if a call is in progress. */
    public Call inviteAddressWithParams(Address to, CallParams params) {
        return newCall(to, false);
    }

    /** An incoming call from the far side: IncomingReceived; null if a call is in progress. */
    Call incoming(Address from) {
        return newCall(from, true);
    }

    private Call newCall(Address remote, boolean incoming) {
        Call call;
        synchronized (this) {
            if (currentCall != null) {
                return null;
            }
            call = new Call(this, remote, incoming);
            currentCall = call;
            lastCall = call;
        }
        if (incoming) {
            queueStates(call, Call.State.IncomingReceived);
        } else {
            queueStates(call, Call.State.OutgoingInit, Call.State.OutgoingProgress);
        }
        return call;
    }

    public synchronized Call getCurrentCall() {
        return currentCall;
    }

    public void terminateAllCalls() {
        Call call = getCurrentCall();
        if (call != null) {
            call.terminate();
        }
    }

    void queueStates(final Call call, Call.State... states) {
        for (final Call.State state : states) {
            post(new Runnable() {
                public void run() {
                    synchronized (Core.this) {
                        call.state = state;
                        if (state == Call.State.End && currentCall == call) {
                            currentCall = null;
                        }
                    }
                    for (CoreListenerStub l : listeners) {
                        l.onCallStateChanged(Core.this, call, state, state.name());
                    }
                }
            });
        }
    }
}

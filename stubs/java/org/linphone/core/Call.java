/*
 * Stand-in for the Linphone SDK (org.linphone.core.Call), written for this project from its callers.
 * Keeps the remote address, the direction, the state last told to the listeners and the DTMF sent.
 */
package org.linphone.core;

public class Call {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning, End, Released
    }

    private final Core core;
    private final Address remote;
    final boolean incoming;
    private boolean connected;
    private boolean ended;
    volatile State state = State.Idle;
    private final StringBuilder dtmf = new StringBuilder();

    Call(Core core, Address remote, boolean incoming) {
        this.core = core;
        this.remote = remote;
        this.incoming = incoming;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    /** Accepts an incoming call: Connected, then StreamsRunning. */
    public void accept() {
        connect(true);
    }

    /** Ends the call from this side: End, then Released. */
    public void terminate() {
        end();
    }

    public void sendDtmf(char dtmf) {
        synchronized (this.dtmf) {
            this.dtmf.append(dtmf);
        }
    }

    String dtmfSent() {
        synchronized (dtmf) {
            return dtmf.toString();
        }
    }

    /** The side that receives the call answers it; false if this call cannot be answered by that side. */
    boolean connect(boolean byCallee) {
        synchronized (core) {
            if (ended || connected || incoming != byCallee) {
                return false;
            }
            connected = true;
        }
        core.queueStates(this, State.Connected, State.StreamsRunning);
        return true;
    }

    boolean end() {
        synchronized (core) {
            if (ended) {
                return false;
            }
            ended = true;
        }
        core.queueStates(this, State.End, State.Released);
        return true;
    }
}

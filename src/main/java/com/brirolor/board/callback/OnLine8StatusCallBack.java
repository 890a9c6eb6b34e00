/*
 * Listener for per-line trigger, recovery and fault events, each given a line number.
 */
package com.brirolor.board.callback;

public interface OnLine8StatusCallBack {

    void onTriggerLines(int line);

    void onRecover(int line);

    void onFault(int line);
}

/*
 * Listener for the trigger and the recovery of the tamper alarm input.
 */
package com.brirolor.board.callback;

public interface OnTamperAlarmCallBack {
    /**
     * 触发
     */
    void onTrigger();

    /**
     * 恢复
     */
    void onRecover();
}

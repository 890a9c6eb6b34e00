/*
 * Notified by DoorBellDeal when the doorbell triggers, recovers, or repeats status.
 */
package com.brirolor.board.callback;

public interface OnDoorBellCallBack {
    /**
     * 门铃触发
     */
    void onTrigger();

    /**
     * 恢复正常
     */
    void onRecover();

    void onStatus(int status);
}

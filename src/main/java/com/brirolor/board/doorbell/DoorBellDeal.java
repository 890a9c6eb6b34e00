/*
 * Turns a stream of doorbell readings into callback events by remembering the last accepted
 * reading; the first valid reading only primes that state, and later calls fire onTrigger,
 * onRecover or onStatus.
 */
package com.brirolor.board.doorbell;

import com.brirolor.board.callback.OnDoorBellCallBack;

public class DoorBellDeal {

    private OnDoorBellCallBack mOnDoorBellCallBack;
    /**
     * -1 means no reading seen yet; it is also the input value checkDoorBell ignores.
     */
    private int lastDoorBellStatus = -1;

    public DoorBellDeal() {
    }

    public void setOnDoorBellCallBack(OnDoorBellCallBack onDoorBellCallBack) {
        mOnDoorBellCallBack = onDoorBellCallBack;
    }

    /**
     * Example: readings 1,1,0,0,1 give nothing, onStatus(1), onTrigger, onStatus(0), onRecover; a
     * change to a value other than 0 or 1 is stored with no callback.
     */
    public void checkDoorBell(int doorBellStatus) {

        if (-1 != doorBellStatus) {
            if (-1 == lastDoorBellStatus) {
                lastDoorBellStatus = doorBellStatus;
            } else if (lastDoorBellStatus != doorBellStatus) {
                if (1 == doorBellStatus) {
                    if (null != mOnDoorBellCallBack) {
                        mOnDoorBellCallBack.onRecover();
                    }
                } else if (0 == doorBellStatus) {
                    if (null != mOnDoorBellCallBack) {
                        mOnDoorBellCallBack.onTrigger();
                    }
                }
                lastDoorBellStatus = doorBellStatus;
            }else{
                if (null != mOnDoorBellCallBack) {
                    mOnDoorBellCallBack.onStatus(doorBellStatus);
                }
            }
        }
    }

    /**
     * Finds the first "doorbell" in data and parses the single character 16 positions after its
     * start, returning -1 if the marker is absent or that character is not a digit.
     */
    private int dealData(String data) {
        String doorBell = "doorbell";
        int index = data.indexOf(doorBell);
        if (index != -1) {
            int start = index + 16;
            int end = index + 17;
            try {
                return Integer.parseInt(data.substring(start, end));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

}

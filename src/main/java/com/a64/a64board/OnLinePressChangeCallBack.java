/*
 * Listener that receives the line number and status MainFun.OnCallback parses from a defArea GPIO
 * record.
 */
package com.a64.a64board;

public interface OnLinePressChangeCallBack {
    void onLinePressChange(int lineNum, int status);
}

/*
 * Gives one shared entry point to the A33 board's native calls: a lazily built singleton owns a
 * MainFun and turns LED, watchdog, device-id, eight-line and doorbell requests into byte-buffer
 * calls on it. init must run Line8Init before line statuses are read, and only controlLine8Led
 * runs its work on another thread.
 */
package com.a33.a33board;

import com.brirolor.board.led.LedManager;
import com.brirolor.board.thread.BoardGlobalThreadManager;

public class A33BoardManager {
    private MainFun mainFun;

    /**
     * The holder class defers creating the instance, and so the startup LED calls, until
     * getInstance is first called; JVM class initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final A33BoardManager INSTANCE = new A33BoardManager();
    }

    public static A33BoardManager getInstance() {
        return A33BoardManager.Holder.INSTANCE;
    }

    private A33BoardManager() {
        mainFun = new MainFun();
        LedManager.controlAlarmLed(false);
        LedManager.controlSecurityLed(false);
        LedManager.controlDisturbLed(false);
        LedManager.controlMessageLed(false);
        LedManager.controlPowerLed(true);
    }

    public void init() {
        mainFun.Line8Init();
    }

    // 喂狗
    public int watchdogfeed() {
        return mainFun.Watchdogfeed();
    }

    public int writeDevIdToSM(byte[] ImeiBuf, int Len) {
        return mainFun.WriteIMEI(ImeiBuf, Len);
    }

    public int readDevIdFromSM(byte[] ImeiBuf, int Len) {
        return mainFun.ReadIMEI(ImeiBuf, Len);
    }

    public void controlLed(byte[] data) {
        mainFun.LedControl(data, data.length);
    }

    // 控制led--传参控制
    private void controlLed(byte cmd, boolean isOpen) {
        byte[] data = new byte[]{cmd, (byte) (isOpen ? 1 : 0)};
        mainFun.LedControl(data, data.length);
    }

    // 控制安防led
    public void controlSecurityLed(boolean isOpen) {
        controlLed((byte) 2, isOpen);
    }

    // 控制报警led
    public void controlAlarmLed(boolean isOpen) {
        controlLed((byte) 3, isOpen);
    }

    // 控制电源指示灯
    public void controlPowerLed(boolean isOpen) {
        controlLed((byte) 12, isOpen);
    }

    // 控制免打扰led
    public void controlDisturbLed(boolean isOpen) {
        controlLed((byte) 1, isOpen);
    }

    // 控制留言led
    public void controlMessageLed(boolean isOpen) {
        controlLed((byte) 0, isOpen);
    }

    // 控制8路布撤防
    public void controlLine8Led(final int lineIndex, final boolean isOpen) {
        // Queued on the board thread, so the LED may change after this method returns; lineIndex
        // 1..8 becomes codes 4..11.
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[]{(byte) (lineIndex + 3), (byte) (isOpen ? 1 : 0)};
                mainFun.LedControl(data, data.length);
            }
        });
    }

    /**
     * Lines default to 1 (ready); a reading from 9991 to 9998 clears its line, so 9993 sets index
     * 2 to 0, and any other reading leaves the default.
     */
    public byte[] getLine8Status() {
        short[] datas = new short[8];
        byte[] line8Status = new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
        mainFun.Line8GetUnitStatus(datas);
        for (int i = 0; i < datas.length; i++) {
            short uitStatus = datas[i];
            // 9991..9998 marks line 1..8 as not ready
            if (uitStatus > 9990 && uitStatus < 9999) {
                int lineNum = uitStatus - 9990;
                line8Status[lineNum - 1] = 0;
            }
        }
        return line8Status;
    }

    public int getDoorBellStatus() {
        // The first byte is set to 2 before the call; the second byte is returned only if that 2
        // is still there afterwards, otherwise -1.
        byte[] bellStatus = new byte[]{2, 0};
        mainFun.GpioGet(bellStatus);
        if (bellStatus[0] == 2) {
            return bellStatus[1];
        } else {
            return -1;
        }
    }
}

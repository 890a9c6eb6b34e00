/*
 * Drives the g3288 board through one MainFun native wrapper held by a lazily created singleton;
 * init and deInit wrap GpioInit(0) and GpioDeInit. Output writes go through GpioControl as 20-byte
 * command buffers: a zero-padded name such as "led1" or "zbpower" at the start and, at offset 16,
 * the character '1' to switch on or '0' to switch off. Zigbee power is queued on
 * BoardGlobalThreadManager, while the LED writes, GPIO read, watchdog and device id calls run on
 * the caller's thread.
 */
package com.g3288.g3288board;

import android.util.Log;

import com.brirolor.board.thread.BoardGlobalThreadManager;
import com.brirolor.board.util.MachineUtil;

public class G3288BoardManager {

    /**
     * Single native wrapper shared by every method; because the manager is a singleton, all
     * callers and the queued Zigbee task use this same object.
     */
    private MainFun mainFun = new MainFun();

    private G3288BoardManager() {
    }

    private static class Holder {
        private static final G3288BoardManager INSTANCE = new G3288BoardManager();
    }

    public static G3288BoardManager getInstance() {
        return G3288BoardManager.Holder.INSTANCE;
    }

    public void init() {
        mainFun.GpioInit(0);
    }

    public void deInit() {
        mainFun.GpioDeInit();
    }

    /**
     * 控制zigbee的电源
     *
     * @param isOpen
     */
    public void controlZigbeePower(boolean isOpen) {
        Log.d("g3288boardmg", "g3288 controlZigbeePower");
        // The work runs later on the shared board thread, so this method returns before the power
        // line changes and gives the caller no result.
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // On boards where MachineUtil reports isA33Machine or isA33NewBoard no command is
                // sent and the printed result stays 0.
                if (!MachineUtil.isA33Machine() && !MachineUtil.isA33NewBoard()) {
                    byte[] sbuf = new byte[20];
                    sbuf[0] = 'z';
                    sbuf[1] = 'b';
                    sbuf[2] = 'p';
                    sbuf[3] = 'o';
                    sbuf[4] = 'w';
                    sbuf[5] = 'e';
                    sbuf[6] = 'r';
                    sbuf[7] = (byte) 0x00;
                    sbuf[8] = (byte) 0x00;
                    sbuf[9] = (byte) 0x00;
                    sbuf[10] = (byte) 0x00;
                    sbuf[11] = (byte) 0x00;
                    sbuf[12] = (byte) 0x00;
                    sbuf[13] = (byte) 0x00;
                    sbuf[14] = (byte) 0x00;
                    sbuf[15] = (byte) 0x00;
                    // Offset 16 carries the state: 0x31 ('1') for on, 0x30 ('0') for off; every
                    // byte between the name and this one stays zero.
                    sbuf[16] = isOpen ? (byte) 0x31 : (byte) 0x30;
                    sbuf[17] = (byte) 0x00;
                    sbuf[18] = (byte) 0x00;
                    sbuf[19] = (byte) 0x00;
                    i = mainFun.GpioControl(sbuf);
                }

                System.out.println("controlZigbeePower i = " + i);
            }
        });

    }

    public void controlPowerLed(boolean isOpen) {
    }

    public void controlDisturbLed(boolean isOpen) {
    }

    public void controlAlarmLed(boolean isOpen) {//报警灯
    }


    /**
     * 读取g3288板子io口上的信号状态
     *
     * @return
     */
    public String readAllGpio() {

        // The native read fills this 300-byte buffer; new String decodes all 300 bytes with the
        // default charset, so unused zero bytes stay in the result as NUL characters rather than
        // ending it.
        byte[] rbuf = new byte[300];
        mainFun.ReadAllGpio(rbuf);

        return new String(rbuf);

    }


    /**
     * 喂狗
     *
     * @return
     */
    public int watchdogfeed() {
        return mainFun.Watchdogfeed();
    }


    /**
     * Both device id methods pass the caller's buffer and length to native code and return its int
     * result as is.
     */
    public int writeDevIdToSM(byte[] ImeiBuf, int Len) {
        return mainFun.WriteIMEI(ImeiBuf, Len);
    }

    public int readDevIdFromSM(byte[] ImeiBuf, int Len) {
        return mainFun.ReadIMEI(ImeiBuf, Len);
    }

    public void openled1(boolean isOpen) {//电源灯

        // Same 20-byte layout as the zbpower command: "led1" then zero padding, state character at
        // offset 16, sent synchronously on the caller's thread.
        byte[] sbuf = new byte[20];
        sbuf[0] = 'l';
        sbuf[1] = 'e';
        sbuf[2] = 'd';
        sbuf[3] = '1';
        sbuf[4] = (byte) 0x00;
        sbuf[5] = (byte) 0x00;
        sbuf[6] = (byte) 0x00;
        sbuf[7] = (byte) 0x00;
        sbuf[8] = (byte) 0x00;
        sbuf[9] = (byte) 0x00;
        sbuf[10] = (byte) 0x00;
        sbuf[11] = (byte) 0x00;
        sbuf[12] = (byte) 0x00;
        sbuf[13] = (byte) 0x00;
        sbuf[14] = (byte) 0x00;
        sbuf[15] = (byte) 0x00;
        sbuf[16] = isOpen ? (byte) 0x31 : (byte) 0x30;
        sbuf[17] = (byte) 0x00;
        sbuf[18] = (byte) 0x00;
        sbuf[19] = (byte) 0x00;

        mainFun.GpioControl(sbuf);

    }

    public void openled2(boolean isOpen) {//免打扰灯
        // Identical to openled1 except the name byte '2'.
        byte[] sbuf = new byte[20];
        sbuf[0] = 'l';
        sbuf[1] = 'e';
        sbuf[2] = 'd';
        sbuf[3] = '2';
        sbuf[4] = (byte) 0x00;
        sbuf[5] = (byte) 0x00;
        sbuf[6] = (byte) 0x00;
        sbuf[7] = (byte) 0x00;
        sbuf[8] = (byte) 0x00;
        sbuf[9] = (byte) 0x00;
        sbuf[10] = (byte) 0x00;
        sbuf[11] = (byte) 0x00;
        sbuf[12] = (byte) 0x00;
        sbuf[13] = (byte) 0x00;
        sbuf[14] = (byte) 0x00;
        sbuf[15] = (byte) 0x00;
        sbuf[16] = isOpen ? (byte) 0x31 : (byte) 0x30;
        sbuf[17] = (byte) 0x00;
        sbuf[18] = (byte) 0x00;
        sbuf[19] = (byte) 0x00;
        mainFun.GpioControl(sbuf);
    }


    public void openled3(boolean isOpen) {//布防和解防灯

        // Identical to openled1 except the name byte '3'.
        byte[] sbuf = new byte[20];
        sbuf[0] = 'l';
        sbuf[1] = 'e';
        sbuf[2] = 'd';
        sbuf[3] = '3';
        sbuf[4] = (byte) 0x00;
        sbuf[5] = (byte) 0x00;
        sbuf[6] = (byte) 0x00;
        sbuf[7] = (byte) 0x00;
        sbuf[8] = (byte) 0x00;
        sbuf[9] = (byte) 0x00;
        sbuf[10] = (byte) 0x00;
        sbuf[11] = (byte) 0x00;
        sbuf[12] = (byte) 0x00;
        sbuf[13] = (byte) 0x00;
        sbuf[14] = (byte) 0x00;
        sbuf[15] = (byte) 0x00;
        sbuf[16] = isOpen ? (byte) 0x31 : (byte) 0x30;
        sbuf[17] = (byte) 0x00;
        sbuf[18] = (byte) 0x00;
        sbuf[19] = (byte) 0x00;

        mainFun.GpioControl(sbuf);
    }

}

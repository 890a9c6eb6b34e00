/*
 * Drives board peripherals (alarm, power and disturb LEDs, siren, Zigbee power, watchdog, device
 * id storage) through one shared MainFun native instance behind a lazily created singleton. Each
 * switch method builds a zero-padded ASCII command naming the output, puts '1' or '0' at index 16
 * and passes the array to GpioControl. The name and the array length depend on
 * MachineUtil.isA33NewBoard(). The native return code is only printed or logged, never returned.
 * init calls GpioInit(0) and then sets the starting LED states through LedManager; deInit calls
 * GpioDeInit.
 */
package com.a64.a64board;

import android.util.Log;

import com.brirolor.board.led.LedManager;
import com.brirolor.board.thread.BoardGlobalThreadManager;
import com.brirolor.board.util.MachineUtil;

public class A64BoardManager {

    /**
     * Volatile so a write on one thread is visible to readers on other threads; controlAlarmLed
     * clears it before switching the LED.
     */
    private volatile boolean mIsAlarmLedBlink;

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, once and only
     * when getInstance first touches it, with no explicit locking.
     */
    private static class Holder{
        private static final A64BoardManager INSTANCE = new A64BoardManager();
    }

    public static A64BoardManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Creating this field initializes MainFun, whose static block loads the native a64board
     * library, so the library loads together with the singleton.
     */
    private MainFun mainFun = new MainFun();
    private A64BoardManager() {
    }

    /**
     * GpioInit(0) runs first, then the starting LED states are set through LedManager: alarm and
     * security off, power on.
     */
    public void init() {
        mainFun.GpioInit(0);
        LedManager.controlAlarmLed(false);
        LedManager.controlSecurityLed(false);
        LedManager.controlPowerLed(true);
    }

    public void deInit() {
        mainFun.GpioDeInit();
    }

    /**
     * 控制zigbee 电源
     * @param isOpen
     */
    public void controlZigbeePower(final boolean isOpen) {
        // The command runs as a Runnable queued with BoardGlobalThreadManager.addRun, not on the
        // caller's thread, so this method returns before the GPIO write happens. isOpen is final
        // so the Runnable can capture it.
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {

            int i = 0;
            if (MachineUtil.isA33Machine() || MachineUtil.isA33NewBoard()) {

            } else {

                // 18-byte command: bytes 0-10 hold "zigbeepower", bytes 11-15 and 17 are zero, and
                // byte 16 is '1' to switch on or '0' to switch off; for isOpen=true byte 16 is
                // 0x31.
                byte sbuf[] = new byte[18];
                sbuf[0] = 'z';
                sbuf[1] = 'i';
                sbuf[2] = 'g';
                sbuf[3] = 'b';
                sbuf[4] = 'e';
                sbuf[5] = 'e';
                sbuf[6] = 'p';
                sbuf[7] = 'o';
                sbuf[8] = 'w';
                sbuf[9] = 'e';
                sbuf[10] = 'r';
                sbuf[11] = 0;
                sbuf[12] = 0;
                sbuf[13] = 0;
                sbuf[14] = 0;
                sbuf[15] = 0;
                sbuf[16] = (byte) (isOpen ? '1' : '0');
                sbuf[17] = 0;
                i = mainFun.GpioControl(sbuf);
            }
                System.out.println("controlZigbeePower i = " + i);
            }
        });

    }

    /**
     * 控制电源灯
     * @param isOpen
     */
    public void controlPowerLed(boolean isOpen) {
        int i = 0;
        // Older boards take an 18-byte command with "ledpower" in bytes 0-7; the A33 new board
        // takes 20 bytes named "power". In both layouts the state character sits at index 16 and
        // every other unused byte is zero.
        if(MachineUtil.isA33NewBoard() == false) {
            byte sbuf[] = new byte[18];
            sbuf[0] = 'l';
            sbuf[1] = 'e';
            sbuf[2] = 'd';
            sbuf[3] = 'p';
            sbuf[4] = 'o';
            sbuf[5] = 'w';
            sbuf[6] = 'e';
            sbuf[7] = 'r';
            sbuf[8] = 0;
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            i = mainFun.GpioControl(sbuf);
        }else{
            byte sbuf[] = new byte[20];
            sbuf[0] = 'p';
            sbuf[1] = 'o';
            sbuf[2] = 'w';
            sbuf[3] = 'e';
            sbuf[4] = 'r';
            sbuf[5] = 0;
            sbuf[6] = 0;
            sbuf[7] = 0;
            sbuf[8] = 0;
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            sbuf[18] = 0;
            sbuf[19] = 0;
            i = mainFun.GpioControl(sbuf);
        }
        System.out.println("controlPowerLed i = " + i);
    }

    /**
     * 控制打扰灯
     * @param isOpen
     */
    public void controlDisturbLed(boolean isOpen) {
        int i = 0;
        // Same layout as the power LED: "ledndisturb" in an 18-byte buffer on older boards,
        // "disturb" in a 20-byte buffer on the A33 new board, state at index 16.
        if(MachineUtil.isA33NewBoard() == false) {
            byte sbuf[] = new byte[18];
            sbuf[0] = 'l';
            sbuf[1] = 'e';
            sbuf[2] = 'd';
            sbuf[3] = 'n';
            sbuf[4] = 'd';
            sbuf[5] = 'i';
            sbuf[6] = 's';
            sbuf[7] = 't';
            sbuf[8] = 'u';
            sbuf[9] = 'r';
            sbuf[10] = 'b';
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            i = mainFun.GpioControl(sbuf);
        }else{
            byte sbuf[] = new byte[20];
            sbuf[0] = 'd';
            sbuf[1] = 'i';
            sbuf[2] = 's';
            sbuf[3] = 't';
            sbuf[4] = 'u';
            sbuf[5] = 'r';
            sbuf[6] = 'b';
            sbuf[7] = 0;
            sbuf[8] = 0;
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            sbuf[18] = 0;
            sbuf[19] = 0;
            i = mainFun.GpioControl(sbuf);
        }
        System.out.println("controlDisturbLed i = " + i);
    }

    /**
     * 控制警笛
     * @param isOpen
     */
    public void controlSiren(boolean isOpen) {
        int i = 0;
        // The siren command is 20 bytes on every board: "sirenctrl" in bytes 0-8, zero padding,
        // the state character at index 16 and zeros at 17-19.
        if(MachineUtil.isA33NewBoard() == false) {
            byte sbuf[] = new byte[20];
            sbuf[0] = 's';
            sbuf[1] = 'i';
            sbuf[2] = 'r';
            sbuf[3] = 'e';
            sbuf[4] = 'n';
            sbuf[5] = 'c';
            sbuf[6] = 't';
            sbuf[7] = 'r';
            sbuf[8] = 'l';
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            sbuf[18] = 0;
            sbuf[19] = 0;
            i = mainFun.GpioControl(sbuf);
        }else {
            byte sbuf[] = new byte[20];
            sbuf[0] = 's';
            sbuf[1] = 'i';
            sbuf[2] = 'r';
            sbuf[3] = 'e';
            sbuf[4] = 'n';
            sbuf[5] = 'c';
            sbuf[6] = 't';
            sbuf[7] = 'r';
            sbuf[8] = 'l';
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            sbuf[18] = 0;
            sbuf[19] = 0;
            i = mainFun.GpioControl(sbuf);
        }
        System.out.println("controlSiren i = " + i);
    }

    public void controlAlarmLed(boolean isOpen) {
        // A direct on or off request clears the blink flag before the command is sent.
        if(mIsAlarmLedBlink){
            mIsAlarmLedBlink = false;
        }
        int i;
        // Older boards get "ledalarm" in an 18-byte buffer and the A33 new board gets "alarm" in
        // 20 bytes; the log text tells the two paths apart.
        if (!MachineUtil.isA33NewBoard()) {
            byte sbuf[] = new byte[18];
            sbuf[0] = 'l';
            sbuf[1] = 'e';
            sbuf[2] = 'd';
            sbuf[3] = 'a';
            sbuf[4] = 'l';
            sbuf[5] = 'a';
            sbuf[6] = 'r';
            sbuf[7] = 'm';
            sbuf[8] = 0;
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            i = mainFun.GpioControl(sbuf);
            Log.d("A64BoardManager", "controlAlarmLed i = " + i);
        } else {
            byte sbuf[] = new byte[20];
            sbuf[0] = 'a';
            sbuf[1] = 'l';
            sbuf[2] = 'a';
            sbuf[3] = 'r';
            sbuf[4] = 'm';
            sbuf[5] = 0;
            sbuf[6] = 0;
            sbuf[7] = 0;
            sbuf[8] = 0;
            sbuf[9] = 0;
            sbuf[10] = 0;
            sbuf[11] = 0;
            sbuf[12] = 0;
            sbuf[13] = 0;
            sbuf[14] = 0;
            sbuf[15] = 0;
            sbuf[16] = (byte) (isOpen ? '1' : '0');
            sbuf[17] = 0;
            sbuf[18] = 0;
            sbuf[19] = 0;
            i = mainFun.GpioControl(sbuf);
            Log.d("A64BoardManager", "newBoard controlAlarmLed i = " + i);
        }
    }


    /**
     * 读取Gpio
     */
    public String readAllGpio() {
        // The native ReadAllGpio fills this 300-byte buffer in place. The whole buffer is then
        // decoded with the platform default charset, so trailing zero bytes stay in the returned
        // string as NUL characters.
        byte rbuf[] = new byte[300];
        mainFun.ReadAllGpio(rbuf);
        return new String(rbuf);
    }

    public int watchdogfeed() {
        return mainFun.Watchdogfeed();
    }

    /**
     * ImeiBuf and Len go straight to the native WriteIMEI, and its return code is passed back
     * unchanged.
     */
    public int writeDevIdToSM(byte[] ImeiBuf, int Len) {
        return mainFun.WriteIMEI(ImeiBuf, Len);
    }

    /**
     * ImeiBuf and Len go to the native ReadIMEI unchanged, and its return code is returned.
     */
    public int readDevIdFromSM(byte[] ImeiBuf, int Len) {
        return mainFun.ReadIMEI(ImeiBuf, Len);
    }
}

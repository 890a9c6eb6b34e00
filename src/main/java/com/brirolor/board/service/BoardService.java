/*
 * Gives the app one entry point to the board hardware and picks the board manager on every call
 * from the MachineUtil checks: RK3399 machines go to the G3288 manager, new A33 boards and non-A33
 * machines go to the A64 manager, and, in methods that have an A33 branch, other A33 machines go
 * to the A33 manager. init and deInit start and stop that manager. startLoop runs a polling thread
 * that reads the inputs about every 10 ms, decodes the eight lines and the doorbell, and feeds
 * them, with the raw data, to the line, doorbell and tamper handlers, whose callbacks are
 * registered here. The remaining methods forward LED, siren, Zigbee power, watchdog and device-id
 * requests, and the string device-id methods retry up to three times.
 */
package com.brirolor.board.service;

import android.util.Log;

import com.a33.a33board.A33BoardManager;
import com.a64.a64board.A64BoardManager;
import com.g3288.g3288board.G3288BoardManager;
import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.callback.OnDoorBellCallBack;
import com.brirolor.board.callback.OnLine8StatusCallBack;
import com.brirolor.board.callback.OnTamperAlarmCallBack;
import com.brirolor.board.doorbell.DoorBellDeal;
import com.brirolor.board.led.LedManager;
import com.brirolor.board.line8.Line8Dealer;
import com.brirolor.board.temperalarm.TemperAlarmDeal;
import com.brirolor.board.util.MachineUtil;
import com.brirolor.board.util.MqttHexUtils;

import java.util.Map;

public class BoardService {

    private final String TAG = getClass().getSimpleName();

    /**
     * These handlers live as long as the singleton, so line history and statuses carry over across
     * stopLoop and startLoop.
     */
    private DoorBellDeal doorBellDeal = new DoorBellDeal();// 门铃
    private TemperAlarmDeal temperAlarmDeal = new TemperAlarmDeal();// 防拆
    private Line8Dealer line8Deal = new Line8Dealer();// 8路

    private Thread openStatusThread;
    private volatile boolean openStatusThreadIsRun;
    /**
     * Pause in milliseconds after each poll, so each line gets at most one sample per 10 ms, and
     * the 1000-stamp fault limit needs at least 10 s of continuous press.
     */
    private static final int SEARCH_INTERVAL = 10;

    private BoardService() {
    }

    /**
     * The RK3399 test comes first, so it takes precedence over the A33 tests; older A33 boards get
     * no deInit call here.
     */
    public void deInit() {
        if (MachineUtil.isRK3399Machine()) {
            G3288BoardManager.getInstance().deInit();
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            A64BoardManager.getInstance().deInit();
        }
    }

    private static class Holder {
        private static final BoardService INSTANCE = new BoardService();
    }

    public static BoardService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized, so concurrent calls run one after another; C machines on older A33 boards get
     * no board init.
     */
    synchronized public void init() {
        if (MachineUtil.isRK3399Machine()) {
            G3288BoardManager.getInstance().init();
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            A64BoardManager.getInstance().init();
        } else {
            if (!MachineUtil.isCMachine()) {
                A33BoardManager.getInstance().init();
            }
        }
    }

    /**
     * Clears the flag and drops the thread reference, so the next startLoop creates a new thread.
     */
    public void stopLoop() {
        try {
            openStatusThreadIsRun = false;
            if (openStatusThread != null && openStatusThread.isAlive()) {
                // The interrupt ends this thread's loop at its sleep, even if a quick startLoop has
                // set the flag again for a new thread.
                openStatusThread.interrupt();
            }
            openStatusThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set even on C machines, which get no polling thread. If a thread reference is
     * still held, this call only sets the flag and the loop started earlier keeps running.
     */
    public void startLoop() {
        openStatusThreadIsRun = true;
        if (MachineUtil.isCMachine()) {
            return;
        }
        if (openStatusThread == null) {
            Runnable runnable;
            // Boards read through a GPIO text dump use the first loop, which also feeds the tamper
            // handler; older A33 boards read ready-made values and skip the tamper check.
            if (!MachineUtil.isA33Machine() || MachineUtil.isA33NewBoard()) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        String data;
                        byte[] onPressLines;
                        int doorBellStatus;
                        while (openStatusThreadIsRun) {
                            // 检查8路
                            if (MachineUtil.isRK3399Machine()) {
                                // One read per poll serves all three checks, because the same text
                                // is reused below for the doorbell and tamper handlers.
                                data = G3288BoardManager.getInstance().readAllGpio();
                                onPressLines = dealG3288Line8Data(data);
                            } else {
                                data = A64BoardManager.getInstance().readAllGpio();
                                onPressLines = dealA64Line8Data(data);
                            }
                            line8Deal.checkLine8(onPressLines);

                            // 检查门铃
                            doorBellStatus = dealDoorBellData(data);
                            doorBellDeal.checkDoorBell(doorBellStatus);

                            temperAlarmDeal.checkTemperAlarm(data);

                            try {
                                Thread.sleep(SEARCH_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // An interrupt from stopLoop ends the loop here instead of waiting
                                // for the next flag check.
                                break;
                            }
                        }
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        byte[] onPressLines;
                        int doorBellStatus;
                        while (openStatusThreadIsRun) {
                            // 检查8路
                            onPressLines = A33BoardManager.getInstance().getLine8Status();
                            // Same per-poll order as the first loop: lines first, then the
                            // doorbell.
                            line8Deal.checkLine8(onPressLines);

                            // 检查门铃
                            doorBellStatus = A33BoardManager.getInstance().getDoorBellStatus();
                            doorBellDeal.checkDoorBell(doorBellStatus);

                            try {
                                Thread.sleep(SEARCH_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                };
            }
            openStatusThread = new Thread(runnable);
            openStatusThread.start();
        }
    }

    private int dealSirenData(String sirenData) {
        int index = sirenData.indexOf("sirenctrl");
        if (index != -1) {
            String status = sirenData.substring(index + 16, index + 16 + 1);
            try {
                return Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the line handler's own map of line number 1..8 to 0 online, 1 triggering or 2 fault;
     * it can be empty after a reset.
     */
    public Map<Byte, Integer> getLine8Status() {
        return line8Deal.getStatusMap();
    }

    /**
     * 门铃
     */
    private int dealDoorBellData(String doorBellData) {
        int index = doorBellData.indexOf("doorbell");
        if (index != -1 && index + 16 < doorBellData.length()) {
            // The value is the single character 16 positions after where the label starts.
            // "doorbell" is 8 characters, so that is 8 past its end. A missing label, data that
            // ends before the value, or a non-digit gives -1.
            String status = doorBellData.substring(index + 16, index + 16 + 1);
            try {
                return Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * a64 8路
     */
    private byte[] dealA64Line8Data(String line8Data) {
        // A missing label, data that ends before the value, or a non-digit leaves the entry 0,
        // which the line handler treats as pressed, not connected.
        byte[] byteValues = new byte[8];
        // Label n fills entry n-1, with the value taken like the doorbell value, 16 characters
        // after the label starts. Only a parsed 1 marks the line connected for the line handler;
        // any other digit counts as pressed.
        for (int i = 1; i <= 8; i++) {
            int index = line8Data.indexOf("defArea" + i);
            if (index == -1 || index + 16 >= line8Data.length()) {
                continue;
            }

            String status = line8Data.substring(index + 16, index + 16 + 1);
            try {
                byteValues[i - 1] = (byte) Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return byteValues;
    }

    /**
     * g3288 8路
     */
    private byte[] dealG3288Line8Data(String line8Data) {
        byte[] byteValues = new byte[8];
        for (int i = 1; i <= 8; i++) {
            // Same layout as the A64 data, but the label is all lowercase, so the two parsers do
            // not accept each other's text.
            int index = line8Data.indexOf("defarea" + i);
            if (index == -1 || index + 16 >= line8Data.length()) {
                continue;
            }

            String status = line8Data.substring(index + 16, index + 16 + 1);
            try {
                byteValues[i - 1] = (byte) Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return byteValues;
    }

    /**
     * Callbacks are stored in the handlers, so they can be set before or after startLoop and apply
     * from the next poll.
     */
    public void setOnLine8StatusCallBack(OnLine8StatusCallBack onLine8StatusCallBack) {
        this.line8Deal.setOnLine8StatusCallBack(onLine8StatusCallBack);
    }

    public void setOnDoorBellCallBack(OnDoorBellCallBack onDoorBellCallBack) {
        this.doorBellDeal.setOnDoorBellCallBack(onDoorBellCallBack);
    }

    public void setOnTamperAlarmCallBack(OnTamperAlarmCallBack tamperAlarmCallBack) {
        this.temperAlarmDeal.setOnTamperAlarmCallBack(tamperAlarmCallBack);
    }

    /**
     * 控制灯亮灭
     */
    public void controlLed(int ledType, boolean isOpen) {
        // A type that matches no branch does nothing.
        if (ledType == LedLightType.POWER) {
            LedManager.controlPowerLed(isOpen);
        } else if (ledType == LedLightType.DISTURB) {
            LedManager.controlDisturbLed(isOpen);
        } else if (ledType == LedLightType.SECURITY) {
            LedManager.controlSecurityLed(isOpen);
        } else if (ledType == LedLightType.MESSAGE) {
            LedManager.controlMessageLed(isOpen);
        } else if (ledType == LedLightType.ALARM) {
            LedManager.controlAlarmLed(isOpen);
        }
    }

    /**
     * 控制灯闪烁
     */
    public void controlLedBlink(int ledType) {
        if (ledType == LedLightType.POWER) {
            LedManager.setPowerLedBlink();
        } else if (ledType == LedLightType.DISTURB) {
            LedManager.setDisturbLedBlink();
        } else if (ledType == LedLightType.SECURITY) {
            LedManager.setSecurityLedBlink();
        } else if (ledType == LedLightType.MESSAGE) {
            LedManager.setMessageLedBlink();
        } else if (ledType == LedLightType.ALARM) {
            LedManager.setAlarmLedBlink();
        }
    }

    public void controlSiren(boolean isOpen) {
        // Only the A64 manager is called; older A33 machines ignore the request.
        if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            A64BoardManager.getInstance().controlSiren(isOpen);
        }
    }

    public void controlZigbeePower(boolean isOpen) {
        // Older A33 machines match neither branch and ignore the request.
        if (MachineUtil.isRK3399Machine()) {
            G3288BoardManager.getInstance().controlZigbeePower(isOpen);
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            A64BoardManager.getInstance().controlZigbeePower(isOpen);
        }
    }

    /**
     * Returns the board manager's result unchanged; the manager defines what it means.
     */
    public int watchDogFeed() {
        int result;
        if (MachineUtil.isRK3399Machine()) {
            result = G3288BoardManager.getInstance().watchdogfeed();
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            result = A64BoardManager.getInstance().watchdogfeed();
        } else {
            result = A33BoardManager.getInstance().watchdogfeed();
        }
        return result;
    }

    /**
     * 从SM密码器读取设备id
     */
    public int readDevIdFromSM(byte[] ImeiBuf, int len) {
        int result;
        if (MachineUtil.isRK3399Machine()) {
            result = G3288BoardManager.getInstance().readDevIdFromSM(ImeiBuf, len);
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            result = A64BoardManager.getInstance().readDevIdFromSM(ImeiBuf, len);
        } else {
            result = A33BoardManager.getInstance().readDevIdFromSM(ImeiBuf, len);
        }
        return result;
    }

    /**
     * 从SM密码器读取设备id
     */
    public String readDevIdFromSM() {
        // Makes up to three attempts, each with a fresh 7-byte buffer. A result of 0 counts as
        // success and returns the bytes as hex text. Any other result waits 100 ms, even after the
        // last attempt, and null is returned if no attempt succeeds.
        String devID = null;
        int count = 3;
        for (int i = 0; i < count; i++) {
            int result;
            byte[] ImeiBuf = new byte[7];
            if (MachineUtil.isRK3399Machine()) {
                result = G3288BoardManager.getInstance().readDevIdFromSM(ImeiBuf, ImeiBuf.length);
            } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
                result = A64BoardManager.getInstance().readDevIdFromSM(ImeiBuf, ImeiBuf.length);
            } else {
                result = A33BoardManager.getInstance().readDevIdFromSM(ImeiBuf, ImeiBuf.length);
            }
            Log.d(TAG, "readDevIdFromSCM: result=" + result);
            try {
                if (result == 0) {
                    devID = MqttHexUtils.getHexStringByBytes(ImeiBuf);
                    Log.i(TAG, "readDevIdFromSCM: success:" + devID);
                    break;
                } else {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                Log.i(TAG, "readDevIdFromSCM: Exception" + e.getMessage().toString());
            }
        }
        return devID;
    }

    /**
     * 写设备号到SM
     */
    public int writeDevIdToSM(byte[] ImeiArray, int len) {
        int result;
        if (MachineUtil.isRK3399Machine()) {
            result = G3288BoardManager.getInstance().writeDevIdToSM(ImeiArray, len);
        } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
            result = A64BoardManager.getInstance().writeDevIdToSM(ImeiArray, len);
        } else {
            result = A33BoardManager.getInstance().writeDevIdToSM(ImeiArray, len);
        }
        return result;
    }

    /**
     * 写设备号到SM
     */
    public boolean writeDevIdToSM(String devID) {
        try {
            // The length comes from the decoded bytes, and any exception, including one from
            // decoding, makes the method return false.
            byte[] devIDArray = MqttHexUtils.hexStringToBytes(devID);
            int len = devIDArray.length;
            int count = 3;
            for (int i = 0; i < count; i++) {
                int result;
                if (MachineUtil.isRK3399Machine()) {
                    result = G3288BoardManager.getInstance().writeDevIdToSM(devIDArray, len);
                } else if (MachineUtil.isA33NewBoard() || !MachineUtil.isA33Machine()) {
                    result = A64BoardManager.getInstance().writeDevIdToSM(devIDArray, len);
                } else {
                    result = A33BoardManager.getInstance().writeDevIdToSM(devIDArray, len);
                }
                // 0 counts as success; there are up to three attempts, 100 ms apart.
                if (result == 0) {
                    return true;
                } else {
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "writeDevIdToSCM: Exception" + e.getMessage().toString());
        }
        return false;
    }

}

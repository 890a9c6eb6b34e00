/*
 * Switches and blinks a set of status LEDs through one board-specific controller, chosen once when
 * the class loads from MachineUtil's machine checks. Each public call first updates that LED's
 * static blink flag, then queues the hardware work on BoardGlobalThreadManager as a Runnable.
 * Every command then goes through controlLed, where LedCommandFilter may drop message-LED off
 * commands. The filter applies on controllers that drive the message and power lights with the
 * same board call. The static flags, open states and run counters are shared between the calling
 * threads and the queued Runnables.
 */
package com.brirolor.board.led;

import android.os.SystemClock;
import android.util.Log;

import com.a33.a33board.A33BoardManager;
import com.a64.a64board.A64BoardManager;
import com.brirolor.board.thread.BoardGlobalThreadManager;
import com.brirolor.board.util.MachineUtil;

public class LedManager {
    private static final String TAG = "LedManager";

    /**
     * Blink flags are volatile because a queued loop reads them while other threads clear or set
     * them; clearing one makes that LED's loop exit at its next check.
     */
    private static volatile boolean isInfoLedBlink;
    /**
     * Each open field holds the state the blink loop will send next; the start methods reset it to
     * false so every blink begins in the off phase.
     */
    private static boolean isInfoOpen;
    private static volatile boolean mIsAlarmLedBlink;
    private static boolean mIsAlarmLedOpen;
    private static volatile boolean mIsSecurityLedBlink;
    private static boolean mIsSecurityLedOpen;
    private static volatile boolean mIsDisturbLedBlink;
    private static boolean mIsDisturbLedOpen;
    private static volatile boolean mIsPowerLedBlink;
    private static boolean mIsPowerLedOpen;
    // Counts each LED's blink starts; a loop runs only while it is the latest one.
    private static volatile int infoBlinkRun;
    private static volatile int mAlarmBlinkRun;
    private static volatile int mSecurityBlinkRun;
    private static volatile int mDisturbBlinkRun;
    private static volatile int mPowerBlinkRun;

    /**
     * 灯类型
     */
    private static final int LED_TYPE_MESSAGE = 0;
    private static final int LED_TYPE_SLEEP = 1;
    private static final int LED_TYPE_ALARM = 2;
    private static final int LED_TYPE_SECURITY = 3;
    private static final int LED_TYPE_POWER = 4;
    /**
     * LINE1 to LINE8 are mapped only by Z1A33OldBoardLedController, to channels 1 to 8 of
     * controlLine8Led; every other controller logs a warning for them.
     */
    private static final int LED_TYPE_LINE1 = 5;
    private static final int LED_TYPE_LINE2 = 6;
    private static final int LED_TYPE_LINE3 = 7;
    private static final int LED_TYPE_LINE4 = 8;
    private static final int LED_TYPE_LINE5 = 9;
    private static final int LED_TYPE_LINE6 = 10;
    private static final int LED_TYPE_LINE7 = 11;
    private static final int LED_TYPE_LINE8 = 12;




    /**
     * Assigned once in the static block; every hardware command in the class reaches the board
     * through this one instance.
     */
    private static final LedController mLedController;

    static {
        mLedController = LedControllerFactory.generateController();
    }

    //控制灯
    private static void controlLed(int type,boolean isOpen){
        // generateController replaces a null choice with NullController, so the factory's result
        // passes this check.
        if(mLedController != null){
            // A true filter result means the command is dropped, not sent; only message-LED
            // commands can be dropped.
            if(!LedCommandFilter.filterLedCommand(type,isOpen)){
                mLedController.controlLed(type,isOpen);
            }
        }
    }


    /**
     * The flag is cleared before queuing so that a running blink loop exits at its next check, at
     * most 800 ms later. The on/off command itself reaches the board only when the queued Runnable
     * runs, and it goes out as LED_TYPE_SLEEP.
     */
    public static void controlDisturbLed(final boolean isOpen){
        mIsDisturbLedBlink = false;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                controlLed(LED_TYPE_SLEEP,isOpen);
            }
        });

    }

    /**
     * Only message commands are filtered, so power off commands always reach the board, even on
     * controllers where the message LED uses the same power call.
     */
    public static void controlPowerLed(final boolean isOpen){
        mIsPowerLedBlink = false;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                controlLed(LED_TYPE_POWER,isOpen);
            }
        });

    }

    /**
     * Stopping the alarm blink sends nothing by itself; the queued command is what leaves the LED
     * in a known state.
     */
    public static void controlAlarmLed(final boolean isOpen){
        mIsAlarmLedBlink = false;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                controlLed(LED_TYPE_ALARM,isOpen);
            }
        });

    }

    public static void controlSecurityLed(final boolean isOpen){
        mIsSecurityLedBlink = false;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                controlLed(LED_TYPE_SECURITY,isOpen);
            }
        });

    }

    /**
     * The cleared flag also feeds the filter. On a conflicting controller such as A64,
     * controlMessageLed(false) gives filterMsgLedCommand(false) = !false && !false = true, so the
     * off command is dropped and the power LED stays lit. controlMessageLed(true) passes and
     * switches it on.
     */
    public static void controlMessageLed(final boolean isOpen){
        isInfoLedBlink = false;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                controlLed(LED_TYPE_MESSAGE,isOpen);
            }
        });

    }


    /**
     * Starts an 800 ms on/off blink on a board thread, beginning with the off phase, so one full
     * cycle takes 1600 ms. A second call while a blink is active returns at once, so only one loop
     * runs per LED. The loop stops when a controlMessageLed call clears the flag, or when a later
     * call starts a new loop.
     */
    public static void setMessageLedBlink(){
        if(isInfoLedBlink){
            return;
        }
        isInfoOpen = false;
        isInfoLedBlink = true;
        // Only equality is compared with the captured value, so wrapping past Integer.MAX_VALUE
        // does not affect the check.
        final int blinkRun = ++infoBlinkRun;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                // Example: a blink starts as run 1, then controlMessageLed clears the flag and
                // setMessageLedBlink starts run 2 while run 1 sleeps. The flag is true again, but
                // 1 != 2, so the old loop exits and only one loop keeps toggling.
                while (isInfoLedBlink && blinkRun == infoBlinkRun) {
                    // Off phases pass the filter here because isInfoLedBlink is still true. The
                    // sequence is off at 0 ms, on at 800 ms, off at 1600 ms, and so on.
                    controlLed(LED_TYPE_MESSAGE, isInfoOpen);
                    isInfoOpen = !isInfoOpen;
                    SystemClock.sleep(800);
                }
                // Every exit commands the message LED on, whether the flag was cleared or a newer
                // run took over; on conflicting controllers this is the power call.
                controlLed(LED_TYPE_MESSAGE, true);

            }
        });

    }

    /**
     * Unlike the message loop, this loop sends nothing after it exits, so the LED keeps its last
     * toggled state unless a controlAlarmLed command follows. On W1, A64 and NormalA33New, alarm
     * and security drive one output, so blinking both toggles it from two loops.
     */
    public static void setAlarmLedBlink(){
        if(mIsAlarmLedBlink){
            return;
        }
        mIsAlarmLedOpen = false;
        mIsAlarmLedBlink = true;
        final int blinkRun = ++mAlarmBlinkRun;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                while (mIsAlarmLedBlink && blinkRun == mAlarmBlinkRun) {
                    controlLed(LED_TYPE_ALARM, mIsAlarmLedOpen);
                    mIsAlarmLedOpen = !mIsAlarmLedOpen;
                    SystemClock.sleep(800);
                }
            }
        });

    }

    /**
     * Same start-once, counter-checked pattern as the alarm blink, sending LED_TYPE_SECURITY.
     */
    public static void setSecurityLedBlink(){
        if(mIsSecurityLedBlink){
            return;
        }
        mIsSecurityLedOpen = false;
        mIsSecurityLedBlink = true;
        final int blinkRun = ++mSecurityBlinkRun;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                while (mIsSecurityLedBlink && blinkRun == mSecurityBlinkRun) {
                    controlLed(LED_TYPE_SECURITY, mIsSecurityLedOpen);
                    mIsSecurityLedOpen = !mIsSecurityLedOpen;
                    SystemClock.sleep(800);
                }
            }
        });

    }


    /**
     * Blinks through LED_TYPE_SLEEP. On W1, Q1 old and Q1 new boards that type is unsupported, so
     * each toggle only logs a warning.
     */
    public static void setDisturbLedBlink(){
        if(mIsDisturbLedBlink){
            return;
        }

        mIsDisturbLedOpen = false;
        mIsDisturbLedBlink = true;
        final int blinkRun = ++mDisturbBlinkRun;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                while (mIsDisturbLedBlink && blinkRun == mDisturbBlinkRun) {
                    controlLed(LED_TYPE_SLEEP, mIsDisturbLedOpen);
                    mIsDisturbLedOpen = !mIsDisturbLedOpen;
                    SystemClock.sleep(800);
                }
            }
        });

    }

    /**
     * On controllers that share the power call with the message LED, these toggles and a message
     * blink both switch that one output.
     */
    public static void setPowerLedBlink(){
        if(mIsPowerLedBlink){
            return;
        }

        mIsPowerLedOpen = false;
        mIsPowerLedBlink = true;
        final int blinkRun = ++mPowerBlinkRun;
        BoardGlobalThreadManager.getInstance().addRun(new Runnable() {
            @Override
            public void run() {
                while (mIsPowerLedBlink && blinkRun == mPowerBlinkRun) {
                    controlLed(LED_TYPE_POWER, mIsPowerLedOpen);
                    mIsPowerLedOpen = !mIsPowerLedOpen;
                    SystemClock.sleep(800);
                }
            }
        });
    }


    /**
     * type is one of the LED_TYPE constants above; implementations log rather than throw for
     * values they do not map.
     */
    private interface LedController{

        void controlLed(int type,boolean isOpen);

    }

    /**
     * The default of false means no filtering. Only subclasses that return true opt into the
     * message-off filter; Z1 and NullController implement LedController directly and are never
     * filtered.
     */
    private static abstract class ConflictLedController implements LedController{

        boolean isMsgLedConflickWithPowerLed(){
            return false;
        }

    }



    /**
     * 应对指令冲突断开
     */
    static class LedCommandFilter{

        /**
         * Returns true to drop a command; types other than LED_TYPE_MESSAGE always give false.
         */
        static boolean filterLedCommand(int type,boolean isOpen){
            boolean result = false;
            if(type == LED_TYPE_MESSAGE){
                result = filterMsgLedCommand(isOpen);
            }
            return result;
        }

        static boolean filterMsgLedCommand(boolean isOpen){
            if(mLedController instanceof ConflictLedController){
                boolean msgLedConflickWithPowerLed = ((ConflictLedController)mLedController).isMsgLedConflickWithPowerLed();

                if(msgLedConflickWithPowerLed){
                    // This drops a message off command only when no message blink is active. An
                    // off from a blink phase is sent, while an off from controlMessageLed(false)
                    // is dropped.
                    return !isOpen && !isInfoLedBlink;
                }
            }
            return false;
        }


    }





    /**
     * LED控制器工厂
     *
     */
    private static class LedControllerFactory{

        /**
         * Runs once, from the static initializer. An A33 machine picks by board age and model, 18F
         * and RK3399 machines get NullController, and any other machine gets the A64 controller.
         */
        private static LedController generateController(){
            LedController controller = null;


            if(MachineUtil.isA33Machine()){
                if(MachineUtil.isA33NewBoard()){
                    if(MachineUtil.isQ1Machine()){
                        controller = new Q1A33NewBoardLedController();
                    }else{
                        controller = new NormalA33NewBoardLedController();
                    }
                }else{
                    if(MachineUtil.isW1Machine()){
                        controller = new W1A33OldBoardLedController();
                    }else if(MachineUtil.isZ1Machine()){
                        controller = new Z1A33OldBoardLedController();
                    }else if(MachineUtil.isQ1Machine()){
                        controller = new Q1A33OldBoardLedController();
                    }
                }
            }else if(MachineUtil.is18FMachine()){
                controller = new NullController();
            }else if(MachineUtil.isRK3399Machine()){
                controller = new NullController();
            }
            else {
                controller = new A64BoardLedController();
            }


            // This catches an old A33 board that is none of W1, Z1 or Q1, which leaves controller
            // unset above.
            if(controller == null){
                controller = new NullController();
            }


            return controller;
        }


    }


    /**
     * 老旧版A33灯控制器
     *
     */
    private static class Z1A33OldBoardLedController implements LedController{

        /**
         * Each LED type maps to its own A33BoardManager call, so no command is shared and the
         * filter is not needed.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            if(type == LED_TYPE_SECURITY){
                A33BoardManager.getInstance().controlSecurityLed(isOpen);
            }else if(type == LED_TYPE_ALARM){
                A33BoardManager.getInstance().controlAlarmLed(isOpen);
            }else if(type == LED_TYPE_POWER){
                A33BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_SLEEP){
                A33BoardManager.getInstance().controlDisturbLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A33BoardManager.getInstance().controlMessageLed(isOpen);
            }else if(type == LED_TYPE_LINE1){
                A33BoardManager.getInstance().controlLine8Led(1,isOpen);
            }else if(type == LED_TYPE_LINE2){
                A33BoardManager.getInstance().controlLine8Led(2,isOpen);
            }else if(type == LED_TYPE_LINE3){
                A33BoardManager.getInstance().controlLine8Led(3,isOpen);
            }else if(type == LED_TYPE_LINE4){
                A33BoardManager.getInstance().controlLine8Led(4,isOpen);
            }else if(type == LED_TYPE_LINE5){
                A33BoardManager.getInstance().controlLine8Led(5,isOpen);
            }else if(type == LED_TYPE_LINE6){
                A33BoardManager.getInstance().controlLine8Led(6,isOpen);
            }else if(type == LED_TYPE_LINE7){
                A33BoardManager.getInstance().controlLine8Led(7,isOpen);
            }else if(type == LED_TYPE_LINE8){
                A33BoardManager.getInstance().controlLine8Led(8,isOpen);
            }else{
                Log.w(TAG,"Z1A33OldBoardLedController controlA33Led: 不支持的LED灯类型  type=" + type);
            }

        }

    }

    /**
     * A33旧板W1灯控制器(安防灯、报警灯共用)
     *
     */
    private static class W1A33OldBoardLedController extends ConflictLedController{

        @Override
        boolean isMsgLedConflickWithPowerLed() {
            return true;
        }

        /**
         * LED_TYPE_SLEEP has no branch here, so disturb commands and blinks only log the warning
         * below.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            if(type == LED_TYPE_SECURITY || type == LED_TYPE_ALARM){
                A33BoardManager.getInstance().controlDisturbLed(isOpen);
            }else if(type == LED_TYPE_POWER){
                A33BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A33BoardManager.getInstance().controlPowerLed(isOpen);
            }else {
                Log.w(TAG,"W1A33OldBoardLedController controlA33Led: 不支持的LED灯类型  type=" + type);

            }

        }

    }

    /**
     * A64灯控制器
     *
     */
    private static class A64BoardLedController extends ConflictLedController{

        @Override
        boolean isMsgLedConflickWithPowerLed() {
            return true;
        }

        @Override
        public void controlLed(int type, boolean isOpen) {
            // Security and alarm share the A64 alarm output, and message and power share the power
            // output.
            if(type == LED_TYPE_SLEEP){
                A64BoardManager.getInstance().controlDisturbLed(isOpen);
            }else if (type == LED_TYPE_SECURITY || type == LED_TYPE_ALARM){
                A64BoardManager.getInstance().controlAlarmLed(isOpen);
            }else if(type == LED_TYPE_POWER){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else {
                Log.w(TAG,"A64BoardLedController controlA64Led: 不支持的LED灯类型  type=" + type);

            }
        }



    }

    /**
     * A33旧板Q1灯控制器
     *
     */
    private static class Q1A33OldBoardLedController extends ConflictLedController {


        @Override
        boolean isMsgLedConflickWithPowerLed() {
            return true;
        }

        /**
         * Only power and message are mapped. Alarm, security and disturb blink loops therefore log
         * a warning every 800 ms on this board.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            if(type == LED_TYPE_POWER){
                A33BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A33BoardManager.getInstance().controlPowerLed(isOpen);
            }else {
                Log.w(TAG,"Q1A33OldBoardLedController controlLed: 不支持的LED灯类型  type=" + type);

            }

        }

    }

    /**
     * A33新板Q1灯控制器
     *
     */
    private static class Q1A33NewBoardLedController extends ConflictLedController{

        @Override
        boolean isMsgLedConflickWithPowerLed() {
            return true;
        }

        /**
         * Although chosen for a new A33 board, this controller sends its commands through
         * A64BoardManager.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            if(type == LED_TYPE_POWER){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else {
                Log.w(TAG,"Q1A33NewBoardLedController controlLed: 不支持的LED灯类型  type=" + type);

            }

        }

    }


    private static class NormalA33NewBoardLedController extends ConflictLedController{

        @Override
        boolean isMsgLedConflickWithPowerLed() {
            return true;
        }

        /**
         * Same mapping as A64BoardLedController, also through A64BoardManager.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            if(type == LED_TYPE_SECURITY || type == LED_TYPE_ALARM){
                A64BoardManager.getInstance().controlAlarmLed(isOpen);
            }else if(type == LED_TYPE_SLEEP){
                A64BoardManager.getInstance().controlDisturbLed(isOpen);
            }else if(type == LED_TYPE_POWER){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else if(type == LED_TYPE_MESSAGE){
                A64BoardManager.getInstance().controlPowerLed(isOpen);
            }else {
                Log.w(TAG,"NormalA33NewBoardLedController controlLed: 不支持的LED灯类型  type=" + type);

            }

        }

    }


    /**
     * 空控制器
     *
     */
    private static class NullController implements LedController{

        /**
         * Logs on every command, so any running blink loop writes this warning every 800 ms.
         */
        @Override
        public void controlLed(int type, boolean isOpen) {
            Log.w(TAG,"NullController controlLed: 找不到对应的LedController");
        }

    }


}

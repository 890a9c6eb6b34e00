/*
 * Java binding for the native a64board library, which the static initializer loads when the class
 * is first initialized. Its native methods cover GPIO, I2C, watchdog and IMEI access. OnCallback
 * reads the GPIO state and, when the text starts with a "defArea" record, forwards the record's
 * line number and status to the listener stored by setOnLinePressChangeCallBack.
 */
package com.a64.a64board;

public class MainFun {

    // 注册接口
    private OnLinePressChangeCallBack mOnLinePressChangeCallBack;

    static {
        // 本地库引用
        System.loadLibrary("a64board");
    }

    /**
     * 设置监听
     * @param onLinePressChangeCallBack
     */
    public void setOnLinePressChangeCallBack(OnLinePressChangeCallBack onLinePressChangeCallBack) {
        mOnLinePressChangeCallBack = onLinePressChangeCallBack;
    }

    /**
     * 初始化i2c 设备
     * @return
     */
    public native int I2CInit();

    /**
     * 初始化gpio设备
     * @param flag
     * @return
     */
    public native int GpioInit(int flag);

    public native int GpioControl(byte sbuf[]);

    /**
     * 反初始化gpio设备
     * @return
     */
    public native int GpioDeInit();

    /**
     * 读取所有gpio口
     * @param rbuf
     * @return
     */
    public native int ReadAllGpio(byte rbuf[]);

    /**
     * 读取序列号
     * @param rbuf
     * @return
     */
    public native int Readi2cSN(byte rbuf[]);

    /**
     * 随意读一个byte
     * @param rbuf
     * @return
     */
    public native int Readi2cRandom(byte rbuf[]);

    /**
     * 读一个byte
     * @param rbuf
     * @return
     */
    public native int Readi2c(byte rbuf[]);


    public void OnCallback(int type) {
        //系统数据
        byte rbuf[] = new byte[300];
        //读取所有gpio
        ReadAllGpio(rbuf);
        String gpioData = new String(rbuf);
        // A length above 17 guarantees that substring(16, 17) is in range. For example, a readout
        // starting "defArea3" with '1' at index 16 yields lineNum 3 and status 1. A non-digit at
        // index 7 or 16 throws NumberFormatException, which is caught, so the listener is not
        // called.
        if (gpioData.length() > 17) {
            String name = gpioData.substring(0, 7);
            if ("defArea".equals(name)) {
                try {
                    //处理
                    int lineNum = Integer.valueOf(gpioData.substring(7,8));
                    int status = Integer.valueOf(gpioData.substring(16, 17));

                    // The field is read once into a local, so the null check and the call use the
                    // same reference even if the listener is replaced concurrently.
                    OnLinePressChangeCallBack callBack = mOnLinePressChangeCallBack;
                    if(null != callBack) {
                        callBack.onLinePressChange(lineNum, status);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public native int Watchdogfeed();

    public native int WriteIMEI(byte ImeiBuf[], int Len);

    public native int ReadIMEI(byte ImeiBuf[], int Len);


}

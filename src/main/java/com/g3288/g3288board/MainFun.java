/*
 * Java side of the g3288board native library: the static block loads it when the class is first
 * initialised, binding the native methods, which take caller-owned byte buffers and return int
 * codes. If the library cannot be found, that load throws UnsatisfiedLinkError.
 */
package com.g3288.g3288board;

public class MainFun {

    public native int GpioInit(int mode);

    public native int GpioDeInit();

    public native int GpioControl(byte[] buf);

    public native int ReadAllGpio(byte[] buf);

    public native int Somedelay(int sec);

    public native int GetEncryCertificate(byte[] buf, int len);

    public native int SpiInit(int len);

    public native int Readi2c(byte[] buf);

    public native int SpiDataStatus();

    public native int SpiClose();

    public native int Readi2cRandom(byte[] buf);

    public native int Readi2cSN(byte[] buf);

    public native int I2CInit();

    public native int SpiReadUserMode(byte[] buf, int len);

    public native int SpiRead(byte[] buf, int length);

    public native int GetAtsha204aSn(byte[] buf, int flag);

    public native int Watchdogfeed();

    public native int WriteIMEI(byte[] buf, int len);

    public native int ReadIMEI(byte[] buf, int len);

    public String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTmp;

        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255 and single hex digits get a
            // leading 0, so {0x0A, (byte)0xFF} gives "0AFF".
            sTmp = Integer.toHexString(0xFF & bArray[i]);
            if (sTmp.length() < 2)
                sb.append(0);
            sb.append(sTmp.toUpperCase());
        }

        return sb.toString();
    }

    public void OnCallback(int ret) {
        byte[] rbuf = new byte[100];
        ReadAllGpio(rbuf);
        new String(rbuf);
    }

    static {
        System.loadLibrary("g3288board");
    }

}

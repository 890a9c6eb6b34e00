package com.a33.a33board;

/**
 * Binds Java to the native a33board library: the static block loads it when the class is first
 * initialised, the RF methods forward straight to the SPI, frequency, delay and watchdog natives,
 * and callers such as A33BoardManager use the other natives directly.
 */
public class MainFun {
    static {
        // If the library cannot be found, loading throws UnsatisfiedLinkError and this class fails
        // to initialise.
        System.loadLibrary("a33board");
    }

    public int RFInit(int freqId) {
        return SpiInit(freqId);
    }
    public int RFwrite(byte[] Buf, int Len) {
        return Spiwrite(Buf, Len);
    }
    public int RFRead(byte[] Buf, int Len) {
        return SpiRead(Buf, Len);
    }
    public int RFQueryStatus() {
        return SpiQueryStatus();
    }
    public int RFModifyDeviceFreq(byte[] Buf, int Len) {
        return ModifyDeviceFreq(Buf, Len);
    }
    public int RFSomedelay(int detime) {
        return Somedelay(detime);
    }
    public int RFWatchodogfeed() {
        return Watchdogfeed();
    }

    /**
     * Each native takes its buffers and lengths as given and returns an int whose meaning is set
     * by the library.
     */
    public native int SpiInit(int freqId);
    public native int Spiwrite(byte[] Buf, int Len);
    public native int SpiRead(byte[] Buf, int Len);
    public native int SpiQueryStatus();
    public native int DM9000ReadLineStatus(byte[] Buf);
    public native int ModifyDeviceFreq(byte[] Buf, int data);
    public native int GpioGet(byte[] Buf);
    public native int Line8Init();
    public native int Line8GetUnitStatus(short []datas);
    public native int Line8Changescene(int unit_index, int scene, short []datas);
    public native int Line8QueryDefStatus();
    public native int Line8QueryAlarm(byte []datas);
    public native int Watchdogfeed();
    public native int LedControl(byte []status, int len);
    public native int WriteIMEI(byte []datas, int len);
    public native int ReadIMEI(byte []datas, int len);
    public native int Somedelay(int time);
}

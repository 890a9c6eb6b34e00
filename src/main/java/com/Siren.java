/*
 * Switches a siren on or off by passing one of two fixed byte commands to MainFun.GpioControl;
 * init must run before setSirenStatus, or mf is still null.
 */
package com;

import com.a64.a64board.MainFun;

public class Siren {
    private MainFun mf;
    /**
     * The open and close commands are identical except for one byte near the end.
     */
    private byte[] siren_open = { 0x73, 0x69, 0x72, 0x65, 0x6E, 0x63, 0x74, 0x72,
            0x6C, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x31, 0x00, 0x00, 0x00 };
    private byte[] siren_close = { 0x73, 0x69, 0x72, 0x65, 0x6E, 0x63, 0x74, 0x72,
            0x6C, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x30, 0x00, 0x00, 0x00 };

    public void init() {
        mf = new MainFun();
    }

    public void setSirenStatus(boolean isOpen) {
        if (isOpen) {
            mf.GpioControl(siren_open);
        } else {
            mf.GpioControl(siren_close);
        }
    }
}

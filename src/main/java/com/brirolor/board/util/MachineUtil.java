/*
 * Identifies the device model by case-sensitive substring checks on Build.DISPLAY. The checks do
 * not exclude one another, so a single display string can satisfy several of them.
 */
package com.brirolor.board.util;

import android.os.Build;

public class MachineUtil {
    //是否是a33机器
    public static boolean isA33Machine() {
        // Returns true whenever isZ1Machine, isQ1Machine, isW1Machine or isCMachine does, and also
        // for "-W2".
        return Build.DISPLAY.contains("-Z1")
                || Build.DISPLAY.contains("-Q1")
                || Build.DISPLAY.contains("-W1")
                || Build.DISPLAY.contains("-W2")
                || Build.DISPLAY.contains("-C");
    }

    //是否是A33新主板
    public static boolean isA33NewBoard() {
        return Build.DISPLAY.contains("NEWBOARD");
    }

    //是否是W1机器
    public static boolean isW1Machine() {
        return Build.DISPLAY.contains("-W1");
    }

    //是否是Z1机器
    public static boolean isZ1Machine() {
        return Build.DISPLAY.contains("-Z1");
    }

    //是否是q1机器
    public static boolean isQ1Machine() {
        return Build.DISPLAY.contains("-Q1");
    }

    //是否是C系列机型
    public static boolean isCMachine() {
        // Matches any "-C" anywhere in the string, so a display containing "-C5" also counts.
        return Build.DISPLAY.contains("-C");
    }

    //是否是18F机器
    public static boolean is18FMachine() {
        return Build.DISPLAY.contains("-18F");
    }

    //是否是RK3399机器
    public static boolean isRK3399Machine() {
        return Build.DISPLAY.contains("rk3399");
    }
}

/*
 * Source-retained annotation holding int codes 0x01 to 0x05 for the board LEDs; it marks ledType
 * parameters and leaves no trace in compiled classes.
 */
package com.brirolor.board.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LedLightType {
    /**
     * 电源灯
     */
    int POWER = 0x01;

    /**
     * 免打扰灯
     */
    int DISTURB = 0X02;

    /**
     * 防区灯
     */
    int SECURITY = 0X03;

    /**
     * 留言灯
     */
    int MESSAGE = 0X04;

    /**
     * 报警灯
     */
    int ALARM = 0X05;


}

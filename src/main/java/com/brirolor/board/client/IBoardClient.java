/*
 * Contract for the board facade: lifecycle, status callbacks and polling, LED and Zigbee power
 * control, watchdog feeding, and device id storage.
 */
package com.brirolor.board.client;

import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.callback.OnDoorBellCallBack;
import com.brirolor.board.callback.OnLine8StatusCallBack;
import com.brirolor.board.callback.OnTamperAlarmCallBack;

import java.util.Map;

public interface IBoardClient {
    void init();

    void deInit();

    void setOnLine8StatusCallBack(OnLine8StatusCallBack onLine8StatusCallBack);

    Map<Byte, Integer> getLine8Status();

    void setOnDoorBellCallBack(OnDoorBellCallBack onDoorBellCallBack);

    void setOnTamperAlarmCallBack(OnTamperAlarmCallBack onTamperAlarmCallBack);

    void startLoop();

    void stopLoop();

    void controlLed(@LedLightType int ledType, boolean isOpen);

    void controlLedBlink(@LedLightType int ledType);

    void controlZigbeePower(boolean isOpen);

    int watchDogFeed();

    /**
     * Device id access comes in two forms: a caller-supplied byte buffer with a length returning
     * an int code, and String forms returning the id or a boolean.
     */
    int readDevIdFromSM(byte[] ImeiBuf, int Len);

    String readDevIdFromSM();

    int writeDevIdToSM(byte[] ImeiBuf, int Len);

    boolean writeDevIdToSM(String devId);
}

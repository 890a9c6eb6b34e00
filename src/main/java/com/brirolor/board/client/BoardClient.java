/*
 * Public facade over the board hardware that keeps one instance and forwards every call unchanged
 * to the BoardService singleton, returning its results as they come. It adds no state or checks of
 * its own, so ordering rules such as init before use, and the handling of null callbacks or bad
 * buffers, are whatever BoardService does. Callers reach it through getInstance typed as
 * IBoardClient, which hides the concrete class.
 */
package com.brirolor.board.client;

import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.callback.OnDoorBellCallBack;
import com.brirolor.board.callback.OnLine8StatusCallBack;
import com.brirolor.board.callback.OnTamperAlarmCallBack;
import com.brirolor.board.service.BoardService;

import java.util.Map;

public class BoardClient implements IBoardClient {

    /**
     * Private so the only instance is the one Holder creates.
     */
    private BoardClient() {

    }

    /**
     * Holder idiom: INSTANCE is built when Holder is first initialised, that is on the first
     * getInstance call, and JVM class initialisation makes that creation happen once even with
     * concurrent callers.
     */
    private static class Holder {
        private static final IBoardClient INSTANCE = new BoardClient();
    }

    public static IBoardClient getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        BoardService.getInstance().init();
    }

    public void deInit() {
        BoardService.getInstance().deInit();
    }

    @Override
    public void setOnLine8StatusCallBack(OnLine8StatusCallBack onLine8StatusCallBack) {
        BoardService.getInstance().setOnLine8StatusCallBack(onLine8StatusCallBack);
    }

    public Map<Byte, Integer> getLine8Status() {
        return BoardService.getInstance().getLine8Status();
    }

    public void setOnDoorBellCallBack(OnDoorBellCallBack onDoorBellCallBack) {
        BoardService.getInstance().setOnDoorBellCallBack(onDoorBellCallBack);
    }

    @Override
    public void setOnTamperAlarmCallBack(OnTamperAlarmCallBack onTamperAlarmCallBack) {
        BoardService.getInstance().setOnTamperAlarmCallBack(onTamperAlarmCallBack);
    }

    public void startLoop() {
        BoardService.getInstance().startLoop();
    }

    public void stopLoop() {
        BoardService.getInstance().stopLoop();
    }

    public void controlLed(@LedLightType int ledType, boolean isOpen) {
        BoardService.getInstance().controlLed(ledType, isOpen);
    }

    public void controlLedBlink(@LedLightType int ledType) {
        BoardService.getInstance().controlLedBlink(ledType);
    }

    public void controlZigbeePower(boolean isOpen) {
        BoardService.getInstance().controlZigbeePower(isOpen);
    }

    public int watchDogFeed() {
        return BoardService.getInstance().watchDogFeed();
    }

    /**
     * Buffer form of the device id read; the int result is the one BoardService returns, passed
     * back untouched.
     */
    public int readDevIdFromSM(byte[] ImeiBuf, int Len) {
        return BoardService.getInstance().readDevIdFromSM(ImeiBuf, Len);
    }

    @Override
    public String readDevIdFromSM() {
        return BoardService.getInstance().readDevIdFromSM();
    }

    public int writeDevIdToSM(byte[] ImeiBuf, int Len) {
        return BoardService.getInstance().writeDevIdToSM(ImeiBuf, Len);
    }

    @Override
    public boolean writeDevIdToSM(String devId) {
        return BoardService.getInstance().writeDevIdToSM(devId);
    }

}

package com.brirolor.board.temperalarm;

import com.brirolor.board.callback.OnTamperAlarmCallBack;

public class TemperAlarmDeal {

    private OnTamperAlarmCallBack mOnTamperAlarmCallBack;

    public void setOnTamperAlarmCallBack(OnTamperAlarmCallBack onTamperAlarmCallBack) {
        this.mOnTamperAlarmCallBack = onTamperAlarmCallBack;
    }

    private int lastStatus = -1;


    /**
     * The first valid reading only sets the baseline, with no callback. After that, callbacks fire
     * only on a change: 0 triggers, 1 recovers, and other digits are just stored.
     */
    public void checkTemperAlarm(String data) {
        int status = dealData(data);
        if (status != -1) {
            if (lastStatus == -1) {
                lastStatus = status;
            } else if (lastStatus != status) {
                if (status == 1) {
                    if (mOnTamperAlarmCallBack != null) {
                        mOnTamperAlarmCallBack.onRecover();
                    }
                } else if (status == 0) {
                    if (mOnTamperAlarmCallBack != null) {
                        mOnTamperAlarmCallBack.onTrigger();
                    }
                }
                lastStatus = status;
            }
        }
    }


    /**
     * Returns -1 when "tamper" is absent, the data ends before its status character, or the
     * character there is not a digit, so that data leaves the stored status unchanged.
     */
    private int dealData(String data) {
        int rsp = -1;
        int begin = data.indexOf("tamper");
        if (begin != -1 && begin + 16 < data.length()) {
            // the status digit sits 16 characters after the start of "tamper"
            String type = data.substring(begin + 16, begin + 17);
            try {
                rsp = Integer.parseInt(type);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return rsp;
    }
}

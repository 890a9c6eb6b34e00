/*
 * Tracks eight input lines from repeated samples and turns them into per-line online, triggering
 * and fault states, reporting each change through the registered callback. checkLine8 first
 * records the sample in setCount, which stamps the time for every line not reading 1 and sets a
 * line reading 1 back to online. calculateStatus then prunes old stamps, checks whether all eight
 * lines trigger together and otherwise promotes single lines to triggering or fault. Both steps
 * share the stamp map, the status map and the lastIsHaveLine flag, and each step locks the
 * instance on its own.
 */
package com.brirolor.board.line8;

import android.util.Log;

import com.brirolor.board.callback.OnLine8StatusCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description : 处理8路的状态
 */
public class Line8Dealer {

    private final String TAG = getClass().getSimpleName();

    /**
     * A line with this many retained press stamps inside the 3-minute window becomes a fault; the
     * prune step keeps a list at no more than 1010.
     */
    private static final int FAULT_COUNT = 1000;
    /**
     * The fewest retained stamps a line needs before it can count as triggered; isTrigger also
     * applies the 500 ms recency rule.
     */
    private static final int TRIGGER_COUNT = 40;

    private static final int FAULT_TIME_INTERVAL = 3 * 60 * 1000;// 按下记录的保留时间
    private static final int TRIGGER_TIME_INTERVAL = 500;// 触发判断时间

    private static final int STATUS_ONLINE = 0;
    private static final int STATUS_TRIGGING = 1;
    private static final int STATUS_FAULT = 2;

    /**
     * Only the two reset paths set this false; once any sample has a line reading 1, it stays true
     * until the all-eight trigger resets it.
     */
    private boolean lastIsHaveLine = false;// 上次是否有线路接通
    /**
     * Maps each line number 1..8 to its press timestamps in sampling order, oldest first; a line
     * reading 1 loses its list.
     */
    private Map<Byte, List<Long>> onPressMap = new HashMap<>(8);// 记录每路按下的时间
    private Map<Byte, Integer> statusMap = new HashMap<>(8);// 所有线路的状态

    private OnLine8StatusCallBack mOnStatusCallBack;

    /**
     * Every line starts online, so the first connected sample fires no recover callback. After a
     * reset empties the map, a missing entry counts as not online, and the next connected sample
     * does fire onRecover.
     */
    public Line8Dealer() {
        for (int i = 1; i <= 8; i++) {
            statusMap.put((byte) i, STATUS_ONLINE);
        }
    }

    /**
     * Returns the live map, so callers see entries change as checks run, and see it emptied by a
     * reset.
     */
    public Map<Byte, Integer> getStatusMap() {
        return statusMap;
    }

    public void setOnLine8StatusCallBack(OnLine8StatusCallBack onLine8StatusCallBack) {
        this.mOnStatusCallBack = onLine8StatusCallBack;
    }

    /**
     * 检测所有线路的状态
     * @param onPressLines 各线路的状态
     */
    public void checkLine8(byte[] onPressLines) {
        setCount(onPressLines);
        calculateStatus();
    }

    /**
     * Entry i of the array is line i+1; a value of 1 means the line is connected, and any other
     * value is recorded as a press.
     */
    private synchronized void setCount(byte[] onPressLines) {
        boolean isHaveLine = false;
        for (byte line: onPressLines) {
            if (line == 1) {
                isHaveLine = true;
                break;
            }
        }
        //8路都没有线和上一次8路都没有线(上一次没有线所有线肯定都恢复了，这次还没有线就恢复清空重新计算)
        if (!isHaveLine && !lastIsHaveLine) {
            // Nothing is connected now or in the previous sample, so all history and statuses are
            // dropped and no callback fires.
            onPressMap.clear();
            statusMap.clear();
            this.lastIsHaveLine = false;
            return;
        }

        for (int i = 0; i < onPressLines.length; i++) {
            byte key = (byte) (i + 1);
            if (onPressLines[i] == 1) {//抬起
                onPressMap.remove(key);
                Integer status = statusMap.get(key);
                // A null status, as after a reset, also counts as a change, so onRecover fires
                // before the line is marked online.
                if (status == null || status != STATUS_ONLINE) {
                    if (this.mOnStatusCallBack != null) {
                        this.mOnStatusCallBack.onRecover(key);
                    }
                    statusMap.put(key, STATUS_ONLINE);
                }
            } else {// 按下
                List<Long> lineOnPressList = onPressMap.get(key);
                if (lineOnPressList == null) {
                    lineOnPressList = new ArrayList<>();
                }
                lineOnPressList.add(System.currentTimeMillis());
                onPressMap.put(key, lineOnPressList);
            }
        }
        // Also reached when this sample has no connected line but the previous one had.
        lastIsHaveLine = true;
    }

    private synchronized void calculateStatus() {
        Set<Byte> keySet = onPressMap.keySet();
        long currentTime = System.currentTimeMillis();
        for (Byte key : keySet) {
            List<Long> lineOnPressList = onPressMap.get(key);
            if (lineOnPressList == null || lineOnPressList.size() <= 0) {
                continue;
            }
            for (int i = 0; i < lineOnPressList.size(); i++) {
                Long aLong = lineOnPressList.get(i);
                // Stamps are in time order, so index 0 is the oldest; removing at i and stepping
                // back keeps i on the next item. Example: 1015 stamps lose their five oldest to
                // reach 1010, and after that only stamps older than 3 minutes are removed.
                if (lineOnPressList.size() > FAULT_COUNT + 10 || aLong < currentTime - FAULT_TIME_INTERVAL) {
                    lineOnPressList.remove(i);
                    i--;
                }
            }
        }

        // 8路同时触发
        if (lastIsHaveLine) {
            // Only lines that have a stamp list are counted, so reaching 8 needs all eight lines
            // pressed within the window.
            int triggerCount = 0;
            for (Byte key : keySet) {
                List<Long> lineOnPressList = onPressMap.get(key);
                boolean isTrigger = isTrigger(currentTime, lineOnPressList);
                if (isTrigger) {
                    triggerCount++;
                }
            }
            if (triggerCount == 8) {// 8路同时触发，代表排线被拔掉了，自动触发1路和2路
                Log.d(TAG, "calculateStatus: 8路同时触发，代表排线被拔掉了，自动触发1路和2路 ");
                if (this.mOnStatusCallBack != null) {
                    this.mOnStatusCallBack.onTriggerLines((byte) 1);
                    this.mOnStatusCallBack.onTriggerLines((byte) 2);
                }
                onPressMap.clear();
                statusMap.clear();
                this.lastIsHaveLine = false;
                return;
            }
        }

        for (Byte key : keySet) {
            List<Long> lineOnPressList = onPressMap.get(key);
            if (lineOnPressList == null || lineOnPressList.size() <= 0) {
                continue;
            }
            // Fault is checked before trigger, so a faulted line never reports a trigger; it stays
            // faulted until it reads 1 again.
            if (lineOnPressList.size() >= FAULT_COUNT) {
                Integer status = statusMap.get(key);
                if (status == null || status != STATUS_FAULT) {// 从非故障状态到故障状态，就抛出故障回调
                    if (this.mOnStatusCallBack != null) {
                        this.mOnStatusCallBack.onFault(key);
                    }
                    statusMap.put(key, STATUS_FAULT);
                }
            } else {
                boolean trigger = isTrigger(currentTime, lineOnPressList);
                if (trigger) {
                    // 从在线状态到触发状态，就需要抛出触发回调
                    Integer status = statusMap.get(key);
                    // A trigger is reported only once; the line then stays triggering until a
                    // connected sample sets it online.
                    if (status == null || (status != STATUS_TRIGGING && status != STATUS_FAULT)) {
                        if (this.mOnStatusCallBack != null) {
                            this.mOnStatusCallBack.onTriggerLines(key);
                        }
                        statusMap.put(key, STATUS_TRIGGING);
                    }
                }
            }
        }
    }

    /**
     * 计算是否触发
     * @param currentTime 当前时间
     * @param lineOnPressList 线路的按下时间集合
     * @return 是否触发
     */
    private boolean isTrigger(long currentTime, List<Long> lineOnPressList) {
        // Needs at least 40 retained stamps and at least 3 of them newer than 500 ms; the scan
        // starts at the newest end and stops at the third recent stamp. Example: 40 stamps whose
        // newest are at now-10, now-20 and now-30 give true; if the newest is at now-600, none is
        // recent and the result is false.
        if (lineOnPressList == null || lineOnPressList.size() < TRIGGER_COUNT) {
            return false;
        }
        int pressCount = 0;
        for (int i = lineOnPressList.size() - 1; i >= 0; i--) {
            Long aLong = lineOnPressList.get(i);
            if (aLong > currentTime - TRIGGER_TIME_INTERVAL) {
                pressCount++;
                if (pressCount >= 3) {
                    break;
                }
            }
        }
        if (pressCount >= 3) {
            return true;
        }
        return false;
    }

}

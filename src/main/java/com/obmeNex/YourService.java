/*
 * Wakes the screen when the board reports line events. Each start command builds a screen-waking
 * wake lock and registers a line-status callback on the shared BoardClient. On recovery or
 * trigger, the callback broadcasts a "LIN"/"CHANGE" intent and, if the screen is off, acquires the
 * lock and posts its release five seconds later. onDestroy unregisters the callback and drops any
 * held lock.
 */
package com.obmeNex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.brirolor.board.callback.OnLine8StatusCallBack;
import com.brirolor.board.client.BoardClient;

public class YourService extends Service {

    private PowerManager.WakeLock wakeLock;
    /**
     * Created along with the service on the main thread, so the delayed releases posted here run
     * on that thread.
     */
    private Handler handler = new Handler();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("YourService TAG", "onStartCommand");

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // 在服務初始化時創建一個 WakeLock 實例，用於喚醒並點亮螢幕
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "YourTag:WakeLock");

        BoardClient.getInstance().setOnLine8StatusCallBack(new OnLine8StatusCallBack() {
            @Override
            public void onFault(int index) {

            }

            @Override
            public void onRecover(int index) {
                sendBroadcast(new Intent("LIN").putExtra("COMMAND", "CHANGE")); // SecureFragment re-reads the lines
                // 當設備恢復工作狀態時，也讓螢幕醒來
                if (!powerManager.isInteractive()) {
                    // 喚醒螢幕的操作
                    wakeLock.acquire();
                    // The lock is acquired with no timeout, so this release posted after 5000 ms
                    // is what lets the screen sleep again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseWakeLock();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onTriggerLines(int index) {
                // 線路觸發時喚醒螢幕
                Log.i("YourService TAG", "onTriggerLines: 在需要的时候唤醒屏幕");
                sendBroadcast(new Intent("LIN").putExtra("COMMAND", "CHANGE")); // SecureFragment re-reads the lines
                if (!powerManager.isInteractive()) {
                    // 喚醒螢幕的操作
                    wakeLock.acquire();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 釋放 WakeLock，允許螢幕進入休眠模式
                            releaseWakeLock();
                        }
                    }, 5000);
                }
            }
        });
        return START_STICKY; // 在服務被系統終止後，系統會嘗試重啟服務
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the board stops calling into this service once it is destroyed.
        BoardClient.getInstance().setOnLine8StatusCallBack(null);
        // 在服務銷毀時釋放 WakeLock 資源
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The isHeld check means a delayed release that runs after onDestroy has already released the
     * lock does nothing, rather than releasing a lock that is not held, which throws.
     */
    private void releaseWakeLock() {
        // 釋放 WakeLock，以允許螢幕進入休眠模式
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 不允許其他組件綁定到這個服務
        return null;
    }
}

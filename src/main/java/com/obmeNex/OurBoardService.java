package com.obmeNex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sipCall.tpx910A.R;
import com.brirolor.board.client.BoardClient;
import com.Siren;
import com.brirolor.board.rs485.RS485Manager;
import com.brirolor.board.util.MachineUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Foreground service that brings up the board, RS485 link and siren once per start command, then
 * announces readiness with ACTION_CUSTOM_BROADCAST.
 */
public class OurBoardService extends Service {

    public static final String ACTION_CUSTOM_BROADCAST = "OurBoardService.CUSTOM_BROADCAST";// OurBoardService發送的自定義廣播的Action
    String TAG = "TAG Coreservice";

    Siren siren;
    // One thread for the bring-up, off the main thread; start commands run their sequences in turn
    private final ExecutorService board = Executors.newSingleThreadExecutor();

    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    private static final int NOTIFICATION_ID = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        board.shutdown();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "[Service] Starting, ensuring Core exists");
        // Run as a foreground service with a notification so it keeps running in background
        Log.i(TAG, "[Service] Starting as foreground to keep app alive in background");
        // The channel must exist before startForeground on API 26 and up. startForeground must
        // also run before the long sleeps below, because a service started as a foreground service
        // has only a short window to call it. The sleeps run on the board thread, not the main thread.
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, buildNotification());
        // Order matters: init, deInit, then init again; RS485 comes after the second init,
        // startLoop after that, and the siren last. About 16 s pass before the broadcast (10 s
        // plus six 1 s pauses).
        board.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    BoardClient.getInstance().init();
                    Thread.sleep(1000); // 延遲1秒
                    BoardClient.getInstance().deInit();
                    Thread.sleep(1000); // 延遲1秒
                    BoardClient.getInstance().init();
                    RS485Manager.getInstance().init(MachineUtil.isRK3399Machine() ? RS485Manager.DEVICE_TYPE.RK3399 : RS485Manager.DEVICE_TYPE.A64);
                    Thread.sleep(1000); // 延遲1秒
                    BoardClient.getInstance().startLoop();
                    Thread.sleep(1000); // 延遲1秒
                    siren = new Siren();

                    Thread.sleep(1000); // 延遲1秒
                    siren.init();
                    Thread.sleep(1000); // 延遲1秒
                    Log.i(TAG, "board init");
                    Intent intent1 = new Intent();
                    intent1.setAction(OurBoardService.ACTION_CUSTOM_BROADCAST);
                    intent1.putExtra("message", "board_init");
                    sendBroadcast(intent1);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // A sticky restart runs the whole sequence again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ===== Foreground service helpers =====
    /**
     * 創建通知渠道
     * 如果 SDK 版本大於等於 26（Android 8.0），則创建通知渠道
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "ThcSip 服務通知",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private Notification buildNotification() {
        // The channel ID must match the one created above; versions below 26 ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("ThcSip 服務")
                .setContentText("必須開啟此服務，才可於背景接收來電")
                .setSmallIcon(R.drawable.incall)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        return builder.build();
    }
}

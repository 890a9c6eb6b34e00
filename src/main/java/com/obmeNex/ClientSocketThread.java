/*
 * Keeps a line-based TCP link to a server, polls it with heartbeats and reconnects on its own.
 * run() connects, starts a 3 s heartbeat Timer, then reads comma-separated lines and turns replies
 * for ReaderID into app broadcasts; status toasts go out the same way. The online counter is
 * shared by the reading thread and the Timer threads. Each heartbeat counts it down and a server
 * reply resets it. When it drops below zero, or the connection fails, releaseSocket() tears
 * everything down and runs run() again on a new thread, until close() ends that cycle.
 */
package com.obmeNex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class ClientSocketThread extends Thread {
    Context mContext;
    private String TagClientSocket="ClientSocket";

    private String ServerIP = "";
    private String ServerPort = "";
    private String ReaderID;
    private String SystemMode;

    private Socket clientSocket;
    private BufferedWriter bw;
    private BufferedReader br;


    /**
     * Heartbeat countdown that starts at 10 and drops once per heartbeat tick. It is set back to
     * 10 when a findcommand reply for ReaderID arrives and before each reconnect, and below 0 it
     * forces releaseSocket(). The socket thread and the Timer threads read and write it without
     * locking.
     */
    private int online = 10;

    private Timer timer = new Timer();
    private TimerTask task;
    private boolean isReConnect = true;
    /**
     * Holds the thread last started by releaseSocket() to run run() again; the thread first
     * started from outside is not kept here.
     */
    private Thread thread;

    private String pendingMsg = "";
    private Timer timerRE = new Timer();
    private TimerTask taskRE;

    private String[] splitadddel;

    private SQLiteDatabase db;
    private String receivedLine;

    /**
     * Only stores the settings; nothing connects until start(), and ServerPort is parsed only in
     * run().
     */
    ClientSocketThread(String mServerIP, String mServerPort, String mReaderID, String mSystemMode) {
        this.ServerIP = mServerIP;
        this.ServerPort = mServerPort;
        this.ReaderID = mReaderID;
        this.SystemMode = mSystemMode;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }//拿到當前Activity Context
    @Override
    public void run() {
      Log.i(TagClientSocket, "ServerIP:"+ServerIP+",ServerPort:"+ServerPort);
        clientSocket = new Socket();
        BufferedReader in = null;
        try {
            // Socket.connect throws SocketTimeoutException after 10 s, and ConnectException or
            // NoRouteToHostException on other failures; the catch below handles all three. A
            // ServerPort that isn't a number makes Integer.parseInt throw NumberFormatException,
            // which that catch doesn't take, so the thread ends with no retry.
            clientSocket.connect(new InetSocketAddress(ServerIP, Integer.parseInt(ServerPort)), 10 * 1000); // 10 seconds timeout.

            //如果socket連線
            if (clientSocket.isConnected()&&online>0) {
                bw = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
                // in keeps this run's reader, and the catch below compares it with br to tell
                // whether releaseSocket() or close() has already swapped or cleared the reader.
                br = in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                pushmag("雲端已連線", "systemtoast");
                // Heartbeats start only after the streams exist, since the heartbeat task writes
                // through bw.
                sendBeatData();
            }
            // readLine blocks until a full line arrives, so online is only checked between lines.
            // The loop ends at end of stream, and once releaseSocket() or close() has taken its reader.
            while (in != null && in == br && online>0){

                if ((receivedLine=in.readLine()) == null)
                    break;
                // Blank lines are skipped.
                if (receivedLine!=null&&!receivedLine.equals(""))
                {
                    try {
                        Log.i(TagClientSocket, "主機："+clientSocket.getInetAddress().getHostAddress() + ",Get Msg："+receivedLine);
                    }catch (Exception ignored){
                    }
                    // Lines look like command,ReaderID[,payload]. With ReaderID R1,
                    // "findcommand,R1,open" pushes "open" as SocketCMD and resets the countdown,
                    // while "findcommand,R1,empty" and "findcommand,R1" only reset it. Lines with
                    // another ID are ignored. split cuts at every comma, so "findcommand,R1,a,b"
                    // pushes just "a".
                    String[] splits = receivedLine.split(",");
                    if (splits.length > 1 && splits[1].equals(ReaderID) && splits.length >= 2) {
                        switch (splits[0]) {
                            case "findcommand"://主機尋找命令回傳
                            {
                                Log.i(TagClientSocket, "Get CMD:" + "主機尋找命令回傳");
                                online = 10;//重製逾時狀態
                                try {
                                    if (!splits[2].equals("empty"))
                                        pushmag(splits[2], "SocketCMD");
                                } catch (ArrayIndexOutOfBoundsException ignored) {
                                }
                            }
                            break;
                            case "updateremote"://主機更新遠端狀態
                            {
                                Log.i(TagClientSocket, "Get CMD:" + "主機更新遠端狀態回傳");

                                // The whole raw line goes out under UpdateRemoteCheck, and this
                                // reply does not reset online.
                                pushmag(receivedLine, "UpdateRemoteCheck");

                            }
                            break;
                        }
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            // Released, and so reconnected already, or closed: nothing to reconnect here
            if (in != br || !isReConnect)
                return;
            // No read timeout is set on this socket, so this branch comes from a connect that
            // outlasts its 10 s limit. It reconnects at once, while the other failures wait 10 s
            // in timerecon().
            if (e instanceof SocketTimeoutException) {  // 捕獲逾時例外
                Log.i(TagClientSocket, "雲端連線超時，正在重連");
                pushmag("雲端連線超時，正在重連", "systemtoast");
                this.releaseSocket();
            } else if (e instanceof NoRouteToHostException) { //沒有指定的地址
                Log.i(TagClientSocket, "雲端該地址不存在，請檢查");
                pushmag("雲端該地址不存在，請檢查", "systemtoast");
                timerecon();
            } else if (e instanceof ConnectException) {//連接異常或被拒絕
                Log.i(TagClientSocket, "雲端連線異常或被拒絕，請檢查");
                pushmag("雲端連線異常或被拒絕，請檢查", "systemtoast");
                timerecon();
            } else {
                Log.i(TagClientSocket, e.toString() + "，請檢查");
                pushmag("雲端連線異常或被拒絕，請檢查", "systemtoast");
                timerecon();
            }
        }

    }
    /**
     * Socket.isConnected() stays true once a socket has connected, even after the peer goes away,
     * so the online countdown is what marks a dead link. Once clientSocket has been set to null,
     * this call throws and the catch returns false.
     */
    public Boolean isConnectAlive() {
        boolean ans = false;
        try {
            if (clientSocket.isConnected()&&online>0) {
                ans = true;
            } else if (!clientSocket.isConnected()) {
                Log.i(TagClientSocket, "!clientSocket.isConnected()");
            } else if (online <= 0) {
                Log.i(TagClientSocket, "online<=0");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ans = false;
        }
        return ans;
    }
    /**
     * releaseSocket() and close() null timer and task, so each run() builds fresh ones here. The
     * task fires at once and then every 3000 ms on the Timer's own thread.
     */
    private void sendBeatData() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (clientSocket.isConnected()&&online>0) {
                            String send;

                            pendingMsg = "";

                            if (!pendingMsg.equals(""))
                            {
                                send = ReaderID + pendingMsg;
                            }
                            else {
                                // pendingMsg is cleared just above, so each tick sends
                                // "findcommand,<ReaderID>" and counts one off online. From 10,
                                // ticks one to ten send and bring it to 0. The eleventh tick, 30 s
                                // after the first, fails the online>0 test, counts to -1 and calls
                                // releaseSocket(), unless a reply has reset the count.
                                send = "findcommand," + ReaderID;
                                countonline();
                            }
                            Log.i(TagClientSocket, "Socket Send Msg :" + send);
                            if (bw != null)
                                bw.write(send + "\n");
                            if (bw != null)
                                bw.flush();
                        }
                        else
                            countonline();
                    } catch (Exception e) {
                        e.printStackTrace();
                        countonline();
                    }
                }
            };
        }
        timer.schedule(task, 0, 3000);
    }
    /**
     * Does nothing unless connected with online above 0. write usually just fills the
     * BufferedWriter's buffer on the caller's thread, while flush, which pushes the bytes to the
     * socket, runs on a new thread. w keeps this writer for that thread even if a release nulls bw
     * in the meantime.
     */
    public void sendwhatget(String get_msg) {
        try {
            if (clientSocket.isConnected()&&online>0) {
                if (bw != null){
                    bw.write(get_msg + "\n");
                }
                Log.i(TagClientSocket, "Socket Send Msg:" + get_msg);
                final BufferedWriter w = bw;
                if (w != null)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                w.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Stops both Timers and closes and nulls the streams and socket. Unless close() was called, it
     * then starts run() on a new Thread over this same object, so the next connection reuses these
     * fields. Callers are the socket thread on a timeout, a heartbeat tick at the end of the
     * countdown, and the retry Timer.
     */
    private void releaseSocket() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (taskRE != null) {
            taskRE.cancel();
            taskRE = null;
        }
        if (timerRE != null) {
            timerRE.purge();
            timerRE.cancel();
            timerRE = null;
        }
        if (thread != null)
            thread = null;
        if (clientSocket != null) {
            try {
                clientSocket.shutdownInput();
                clientSocket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (br != null) {
            try {
                br.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            br = null;

        }
        if (bw != null) {
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bw = null;
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();

            } catch (IOException e) {
            }
            clientSocket = null;
        }

        // isReConnect is true until close(). The reconnect runs on a thread of its own, so the
        // thread that called this (the socket thread or a Timer) goes on and ends.
        if (isReConnect) {
            // A full count, so the new run() and its heartbeat start again from 10 ticks.
            online = 10;

            if (taskRE != null) {
                taskRE.cancel();
                taskRE = null;
            }
            if (timerRE != null) {
                timerRE.purge();
                timerRE.cancel();
                timerRE = null;
            }

            thread = new Thread(this);
            thread.start();
        }

    }
    public void close() {
        // Cleared first, so a run() whose connection fails during this teardown skips the
        // reconnect in its catch, and a releaseSocket() that reaches its check afterwards starts
        // no new thread.
        isReConnect = false;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (taskRE != null) {
            taskRE.cancel();
            taskRE = null;
        }
        if (timerRE != null) {
            timerRE.purge();
            timerRE.cancel();
            timerRE = null;
        }
        if (thread != null)
            thread = null;
        if (clientSocket != null) {
            try {
                clientSocket.shutdownInput();
                clientSocket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (br != null) {
            try {
                br.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            br = null;

        }
        if (bw != null) {
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bw = null;
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();

            } catch (IOException e) {
            }
            clientSocket = null;
        }
    }
    /**
     * Schedules a single releaseSocket() 10 s ahead, which restarts run(). While taskRE is set a
     * retry is already pending, so repeated failures don't stack retries. For example, a refused
     * connection at 0 s gives a toast, and at 10 s the socket is released and run() connects
     * again.
     */
    private void timerecon() {

        if (taskRE == null) {
            taskRE = new TimerTask() {
                @Override
                public void run() {
                    releaseSocket();
                    taskRE = null;
                }
            };

            timerRE = new Timer();
            timerRE.schedule(taskRE, 10 * 1000);
        }
    }
    /**
     * Counts online down by one. The log starts once the count is below 6, and reaching -1 sends a
     * toast and reconnects through releaseSocket().
     */
    private void countonline() {
        if (online < 6) {
          Log.i(TagClientSocket, "雲端重載倒數:" + online);
        }
        online--;
        if (online < 0) {
            Log.i(TagClientSocket, "雲端回應逾時，重新連線");
            pushmag("雲端回應逾時，重新連線", "systemtoast");
            releaseSocket();
        }
    }
    /**
     * Reads from the PREF_DATA preferences; a missing key and an empty value both give null rather
     * than an empty string.
     */
    private String restoreSetPrefs(String input_string) {

        String output_string = null;

        SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if (!settings.getString(input_string, "").equals("")) {
            output_string = settings.getString(input_string, "");
        }
        return output_string;
    }
    private void storePrefs(String input_tag, String input_string) {
        SharedPreferences settings = mContext.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread.
        settings.edit().putString(input_tag, input_string).commit();
    }
    /**
     * Sends a broadcast whose action is name, with the text under the extra "msg". setContext()
     * must come before start(), because run() calls this on connect and on every failure, and a
     * null mContext throws there.
     */
    private void pushmag(String msg, String name) {
        Intent intent = new Intent();
        intent.setAction(name);
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }
}

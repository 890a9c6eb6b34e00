/*
 * Opens one RS-485 serial port, writes outgoing data to it and runs a background thread that hands
 * each received chunk to the registered callback. init must run before sendMsg can write or
 * anything is received: it opens the port at the configured baud rate and starts the reader.
 * deInit clears the running flag, closes both streams and drops the singleton, so a later
 * getInstance builds a fresh manager. The reader thread and the callers share the stream fields,
 * the callback and the running flag.
 */
package com.brirolor.board.rs485;

import android.serialport.SerialPort;
import android.util.Log;

import com.a64.a64board.MainFun;
import com.brirolor.board.callback.RS485Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RS485Manager {
    private Ur1ReadThread ur1ReadThread;
    private static SerialPort uart3mSerialPort;
    private static RS485Manager instance;

    /**
     * Starts with the same value as the A64 path, so both device types open the same port; only
     * A64 also initialises GPIO first.
     */
    private String urt_path = "/dev/ttyS2";
    public static final String urt_a64_path = "/dev/ttyS2";

    private MainFun a64MainFun;
    private InputStream inputStream;
    private OutputStream outputStream;
    private RS485Callback callback;
    /**
     * Read only in init, so a change made after the port is open takes effect at the next init.
     */
    public int baudrate = 9600;

    //是否关闭485标志 true为不关闭，false为关闭
    private volatile boolean isRunning = true;
    public enum DEVICE_TYPE {
        A64,
        RK3399
    }


    private RS485Manager() {

    }

    public RS485Callback getCallback() {
        return callback;
    }

    public void setCallback(RS485Callback callback) {
        this.callback = callback;
    }

    /**
     * After deInit nulls the instance, the next call creates a new manager whose running flag
     * starts true again.
     */
    public static RS485Manager getInstance() {
        if (instance == null) {
            synchronized (RS485Manager.class) {
                if (instance == null) {
                    instance = new RS485Manager();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * If the port cannot be opened, the exception is only printed, the streams stay null, sendMsg
     * writes nothing and no reader starts.
     */
    public void init(DEVICE_TYPE deviceType) {
        try {
            if (deviceType == DEVICE_TYPE.A64) {
                urt_path = urt_a64_path;
                a64MainFun = new MainFun();
                a64MainFun.GpioInit(0);
            }
            Log.i("485", "init 485:" + deviceType.name());
            uart3mSerialPort = new SerialPort(new File(urt_path), getBaudRate());
            inputStream = uart3mSerialPort.getInputStream();
            outputStream = uart3mSerialPort.getOutputStream();
            ur1ReadThread = new Ur1ReadThread();
            ur1ReadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBaudRate() {
        return baudrate;
    }

    public void setBaudRate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void sendMsg(byte[] sendData) {
        try {
            Log.i("485", "发送数据");

            if (outputStream != null) {
                outputStream.write(sendData);
                outputStream.flush();
                // Each successful write blocks the caller a further 10 ms, so back-to-back sends
                // are at least that far apart.
                Thread.sleep(10, 0);
            }
        } catch (Exception e) {
            Log.i("485", "Exception 485未打开成功 " + e.getMessage());
        }
    }

    public void deInit() {
        Log.i("485", "close 485");
        // Cleared first, so the reader leaves its loop the next time it checks the flag.
        isRunning = false;

        if (ur1ReadThread != null) {
            ur1ReadThread.interrupt();
            ur1ReadThread = null;
        }
        try {

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (uart3mSerialPort != null) {
                uart3mSerialPort = null;
            }
            setCallback(null);
            // The static port reference is already null at this point, and the next getInstance
            // starts from a new object.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 485接收数据的线程
    class Ur1ReadThread extends Thread {
        @Override
        public void run() {
            byte[] bufResult;
            while (isRunning) {
                try {
                    byte[] buffer = new byte[1024];
                    // Read through a local copy: deInit may null the field on another thread.
                    InputStream in = inputStream;
                    if (in == null) {
                        return;
                    }
                    // One read may return part of a message or several messages; each chunk goes
                    // to the callback as it arrived, with no framing.
                    int size = in.read(buffer);
                    if (size < 0) {
                        // End of stream: nothing more comes, so the thread ends as on a read error.
                        break;
                    }
                    bufResult = new byte[size];
                    // Checked again after the read, so data that arrives after deInit is not
                    // delivered.
                    if (isRunning) {
                        System.arraycopy(buffer, 0, bufResult, 0, size);
                        if (size > 0) {
                            // The text form is used only for the log; the callback receives the
                            // raw bytes.
                            String receiveData = new String(bufResult);
                            Log.i("485", "receive data：" + receiveData);
                            RS485Callback cb = callback;
                            if (cb != null) {
                                cb.onMessage(bufResult);
                            }
                        }
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("Activity485Test", "接收数据出错了" + e.getMessage());
                    break;
                }
            }
        }
    }
}

package com.brirolor.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.Siren;
import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.callback.OnDoorBellCallBack;
import com.brirolor.board.callback.OnLine8StatusCallBack;
import com.brirolor.board.callback.OnTamperAlarmCallBack;
import com.brirolor.board.client.BoardClient;
import com.brirolor.board.client.IBoardClient;
import com.brirolor.board.rs485.RS485Manager;
import com.brirolor.board.service.BoardService;
import com.brirolor.board.temperalarm.TemperAlarmDeal;
import com.obmeNex.Panel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The board SDK on the A64 board (Robolectric's default Build.DISPLAY), through BoardClient,
 * RS485Manager and Siren as callers use them; the board is the a64board stand-in in $BOARD_DIR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoardClientTest.RealSleep.class)
public class BoardClientTest {

    /** SystemClock.sleep as on a device: the blinking LEDs' 800 ms pass in real time. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static final int[] TYPES = {LedLightType.POWER, LedLightType.DISTURB, LedLightType.SECURITY,
            LedLightType.MESSAGE, LedLightType.ALARM};

    private final IBoardClient client = BoardClient.getInstance();
    private Process peer;

    @Before
    public void setUp() throws Exception {
        Panel.board();
    }

    @After
    public void tearDown() {
        client.stopLoop();
        if (peer != null) {
            peer.destroy();
        }
    }

    /** Waits up to 3 s for n commands, then a little longer for strays; returns them sorted and clears the log. */
    static List<String> commands(int n) throws Exception {
        for (int i = 0; i < 150 && Panel.commands().size() < n; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        List<String> got = new ArrayList<>(Panel.commands());
        new File(Panel.BOARD, "commands").delete();
        Collections.sort(got);
        return got;
    }

    static List<String> sorted(String... lines) {
        List<String> l = new ArrayList<>(Arrays.asList(lines));
        Collections.sort(l);
        return l;
    }

    static String state(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Panel.BOARD, name).toPath())).trim();
    }

    /** The board's callbacks as "trigger 3", "recover 3", "fault 3", "bell on/off", "tamper on/off". */
    static BlockingQueue<String> listen(IBoardClient client) {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        client.setOnLine8StatusCallBack(new OnLine8StatusCallBack() {
            public void onTriggerLines(int line) {
                events.add("trigger " + line);
            }

            public void onRecover(int line) {
                events.add("recover " + line);
            }

            public void onFault(int line) {
                events.add("fault " + line);
            }
        });
        client.setOnDoorBellCallBack(new OnDoorBellCallBack() {
            public void onTrigger() {
                events.add("bell on");
            }

            public void onRecover() {
                events.add("bell off");
            }

            public void onStatus(int status) {
            }
        });
        client.setOnTamperAlarmCallBack(new OnTamperAlarmCallBack() {
            public void onTrigger() {
                events.add("tamper on");
            }

            public void onRecover() {
                events.add("tamper off");
            }
        });
        return events;
    }

    /** Line n's status in getLine8Status(), once it settles (the callback comes just before it is stored). */
    static int status(IBoardClient client, int line) throws InterruptedException {
        Thread.sleep(50);
        Integer now = client.getLine8Status().get((byte) line);
        return now == null ? -1 : now;
    }

    static String next(BlockingQueue<String> events) throws InterruptedException {
        return events.poll(3, TimeUnit.SECONDS);
    }

    @Test
    public void initLightsPowerAndDeInitReleasesTheBoard() throws Exception {
        client.init();
        assertEquals("1", state("init"));
        // security and alarm share the alarm output on the A64
        assertEquals(sorted("GpioControl ledalarm 0", "GpioControl ledalarm 0", "GpioControl ledpower 1"), commands(3));
        client.deInit();
        assertEquals("0", state("init"));
    }

    @Test
    public void loopReportsLinesDoorbellAndTamper() throws Exception {
        BlockingQueue<String> events = listen(client);
        client.startLoop();
        // a bounce shorter than the trigger time is no trigger
        Panel.input("line5", '0');
        Thread.sleep(100);
        Panel.input("line5", '1');
        Panel.input("line3", '0');
        Panel.input("line8", '0');
        assertEquals(sorted("trigger 3", "trigger 8"), sorted(next(events), next(events)));
        assertEquals(1, status(client, 3));
        Panel.input("line3", '1');
        assertEquals("recover 3", next(events));
        assertEquals(0, status(client, 3));
        assertEquals(1, status(client, 8));
        Panel.input("line8", '1');
        assertEquals("recover 8", next(events));

        Panel.input("doorbell", '0');
        assertEquals("bell on", next(events));
        Panel.input("doorbell", '1');
        assertEquals("bell off", next(events));
        Panel.input("tamper", '0');
        assertEquals("tamper on", next(events));
        Panel.input("tamper", '1');
        assertEquals("tamper off", next(events));

        client.stopLoop();
        Panel.input("doorbell", '0');
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void loopStoppedAndStartedAtOnceKeepsOnePoller() throws Exception {
        client.startLoop();
        Thread first = ReflectionHelpers.getField(BoardService.getInstance(), "openStatusThread");
        client.stopLoop();
        // started again before the first poller saw the flag cleared: that poller still ends
        client.startLoop();
        first.join(1000);
        assertFalse(first.isAlive());
    }

    @Test
    public void tamperDataCutShortIsNoReading() {
        // the status character would lie past the end: no reading, and no crash
        new TemperAlarmDeal().checkTemperAlarm("tamper    0");
    }

    @Test
    public void ledsSwitchAndBlinkTheirOutputs() throws Exception {
        // types outside LedLightType do nothing
        client.controlLed(0, true);
        client.controlLedBlink(6);
        client.controlLed(LedLightType.POWER, true);
        assertEquals(sorted("GpioControl ledpower 1"), commands(1));
        client.controlLed(LedLightType.DISTURB, true);
        client.controlLed(LedLightType.SECURITY, false);
        assertEquals(sorted("GpioControl ledalarm 0", "GpioControl ledndisturb 1"), commands(2));
        client.controlLed(LedLightType.ALARM, true);
        client.controlLed(LedLightType.MESSAGE, true);
        assertEquals(sorted("GpioControl ledalarm 1", "GpioControl ledpower 1"), commands(2));
        // the message light is the power output: switching it off would darken the power light
        client.controlLed(LedLightType.MESSAGE, false);
        assertEquals(sorted(), commands(0));

        // each blink starts off, then on after 800 ms
        for (int t : TYPES) {
            client.controlLedBlink(t);
        }
        assertEquals(sorted("GpioControl ledalarm 0", "GpioControl ledalarm 0", "GpioControl ledalarm 1",
                "GpioControl ledalarm 1", "GpioControl ledndisturb 0", "GpioControl ledndisturb 1",
                "GpioControl ledpower 0", "GpioControl ledpower 0", "GpioControl ledpower 1",
                "GpioControl ledpower 1"), commands(10));
        for (int t : TYPES) {
            client.controlLed(t, true);
        }
        // the message blink ends within 800 ms by switching its light on
        assertEquals(sorted("GpioControl ledalarm 1", "GpioControl ledalarm 1", "GpioControl ledndisturb 1",
                "GpioControl ledpower 1", "GpioControl ledpower 1", "GpioControl ledpower 1"), commands(6));
    }

    @Test
    public void zigbeePowerWatchdogAndSiren() throws Exception {
        client.controlZigbeePower(true);
        assertEquals(sorted("GpioControl zigbeepower 1"), commands(1));
        client.controlZigbeePower(false);
        assertEquals(sorted("GpioControl zigbeepower 0"), commands(1));

        new File(Panel.BOARD, "watchdog").delete();
        assertEquals(0, client.watchDogFeed());
        assertEquals(0, client.watchDogFeed());
        assertEquals("2", state("watchdog"));

        Siren siren = new Siren();
        siren.init();
        siren.setSirenStatus(true);
        siren.setSirenStatus(false);
        assertEquals(Arrays.asList("GpioControl sirenctrl 1", "GpioControl sirenctrl 0"), Panel.commands());
    }

    @Test
    public void serviceSwitchesTheSiren() throws Exception {
        BoardService.getInstance().controlSiren(true);
        BoardService.getInstance().controlSiren(false);
        assertEquals(sorted("GpioControl sirenctrl 0", "GpioControl sirenctrl 1"), commands(2));
    }

    @Test
    public void devIdIsWrittenAndReadBackAsHex() throws Exception {
        new File(Panel.BOARD, "imei").delete();
        // nothing stored: three failed reads give null
        assertNull(client.readDevIdFromSM());
        assertTrue(client.writeDevIdToSM("0123456789ABCD"));
        assertEquals("0123456789ABCD", client.readDevIdFromSM());
        assertTrue(client.writeDevIdToSM("fedcba98765432"));
        assertEquals("FEDCBA98765432", client.readDevIdFromSM());
        // not hex, or an odd length: false, the stored id stays
        assertFalse(client.writeDevIdToSM("0123456789ABCG"));
        assertFalse(client.writeDevIdToSM("0123456789ABC"));
        assertEquals("FEDCBA98765432", client.readDevIdFromSM());
    }

    @Test
    public void rs485CarriesBytesBothWaysUntilDeInit() throws Exception {
        // A pseudo-terminal stands for the RS485 port /dev/ttyS2; its peer prints in hex what
        // arrives and writes the hex lines it is given.
        peer = new ProcessBuilder("python3", "-c", "import os,pty,sys,threading\n"
                + "m,s=pty.openpty()\nprint(os.ttyname(s),flush=True)\n"
                + "def out():\n while True: print(os.read(m,1024).hex(),flush=True)\n"
                + "threading.Thread(target=out,daemon=True).start()\n"
                + "for l in sys.stdin: os.write(m,bytes.fromhex(l.strip()))\n").start();
        BufferedReader fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        PrintWriter toPeer = new PrintWriter(peer.getOutputStream(), true);
        System.setProperty("serialport./dev/ttyS2", fromPeer.readLine());

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        RS485Manager rs485 = RS485Manager.getInstance();
        rs485.setCallback(msg -> received.add(new String(msg)));
        new File(Panel.BOARD, "init").delete();
        rs485.init(RS485Manager.DEVICE_TYPE.A64);
        assertEquals("1", state("init"));

        rs485.sendMsg("#b001FF01$".getBytes());
        assertEquals("23623030314646303124", fromPeer.readLine());
        rs485.sendMsg(new byte[]{0x00, (byte) 0xFF});
        assertEquals("00ff", fromPeer.readLine());
        toPeer.println("23723030303124");
        assertEquals("#r0001$", received.poll(3, TimeUnit.SECONDS));
        toPeer.println("6f6b");
        assertEquals("ok", received.poll(3, TimeUnit.SECONDS));

        rs485.deInit();
        toPeer.println("6c617465");
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        assertNotSame(rs485, RS485Manager.getInstance());
    }

    @Test
    public void rs485ReaderEndsQuietlyAtEndOfStream() throws Exception {
        peer = new ProcessBuilder("python3", "-c", "import os,pty,sys\nm,s=pty.openpty()\n"
                + "print(os.ttyname(s),flush=True)\n"
                + "for l in sys.stdin: os.write(m,bytes.fromhex(l.strip()))\n").start();
        String pts = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
        System.setProperty("serialport./dev/ttyS2", pts);
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            RS485Manager rs485 = RS485Manager.getInstance();
            rs485.init(RS485Manager.DEVICE_TYPE.A64);
            Thread reader = ReflectionHelpers.getField(rs485, "ur1ReadThread");
            // a line that waits for no byte: a read that finds none is the end of the stream
            assertEquals(0, new ProcessBuilder("stty", "-F", pts, "min", "0").start().waitFor());
            new PrintWriter(peer.getOutputStream(), true).println("6f6b");
            reader.join(3000);
            assertFalse(reader.isAlive());
            rs485.deInit();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}

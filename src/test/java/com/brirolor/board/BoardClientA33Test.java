package com.brirolor.board;

import static com.brirolor.board.BoardClientTest.commands;
import static com.brirolor.board.BoardClientTest.listen;
import static com.brirolor.board.BoardClientTest.next;
import static com.brirolor.board.BoardClientTest.sorted;
import static com.brirolor.board.BoardClientTest.state;
import static com.brirolor.board.BoardClientTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.client.BoardClient;
import com.brirolor.board.client.IBoardClient;
import com.obmeNex.Panel;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The board SDK on an old A33 board (a "-Z1" machine, which drives all five LEDs), through
 * BoardClient; the board is the a33board stand-in. The board manager resets the LEDs when it is
 * first used, so init, a caller's first call, runs first (tests in name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardClientA33Test {

    private final IBoardClient client = BoardClient.getInstance();

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "A33-Z1");
        Panel.board();
    }

    @After
    public void tearDown() {
        client.stopLoop();
    }

    @Test
    public void a_initResetsTheLightsAndStartsTheLines() throws Exception {
        client.init();
        assertEquals("1", state("init"));
        // alarm 3, security 2, disturb 1, message 0 off; power 12 on
        assertEquals(sorted("LedControl 0 0", "LedControl 1 0", "LedControl 12 1", "LedControl 2 0",
                "LedControl 3 0"), commands(5));
        // the old A33 has nothing to release
        client.deInit();
        assertEquals("1", state("init"));
    }

    @Test
    public void ledsSwitchTheirOwnOutputsAndThereIsNoZigbee() throws Exception {
        for (int t : BoardClientTest.TYPES) {
            client.controlLed(t, true);
        }
        assertEquals(sorted("LedControl 0 1", "LedControl 1 1", "LedControl 12 1", "LedControl 2 1",
                "LedControl 3 1"), commands(5));
        client.controlLed(LedLightType.MESSAGE, false);
        client.controlLed(LedLightType.ALARM, false);
        assertEquals(sorted("LedControl 0 0", "LedControl 3 0"), commands(2));
        client.controlZigbeePower(true);
        assertEquals(sorted(), commands(0));
    }

    @Test
    public void loopReportsLinesAndDoorbellButNoTamper() throws Exception {
        BlockingQueue<String> events = listen(client);
        client.startLoop();
        Panel.input("tamper", '0');
        Panel.input("line2", '0');
        assertEquals("trigger 2", next(events));
        assertEquals(1, status(client, 2));
        Panel.input("line2", '1');
        assertEquals("recover 2", next(events));
        assertEquals(0, status(client, 2));
        Panel.input("line7", '0');
        assertEquals("trigger 7", next(events));
        Panel.input("line7", '1');
        assertEquals("recover 7", next(events));
        Panel.input("doorbell", '0');
        assertEquals("bell on", next(events));
        Panel.input("doorbell", '1');
        assertEquals("bell off", next(events));
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void watchdogAndDevId() throws Exception {
        new File(Panel.BOARD, "watchdog").delete();
        assertEquals(0, client.watchDogFeed());
        assertEquals("1", state("watchdog"));
        assertTrue(client.writeDevIdToSM("0123456789ABCD"));
        assertEquals("0123456789ABCD", client.readDevIdFromSM());
    }
}

package com.brirolor.board;

import static com.brirolor.board.BoardClientTest.commands;
import static com.brirolor.board.BoardClientTest.listen;
import static com.brirolor.board.BoardClientTest.next;
import static com.brirolor.board.BoardClientTest.sorted;
import static com.brirolor.board.BoardClientTest.state;
import static com.brirolor.board.BoardClientTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.brirolor.board.bean.LedLightType;
import com.brirolor.board.client.BoardClient;
import com.brirolor.board.client.IBoardClient;
import com.obmeNex.Panel;

import java.io.File;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The board SDK on an RK3399 machine through BoardClient; the board is the g3288board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardClientRK3399Test {

    private final IBoardClient client = BoardClient.getInstance();

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "rk3399");
        Panel.board();
    }

    @After
    public void tearDown() {
        client.stopLoop();
    }

    @Test
    public void initAndDeInitTheBoardWhoseLedsAreNotDriven() throws Exception {
        client.init();
        assertEquals("1", state("init"));
        client.controlLed(LedLightType.POWER, true);
        client.controlLed(LedLightType.ALARM, false);
        assertEquals(sorted(), commands(0));
        client.deInit();
        assertEquals("0", state("init"));
    }

    @Test
    public void zigbeePowerWatchdogAndDevId() throws Exception {
        client.controlZigbeePower(true);
        assertEquals(sorted("GpioControl zbpower 1"), commands(1));
        client.controlZigbeePower(false);
        assertEquals(sorted("GpioControl zbpower 0"), commands(1));
        new File(Panel.BOARD, "watchdog").delete();
        assertEquals(0, client.watchDogFeed());
        assertEquals("1", state("watchdog"));
        assertTrue(client.writeDevIdToSM("0123456789ABCD"));
        assertEquals("0123456789ABCD", client.readDevIdFromSM());
    }

    @Test
    public void loopReadsTheLowercaseAreaLabels() throws Exception {
        BlockingQueue<String> events = listen(client);
        client.startLoop();
        Panel.input("line4", '0');
        assertEquals("trigger 4", next(events));
        assertEquals(1, status(client, 4));
        Panel.input("line4", '1');
        assertEquals("recover 4", next(events));
        Panel.input("doorbell", '0');
        assertEquals("bell on", next(events));
        Panel.input("doorbell", '1');
        assertEquals("bell off", next(events));
        Panel.input("tamper", '0');
        assertEquals("tamper on", next(events));
        Panel.input("tamper", '1');
        assertEquals("tamper off", next(events));
    }
}

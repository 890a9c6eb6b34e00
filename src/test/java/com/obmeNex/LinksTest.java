package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import com.brirolor.board.rs485.RS485Manager;
import com.obmeNex.tool.SleepActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The background links that the launcher starts, each against servers on 127.0.0.1.
 * One backend for the whole class: Config.DATA_URL keeps the web_url of the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final String WARN_PATH = "/index/backend/android.php";
    private static Panel.Backend backend;

    private final List<ActivityController<LinphoneMiniActivity>> started = new ArrayList<>();
    private ServerSocket cloud;
    private Process serialPeer;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = new Panel.Backend();
        }
        backend.requests.clear();
        backend.replies.clear();
        Panel.account(backend.url());
        // As in a fresh program
        LinphoneMiniActivity.warning = false;
        WarnTask.warn = null;
        BlackActivity.black_cks = false;
    }

    @After
    public void tearDown() throws Exception {
        // Every launcher stopped, so the lifecycle count starts at 0 in the next test
        for (ActivityController<LinphoneMiniActivity> c : started) {
            c.pause().stop().destroy();
        }
        if (cloud != null) {
            cloud.close();
        }
        if (serialPeer != null) {
            serialPeer.destroy();
        }
    }

    private LinphoneMiniActivity start() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        started.add(c);
        return c.get();
    }

    /** Starts the launcher and waits for its warning fetch to end. */
    private void fetch(String reply) throws Exception {
        backend.replies.put(WARN_PATH, reply);
        backend.requests.clear();
        start();
        assertEquals("POST " + WARN_PATH + " action=FETCH&key=", backend.await("POST " + WARN_PATH));
        Panel.run(1000);
    }

    private static List<String> broadcasts(String action) {
        List<String> msgs = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                msgs.add(i.getStringExtra("msg"));
            }
        }
        return msgs;
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static boolean waitToast(String text, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !ShadowToast.showedToast(text); t += 100) {
            Panel.run(100);
        }
        return ShadowToast.showedToast(text);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Test
    public void warnTaskSetsTheWarningFromTheBackend() throws Exception {
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"Front door open\"}]}");
        assertTrue(LinphoneMiniActivity.warning);
        assertEquals("Front door open", WarnTask.warn);

        // black_cks skips one cycle only
        BlackActivity.black_cks = true;
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"Back door open\"}]}");
        assertFalse(LinphoneMiniActivity.warning);
        assertFalse(BlackActivity.black_cks);
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"Back door open\"}]}");
        assertTrue(LinphoneMiniActivity.warning);

        fetch("{\"result\":[{\"back\":\"0\"}]}");
        assertFalse(LinphoneMiniActivity.warning);
        // A reply without result leaves the warning off
        fetch("{\"status\":\"none\"}");
        assertFalse(LinphoneMiniActivity.warning);
    }

    @Test
    public void warnTaskTakesAnEmptyResult() throws Exception {
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"Front door open\"}]}");
        fetch("{\"result\":[]}");
        assertFalse(LinphoneMiniActivity.warning);
    }

    @Test
    public void launcherSpeaksTheWarningOnceTheEngineIsReady() throws Exception {
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"Gas alarm\"}]}");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Panel.idle(100);
        assertEquals("Gas alarm", shadowOf(tts).getLastSpokenText());

        // An engine that fails stays silent
        fetch("{\"result\":[{\"back\":\"1\",\"content\":\"火警\"}]}");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        Panel.idle(100);
        assertNull(shadowOf(tts).getLastSpokenText());

        // No warning, nothing to say
        fetch("{\"result\":[{\"back\":\"0\"}]}");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Panel.idle(100);
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void pageCheckTellsWhetherTheBackendAnswers() throws Exception {
        start();
        assertNotNull(backend.await("HEAD / "));
        assertNotNull(backend.await("POST " + WARN_PATH)); // Config is loaded with this backend
        Panel.run(500);
        assertEquals("backend true", last("NN: Page--"));

        ShadowLog.clear();
        Panel.account("http://127.0.0.1:" + freePort());
        start();
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("NN: Page--").isEmpty(); i++) {
            Panel.run(100);
        }
        assertEquals("backend false", last("NN: Page--"));
    }

    @Test
    public void connectivityChangeRereadsThePage() throws Exception {
        start();
        assertEquals("PANEL", PhoneInfo.act);
        ConnectivityManager cm = (ConnectivityManager) Panel.app().getSystemService(Context.CONNECTIVITY_SERVICE);

        Panel.prefs().edit().putString("ACT", "SECURE").commit();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Panel.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Panel.idle(100);
        assertEquals("SECURE", PhoneInfo.act);
        assertEquals("Connected", last("NN: Network"));

        // Not connected reads it as well
        Panel.prefs().edit().putString("ACT", "MEDIA").commit();
        shadowOf(cm).setActiveNetworkInfo(null);
        Panel.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Panel.idle(100);
        assertEquals("MEDIA", PhoneInfo.act);
        assertEquals("Not Connected", last("NN: Network"));
    }

    @Test
    public void lifecycleReportsForegroundAndBackground() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        ActivityController<SleepActivity> sleep = Robolectric.buildActivity(SleepActivity.class);
        assertEquals(ActivityLifecycleHelper.STATE_FOREGROUND, ActivityLifecycleHelper.getInstance().getCurrentState());
        // Another screen over the launcher: the app stays in the foreground
        sleep.setup();
        c.pause().stop();
        Panel.idle(100);
        assertEquals(ActivityLifecycleHelper.STATE_FOREGROUND, ActivityLifecycleHelper.getInstance().getCurrentState());
        sleep.pause().stop();
        assertEquals(ActivityLifecycleHelper.STATE_BACKGROUND, ActivityLifecycleHelper.getInstance().getCurrentState());
        c.restart().resume();
        assertEquals(ActivityLifecycleHelper.STATE_FOREGROUND, ActivityLifecycleHelper.getInstance().getCurrentState());
        c.pause().stop().destroy();
        sleep.destroy();

        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Application")) {
            reports.add(l.msg);
        }
        assertEquals("[app 进入前台, app 退到后台, app 进入前台, app 退到后台]", reports.toString());
    }

    /** Where each thread that runs the cloud link's loop started. */
    private static List<String> cloudLoops() {
        List<String> starts = new ArrayList<>();
        for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : st) {
                if (e.getClassName().equals(ClientSocketThread.class.getName()) && e.getMethodName().equals("run")) {
                    starts.add(st[st.length - 1].getClassName());
                    break;
                }
            }
        }
        return starts;
    }

    @Test
    public void cloudLinkPollsBroadcastsAndReconnects() throws Exception {
        int port = freePort();
        Panel.prefs().edit().putString("SERVER_IP", "127.0.0.1").putString("SERVER_PORT", "" + port)
                .putString("READER_ID", "R7").commit();
        start();
        // Nothing listens yet: reported, and tried again 10 s later
        assertTrue(waitToast("雲端連線異常或被拒絕，請檢查", 5000));
        cloud = new ServerSocket();
        cloud.setReuseAddress(true);
        cloud.bind(new InetSocketAddress("127.0.0.1", port));
        cloud.setSoTimeout(15000);
        Socket s = cloud.accept();
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
        assertEquals("findcommand,R7", in.readLine());
        assertTrue(waitToast("雲端已連線", 2000));

        // Replies for another reader, empty ones and "empty" are dropped
        out.write("findcommand,X9,OPEN9\n\nfindcommand,R7,empty\nfindcommand,R7,OPEN1\n"
                + "updateremote,R7,lgt01,1\nfindcommand,R7\nfindcommand,R7,OPEN2\n");
        out.flush();
        Panel.run(1000);
        assertEquals("[OPEN1, OPEN2]", broadcasts("SocketCMD").toString());
        assertEquals("[updateremote,R7,lgt01,1]", broadcasts("UpdateRemoteCheck").toString());

        // The launcher hands the pages' relay changes on to the cloud
        Panel.app().sendBroadcast(new Intent("UpdateRemote").putExtra("msg", "UpdateRemote"));
        Panel.idle(100);
        String line;
        do {
            line = in.readLine();
        } while ("findcommand,R7".equals(line));
        assertEquals("UpdateRemote", line);

        // The server stops answering: after 11 heartbeats the link reconnects
        ShadowToast.reset();
        assertTrue(waitToast("雲端回應逾時，重新連線", 40000));
        cloud.setSoTimeout(5000);
        Socket again = cloud.accept();
        again.setSoTimeout(5000);
        assertEquals("findcommand,R7", new BufferedReader(new InputStreamReader(again.getInputStream())).readLine());
        // One loop reads, on a thread of its own, not inside the timer that reconnected
        assertEquals("[java.lang.Thread]", cloudLoops().toString());
        s.close();
        again.close();
    }

    @Test
    public void cloudLinkEndsOnClose() throws Exception {
        cloud = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ClientSocketThread link = new ClientSocketThread("127.0.0.1", "" + cloud.getLocalPort(), "R7", "");
        link.setContext(Panel.app());
        link.start();
        Socket s = cloud.accept();
        assertEquals("findcommand,R7", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        link.close();
        link.join(2000);
        // Neither left reading nor reporting a failure to reconnect from
        assertFalse(link.isAlive());
        assertEquals("[雲端已連線]", broadcasts("systemtoast").toString());
        s.close();
    }

    @Test
    public void boardServiceLeavesTheMainThreadFree() throws Exception {
        long t = System.currentTimeMillis();
        Robolectric.buildService(OurBoardService.class).create().startCommand(0, 1);
        assertTrue(System.currentTimeMillis() - t < 5000);
        // the board comes up on the service's own thread
        assertTrue(Panel.awaitBoard());
    }

    @Test
    public void boardServiceBringsUpBoardRs485AndSiren() throws Exception {
        // A pseudo-terminal stands for the RS485 port; its peer prints what arrives, in hex
        serialPeer = new ProcessBuilder("python3", "-c", "import os,pty,sys\n"
                + "m,s=pty.openpty()\nprint(os.ttyname(s),flush=True)\n"
                + "while True:\n d=os.read(m,1024)\n print(d.hex(),flush=True)\n").start();
        BufferedReader peer = new BufferedReader(new InputStreamReader(serialPeer.getInputStream()));
        System.setProperty("serialport./dev/ttyS2", peer.readLine());
        File init = new File(Panel.BOARD, "init");
        init.delete();
        // The init file's changes while the service runs (~16 s)
        final List<String> states = new ArrayList<>();
        Thread watch = new Thread(() -> {
            String last = "";
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    String now = init.exists() ? new String(Files.readAllBytes(init.toPath())) : "";
                    // An empty read is the board rewriting the file
                    if (!now.isEmpty() && !now.equals(last)) {
                        states.add(now);
                        last = now;
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    return;
                }
            }
        });
        watch.start();

        ActivityController<LinphoneMiniActivity> c = Panel.start(true);
        started.add(c);
        watch.interrupt();
        // init, deInit, init again (RS485 opens the A64 GPIO too)
        assertEquals("[1, 0, 1]", states.toString());
        // Each init sets the LEDs (alarm and security off, power on), in no fixed order
        List<String> commands = Panel.commands();
        Collections.sort(commands);
        assertEquals("[GpioControl ledalarm 0, GpioControl ledalarm 0, GpioControl ledalarm 0, GpioControl ledalarm 0, "
                + "GpioControl ledpower 1, GpioControl ledpower 1]", commands.toString());
        boolean ready = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            ready |= OurBoardService.ACTION_CUSTOM_BROADCAST.equals(i.getAction())
                    && "board_init".equals(i.getStringExtra("message"));
        }
        assertTrue(ready);

        RS485Manager.getInstance().sendMsg("#b0001FF01$".getBytes());
        for (int i = 0; i < 50 && !peer.ready(); i++) {
            Thread.sleep(100);
        }
        assertTrue(peer.ready());
        assertEquals("2362303030314646303124", peer.readLine());
    }
}

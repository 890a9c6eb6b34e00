package com.obmeNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sipCall.tpx910A.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for runs of the program under Robolectric: settings pointing at this machine,
 * a local web backend, the board's input files, media info for the raw sounds, the services that
 * the app starts, and the main looper.
 */
public final class Panel {

    /**
     * The local web backend: records each request, answers from {@link #replies} or "ok". As a
     * test's rule it also stores the complete account pointing at it, and stops after the test.
     */
    public static final class Backend extends ExternalResource {
        public final HttpServer server;
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        public final Map<String, String> replies = new ConcurrentHashMap<>();

        public Backend() {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + body.toString("UTF-8"));
                byte[] reply = replies.getOrDefault(path, "<html><body>ok</body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            server.start();
        }

        @Override
        protected void before() {
            account(url());
        }

        @Override
        protected void after() {
            stop();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        /** Waits up to 5 s for a request whose line contains the text. */
        public String await(String text) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                synchronized (requests) {
                    for (String r : requests) {
                        if (r.contains(text)) {
                            return r;
                        }
                    }
                }
                Thread.sleep(50);
            }
            return null;
        }

        public void stop() {
            server.stop(0);
        }
    }

    public static final File BOARD = new File(System.getenv("BOARD_DIR") == null ? "/tmp/board" : System.getenv("BOARD_DIR"));

    private Panel() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("PREF_DATA", 0);
    }

    /** A complete account on this machine: panel 1000, SIP domain 127.0.0.1, backend at url. */
    public static void account(String url) {
        prefs().edit().putString("USER", "1000").putString("DOMAIN", "127.0.0.1").putString("PWD", "1000")
                .putString("URL", url).putString("NUM", "1002").putString("RES", "r01").commit();
    }

    /** Each MediaPlayer that the app made since the sounds were set up. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    /** Media info for each raw sound, so MediaPlayer.create finds them. */
    public static void sounds() throws IllegalAccessException {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app().getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // The alarm loops: a 500 ms one would flood the looper over the minute that SOS lasts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.alarm), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /** The last player made for a raw sound, or null. */
    public static MediaPlayer player(int raw) {
        DataSource ds = DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + raw);
        MediaPlayer found = null;
        for (MediaPlayer p : players) {
            if (ds.equals(shadowOf(p).getDataSource())) {
                found = p;
            }
        }
        return found;
    }

    /** All board inputs closed (1), the command log emptied. */
    public static void board() throws Exception {
        BOARD.mkdirs();
        for (int i = 1; i <= 8; i++) {
            input("line" + i, '1');
        }
        input("doorbell", '1');
        input("tamper", '1');
        new File(BOARD, "commands").delete();
    }

    public static void input(String name, char value) throws Exception {
        Files.write(new File(BOARD, name).toPath(), new byte[]{(byte) value});
    }

    public static List<String> commands() throws Exception {
        File f = new File(BOARD, "commands");
        return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
    }

    /** Starts the launcher with the sounds and board inputs set; the services it starts are run. */
    public static ActivityController<LinphoneMiniActivity> start(boolean services) throws Exception {
        sounds();
        board();
        ActivityController<LinphoneMiniActivity> c = Robolectric.buildActivity(LinphoneMiniActivity.class).setup();
        if (services) {
            runServices();
        }
        idle(100);
        return c;
    }

    /** The host runs each service that the app asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            if (cls == OurBoardService.class) {
                awaitBoard();
            }
        }
    }

    /** Waits up to 30 s of real time, the looper's clock standing, for OurBoardService's board_init. */
    public static boolean awaitBoard() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Intent b : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if (OurBoardService.ACTION_CUSTOM_BROADCAST.equals(b.getAction())) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while real time passes, for work done on other threads. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            idle(50);
            Thread.sleep(50);
        }
    }

    /** Runs only this one of the services that the app started. */
    public static void runService(Class<? extends Service> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
    }

    public static void click(View v) {
        v.performClick();
        idle(100);
    }

    public static void dial(View main, String number) {
        int[] keys = {R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05, R.id.btn06,
                R.id.btn07, R.id.btn08, R.id.btn09};
        for (char ch : number.toCharArray()) {
            click(main.findViewById(keys[ch - '0']));
        }
    }

    /** The call / end button that the page adds to main_btn_area. */
    public static View callButton(View main) {
        return ((ViewGroup) main.findViewById(R.id.main_btn_area)).getChildAt(0);
    }

    public static View openMain(LinphoneMiniActivity a) {
        a.findViewById(R.id.btnMain).performClick();
        idle(100);
        return page(a).getView();
    }

    public static Fragment page(LinphoneMiniActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The texts that a view tree shows, in order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obmeNex.fragments.SecureFragment;
import com.obmeNex.tool.RelayService;
import com.sipCall.tpx910A.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** tool.RelayService: arm state over TCP 8080 and from the ExtInput alarm zones. */
@RunWith(RobolectricTestRunner.class)
public class RelayServiceTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    private static int image(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.setBtn)).getDrawable()).getCreatedFromResId();
    }

    /** The setBtn icon once it is want, or after 5 s what it is (the client's line is read on another thread). */
    private static int image(View page, int want) throws Exception {
        for (int i = 0; i < 100 && image(page) != want; i++) {
            Panel.run(50);
        }
        return image(page);
    }

    /** The service ends with each test and frees the port, so the next test's service listens. */
    @After
    public void endService() {
        if (RelayService.isReady()) {
            RelayService.getInstance().onDestroy();
        }
    }

    /** A zone input as the system broadcasts it. */
    private static void zone(int n, int state) throws Exception {
        Panel.app().sendBroadcast(new Intent("android.intent.action.ExtInput").putExtra("name", "ExtAlarm" + n).putExtra("state", state));
        Panel.idle(100);
    }

    @Test
    public void clientsAndKeySwitchSetTheArmStateAndAnOpenZoneRaisesTheAlarm() throws Exception {
        LinphoneMiniActivity a = Panel.start(true).get();
        a.findViewById(R.id.btnSecure).performClick();
        Panel.idle(100);
        View page = a.findViewById(R.id.frameContainer);

        try (Socket client = new Socket("127.0.0.1", 8080)) {
            client.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            Panel.run(300);
            out.write("STATUS\n".getBytes());
            assertTrue(in.readLine().matches("SET_OFF_\\d+"));
            out.write("SET_ON\n".getBytes());
            assertEquals(R.drawable.set_on_bg, image(page, R.drawable.set_on_bg));
            // The first zone to report says closed: zones not yet heard from count as closed
            zone(4, 1);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .noneMatch(i -> "SET_ERR".equals(i.getStringExtra("COMMAND"))));
            out.write("hello\n".getBytes());
            assertTrue(in.readLine().matches("SET_ON_\\d+"));
            out.write("SET_OFF\n".getBytes());
            assertEquals(R.drawable.set_off_bg, image(page, R.drawable.set_off_bg));
        }

        // The key switch on zone 8: released does nothing, turned toggles
        zone(8, 1);
        assertEquals(R.drawable.set_off_bg, image(page));
        zone(8, 0);
        assertEquals(R.drawable.set_on_bg, image(page));

        // Armed, on PANEL, a call ringing: an open zone ends the call and opens the page on the alarm
        a.sendBroadcast(new Intent("LIN").putExtra("COMMAND", "REV_SEC"));
        Panel.idle(100);
        FarSide.ring("1001");
        Panel.idle(100);
        zone(2, 0);
        Panel.run(2500);
        assertEquals(Call.State.Released, FarSide.lastCall().getState());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof SecureFragment);
        assertTrue(Panel.texts(a.findViewById(R.id.frameContainer)).contains("入侵警報！"));
    }

    @Test
    public void destroyedServiceEndsItsServerThread() throws Exception {
        ServiceController<RelayService> s = Robolectric.buildService(RelayService.class).create().startCommand(0, 1);
        Panel.run(300);
        new Socket("127.0.0.1", 8080).close(); // listening
        Thread server = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof RelayService.ServerSocketThread) {
                server = t;
            }
        }
        s.destroy();
        server.join(3000);
        assertFalse(server.isAlive());
    }
}

package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;

import com.sipCall.tpx910A.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The security page (ACT SECURE): arming against the board's lines, and SOS. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    private static View openPage(LinphoneMiniActivity a) {
        a.findViewById(R.id.btnSecure).performClick();
        Panel.idle(100);
        return a.findViewById(R.id.frameContainer);
    }

    @Test
    public void armsOnlyWithLinesOneToThreeTriggeredAndTellsRelayClients() throws Exception {
        LinphoneMiniActivity a = Panel.start(true).get();
        View page = openPage(a);
        try (Socket client = new Socket("127.0.0.1", 8080)) {
            client.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            Panel.run(300);

            // Lines 1-3 read 1 (the board's idle state): refused
            page.findViewById(R.id.setBtn).performClick();
            Panel.idle(100);
            assertTrue(Panel.texts(page).contains("防區未關閉，無法設定保全"));
            assertTrue(Panel.player(R.raw.set_err) != null);
            // The refusal told the client nothing: its first line is the answer to a status query
            out.write("STATUS\n".getBytes());
            assertTrue(in.readLine().matches("SET_OFF_\\d+"));

            // Lines 1-3 read 0 long enough for the board to report them triggered: armed
            Panel.input("line1", '0');
            Panel.input("line2", '0');
            Panel.input("line3", '0');
            Panel.run(1500);
            page.findViewById(R.id.setBtn).performClick();
            Panel.idle(100);
            assertTrue(Panel.texts(page).contains("已設定保全"));
            assertTrue(Panel.player(R.raw.set_on) != null);
            assertTrue(in.readLine().matches("SET_ON_\\d+"));

            page.findViewById(R.id.setBtn).performClick();
            Panel.idle(100);
            assertTrue(Panel.texts(page).contains("已解除保全"));
            assertTrue(Panel.player(R.raw.set_off) != null);
            assertTrue(in.readLine().matches("SET_OFF_\\d+"));
        }
    }

    private static final int[] KEYS = {R.id.sos0, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4,
            R.id.sos5, R.id.sos6, R.id.sos7, R.id.sos8, R.id.sos9};

    /** Types a PIN on the open keypad dialog and submits it. */
    private static void pin(String digits) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            d.findViewById(KEYS[c - '0']).performClick();
        }
        d.findViewById(R.id.sos_submit).performClick();
        Panel.idle(100);
    }

    private static String lastCommand() throws Exception {
        List<String> c = Panel.commands();
        return c.get(c.size() - 1);
    }

    @Test
    public void sosAlarmsPostsTheAlertAndIsReleasedOnlyWithThePin() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        View page = openPage(a);
        View sos = page.findViewById(R.id.sosBtn);

        sos.performClick();
        Panel.idle(100);
        String post = backend.await("mode=sendalert");
        assertTrue(post, post.startsWith("POST /api/api_tablet.php ") && post.contains("device_sn=1002")
                && post.contains("alertpoint=0"));
        MediaPlayer alarm = Panel.player(R.raw.alarm);
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        assertEquals("GpioControl sirenctrl 1", lastCommand());
        assertTrue(Panel.texts(page).contains("SOS求救中"));

        // Without a RELEASE pref the PIN is 1234; a wrong one leaves the alarm on
        sos.performClick();
        Panel.idle(100);
        pin("1111");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isPlaying());
        pin("1234");
        assertEquals("SOS解除", ShadowToast.getTextOfLatestToast());
        assertFalse(alarm.isPlaying());
        assertEquals("GpioControl sirenctrl 0", lastCommand());
        assertFalse(Panel.texts(page).contains("SOS求救中"));

        // With RELEASE set, 1234 no longer releases
        Panel.prefs().edit().putString("RELEASE", "2468").commit();
        sos.performClick();
        Panel.idle(100);
        alarm = Panel.player(R.raw.alarm);
        sos.performClick();
        Panel.idle(100);
        pin("1234");
        assertTrue(alarm.isPlaying());
        pin("2468");
        assertFalse(alarm.isPlaying());
        assertEquals("GpioControl sirenctrl 0", lastCommand());
    }
}

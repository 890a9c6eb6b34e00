package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolor.board.client.BoardClient;
import com.obmeNex.fragments.MainFrag;
import com.obmeNex.fragments.SecureFragment;
import com.sipCall.tpx910A.R;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.FarSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Run from the program's start: the intercom page, the call panel and YourService. */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    @After
    public void tearDown() {
        // The core and the SOS flag outlive the test: nothing is left for the next one
        LinphoneMiniManager.mLinphoneCore.terminateAllCalls();
        Panel.idle(100);
        LinphoneMiniManager.isSos = false;
    }

    @Test
    public void dialPadAddsDeletesAndSendsDtmf() throws Exception {
        View main = Panel.openMain(Panel.start(false).get());
        TextView dials = main.findViewById(R.id.dials);
        Panel.click(main.findViewById(R.id.num_del));
        assertEquals("", dials.getText().toString());
        press(main, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05, R.id.btn06, R.id.btn07,
                R.id.btn08, R.id.btn09, R.id.btn00, R.id.btnstar, R.id.btnhash);
        assertEquals("1234567890*#", dials.getText().toString());
        Panel.click(main.findViewById(R.id.num_del));
        Panel.click(main.findViewById(R.id.num_del));
        assertEquals("1234567890", dials.getText().toString());
        assertEquals("", FarSide.dtmfReceived());

        Panel.click(main.findViewById(R.id.managerBtn));
        FarSide.answer();
        Panel.idle(100);
        press(main, R.id.btn09, R.id.btnstar, R.id.btn00, R.id.btnhash, R.id.btn05);
        assertEquals("9*0#5", FarSide.dtmfReceived());
        assertEquals("12345678909*0#5", dials.getText().toString());
    }

    @Test
    public void videoCallRefusesEmptyAndOwnNumberAndEnds() throws Exception {
        View main = Panel.openMain(Panel.start(false).get());
        Panel.click(Panel.callButton(main));
        Panel.dial(main, "1000");
        Panel.click(Panel.callButton(main));
        assertNull(LinphoneMiniManager.mLinphoneCore.getCurrentCall());

        Panel.click(main.findViewById(R.id.num_del));
        Panel.dial(main, "2");
        Panel.click(Panel.callButton(main));
        Call call = FarSide.lastCall();
        assertEquals("sip:1002@127.0.0.1", call.getRemoteAddress().asStringUriOnly());
        assertTrue(Panel.texts(main).contains("Calling..."));
        Panel.click(Panel.callButton(main));
        assertEquals(Call.State.Released, call.getState());
        assertFalse(Panel.texts(main).contains("Calling..."));
    }

    @Test
    public void managerCallAndSpeedDials() throws Exception {
        View main = Panel.openMain(Panel.start(false).get());
        Panel.click(main.findViewById(R.id.managerBtn));
        assertEquals("sip:1002@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        Panel.click(Panel.callButton(main));

        Panel.click(main.findViewById(R.id.direct01Btn));
        assertEquals("未儲存號碼。", ShadowToast.getTextOfLatestToast());
        assertNull(LinphoneMiniManager.mLinphoneCore.getCurrentCall());
        Panel.dial(main, "1005");
        longClick(main.findViewById(R.id.direct01Btn));
        assertEquals("速撥01儲存成功", ShadowToast.getTextOfLatestToast());
        Panel.click(main.findViewById(R.id.num_del));
        Panel.dial(main, "6");
        longClick(main.findViewById(R.id.direct02Btn));
        assertEquals("1006", Panel.prefs().getString("DIRC2", ""));

        Panel.click(main.findViewById(R.id.direct01Btn));
        assertEquals("sip:1005@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        Panel.click(Panel.callButton(main));
        Panel.click(main.findViewById(R.id.direct02Btn));
        assertEquals("sip:1006@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
    }

    @Test
    public void doorOpensOnlyDuringCall() throws Exception {
        View main = Panel.openMain(Panel.start(false).get());
        Panel.click(main.findViewById(R.id.lockBtn));
        assertTrue(Panel.players.isEmpty());

        Panel.dial(main, "1001");
        Panel.click(Panel.callButton(main));
        FarSide.answer();
        Panel.idle(100);
        Panel.click(main.findViewById(R.id.lockBtn));
        Panel.click(main.findViewById(R.id.lockBtn));
        assertEquals("####", FarSide.dtmfReceived());
        assertEquals(sound(R.raw.door_open), shadowOf(Panel.players.get(0)).getDataSource());
        assertTrue(Panel.players.get(1).isPlaying());
    }

    @Test
    public void sosAlarmReleasedWithPin() throws Exception {
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        host.setSoTimeout(5000);
        Panel.prefs().edit().putString("CKS_PORT", String.valueOf(host.getLocalPort())).commit();
        LinphoneMiniActivity a = Panel.start(false).get();
        View main = Panel.openMain(a);
        Panel.click(main.findViewById(R.id.sosBtn));
        MediaPlayer alarm = LinphoneMiniActivity.sound_sos;
        assertEquals(sound(R.raw.alarm), shadowOf(alarm).getDataSource());
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        assertTrue(Panel.page(a) instanceof SecureFragment);

        // Back on the intercom page, SOS asks for the PIN: cancel, then a wrong one, then 1234.
        main = Panel.openMain(a);
        Panel.click(main.findViewById(R.id.sosBtn));
        Dialog pin = ShadowDialog.getLatestDialog();
        Panel.click(pin.findViewById(R.id.sos_cancel));
        assertFalse(pin.isShowing());
        Panel.click(main.findViewById(R.id.sosBtn));
        pin = ShadowDialog.getLatestDialog();
        press(pin, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos5, R.id.sos_del, R.id.sos5, R.id.sos_submit);
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) pin.findViewById(R.id.input_1)).getText().toString());
        press(pin, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4, R.id.sos_submit);
        assertEquals("SOS解除", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isShowing());
        try (Socket s = host.accept()) {
            assertEquals("#9004$", read(s.getInputStream()));
        }
        Panel.idle(100);
        assertFalse(alarm.isPlaying());
        assertFalse(LinphoneMiniManager.isSos);
        host.close();
    }

    @Test
    public void sosStopsByItselfAfterItsPageIsGone() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        Panel.click(Panel.openMain(a).findViewById(R.id.sosBtn));
        assertTrue(Panel.page(a) instanceof SecureFragment);
        Panel.idle(60000);
        assertFalse(LinphoneMiniManager.isSos);
        assertFalse(LinphoneMiniActivity.sound_sos.isPlaying());
    }

    @Test
    public void sosPinChanged() throws Exception {
        Panel.prefs().edit().putString("DIRC2", "1006").commit();
        View main = Panel.openMain(Panel.start(false).get());
        // A long press with digits dialled is no PIN change.
        Panel.dial(main, "5");
        longClick(main.findViewById(R.id.sosBtn));
        assertNull(ShadowDialog.getLatestDialog());
        Panel.click(main.findViewById(R.id.num_del));

        longClick(main.findViewById(R.id.sosBtn));
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals("SOS密碼設定", ((TextView) pin.findViewById(R.id.sos_name)).getText().toString());
        press(pin, R.id.sos5, R.id.sos6, R.id.sos7, R.id.sos8, R.id.sos_submit);
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        press(pin, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4, R.id.sos_submit);
        assertEquals("請輸入新密碼", ((TextView) pin.findViewById(R.id.sos_txt01)).getText().toString());
        // fewer than four digits are not taken
        press(pin, R.id.sos5, R.id.sos6, R.id.sos_submit);
        assertEquals("", Panel.prefs().getString("RELEASE", ""));
        press(pin, R.id.sos_del, R.id.sos_del, R.id.sos5, R.id.sos6, R.id.sos7, R.id.sos8, R.id.sos_submit);
        assertEquals("密碼修改完成。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("速撥02儲存成功"));
        assertEquals("5678", Panel.prefs().getString("RELEASE", ""));

        // The old PIN is now refused, the new one accepted.
        longClick(main.findViewById(R.id.sosBtn));
        pin = ShadowDialog.getLatestDialog();
        press(pin, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4, R.id.sos_submit);
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        press(pin, R.id.sos5, R.id.sos6, R.id.sos7, R.id.sos8, R.id.sos_submit);
        assertEquals("請輸入新密碼", ((TextView) pin.findViewById(R.id.sos_txt01)).getText().toString());
    }

    @Test
    public void stateDotOpensSettingsSwipeAndIdleReturnToPanel() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        View main = Panel.openMain(a);
        Panel.click(main.findViewById(R.id.state_dot));
        assertEquals(SetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(Panel.page(a));

        swipe(Panel.openMain(a), -400);
        assertNull(Panel.page(a));
        swipe(Panel.openMain(a), 400);
        assertNull(Panel.page(a));

        // During a call neither a swipe nor 30 s idle leave the page; after it, 30 s idle does.
        main = Panel.openMain(a);
        Panel.dial(main, "1001");
        Panel.click(Panel.callButton(main));
        swipe(main, -400);
        Panel.idle(30000);
        assertTrue(Panel.page(a) instanceof MainFrag);
        FarSide.hangUp();
        Panel.idle(29000);
        assertTrue(Panel.page(a) instanceof MainFrag);
        Panel.idle(1100);
        assertNull(Panel.page(a));
        assertEquals("PANEL", Panel.prefs().getString("ACT", ""));
    }

    @Test
    public void callPanelShowsCallerAndReportsCallEnd() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        FarSide.ring("sip:2001@gate.local");
        Panel.idle(100);
        Fragment panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertTrue(Panel.texts(panel.getView()).startsWith("來電號碼: 2001 | SIP / Freephone: 2001"));

        // The caller gives up: the panel reports REV_CALL and goes, the main page stays.
        FarSide.hangUp();
        Panel.idle(100);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "LIN".equals(i.getAction()) && "REV_CALL".equals(i.getStringExtra("COMMAND"))));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL"));
        assertTrue(Panel.page(a).isResumed());
    }

    @Test
    public void lineTriggerWakesScreenForFiveSeconds() throws Exception {
        Panel.start(false);
        Panel.runService(YourService.class);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        ShadowPowerManager power = shadowOf((PowerManager) Panel.app().getSystemService(Context.POWER_SERVICE));
        // The board loop, as OurBoardService starts it
        BoardClient.getInstance().init();
        BoardClient.getInstance().startLoop();
        try {
            // Screen on: a trigger on line 3 is reported but takes no lock.
            Panel.input("line3", '0');
            awaitChange(1);
            Thread.sleep(100);
            assertFalse(lock.isHeld());

            // Screen off: line 6 takes the lock, released 5 s later.
            power.setIsInteractive(false);
            Panel.input("line6", '0');
            awaitChange(2);
            // the board thread takes the lock and posts its release just after the broadcast
            Thread.sleep(100);
            assertTrue(lock.isHeld());
            Panel.idle(4900);
            assertTrue(lock.isHeld());
            Panel.idle(200);
            assertFalse(lock.isHeld());

            // Line 6 closes again: the recovery takes the lock, released 5 s later too.
            Panel.input("line6", '1');
            for (int i = 0; i < 60 && !lock.isHeld(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            assertTrue(lock.isHeld());
            Panel.idle(5100);
            assertFalse(lock.isHeld());
        } finally {
            BoardClient.getInstance().stopLoop();
        }
    }

    /** Waits up to 3 s for the n-th LIN CHANGE broadcast that YourService sends on a line event. */
    private static void awaitChange(long n) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            long changes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(it -> "CHANGE".equals(it.getStringExtra("COMMAND"))).count();
            if (changes >= n) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no line event");
    }

    private static String read(InputStream in) throws Exception {
        byte[] buf = new byte[64];
        int n = in.read(buf);
        return new String(buf, 0, n, StandardCharsets.UTF_8);
    }

    private static DataSource sound(int res) {
        return DataSource.toDataSource("android.resource://" + Panel.app().getPackageName() + "/" + res);
    }

    private static void swipe(View main, int dx) {
        View v = main.findViewById(R.id.mainPage);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        Panel.idle(100);
    }

    private static void longClick(View v) {
        v.performLongClick();
        Panel.idle(100);
    }

    private static void press(View root, int... ids) {
        for (int id : ids) {
            Panel.click(root.findViewById(id));
        }
    }

    private static void press(Dialog root, int... ids) {
        for (int id : ids) {
            Panel.click(root.findViewById(id));
        }
    }
}

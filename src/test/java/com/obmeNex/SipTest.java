package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obmeNex.fragments.MainFrag;
import com.obmeNex.tool.RelayService;
import com.obmeNex.tool.SleepActivity;
import com.sipCall.tpx910A.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Run from the program's start: registration, outgoing and incoming calls, intrusion. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    @After
    public void tearDown() {
        // The core outlives the test: no call is left for the next one
        LinphoneMiniManager.mLinphoneCore.terminateAllCalls();
        Panel.idle(100);
    }

    @Test
    public void registrationShownOnMainPage() throws Exception {
        // Complete account, MAIN opened from PANEL: the dot shows the state the core reached.
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        View main = Panel.openMain(c.get());
        assertEquals(R.drawable.green_dot, shadowOf(((ImageView) main.findViewById(R.id.state_dot)).getDrawable()).getCreatedFromResId());
        c.pause().stop().destroy();

        // A fresh start on MAIN without a password: the page is told of the registration as it fails.
        LinphoneMiniActivity.acnt = LinphoneMiniActivity.domain = LinphoneMiniActivity.password = null;
        Panel.prefs().edit().remove("PWD").putString("ACT", "MAIN").commit();
        c = Panel.start(false);
        main = Panel.page(c.get()).getView();
        assertEquals("未註冊", ((TextView) main.findViewById(R.id.regis_state)).getText().toString());
        assertEquals(R.drawable.red48, shadowOf(main.findViewById(R.id.state_dot).getBackground()).getCreatedFromResId());
    }

    @Test
    public void outgoingVideoCall() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        View main = Panel.openMain(a);

        // 1001 answers, its video page opens; it hangs up and the main page is back, speaker off.
        Panel.dial(main, "1001");
        Panel.click(Panel.callButton(main));
        assertEquals("sip:1001@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        assertTrue(Panel.texts(main).contains("撥出號碼: 1001 | SIP / Freephone: 1001 | Calling..."));
        assertTrue(FarSide.answer());
        Panel.idle(100);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID").isResumed());
        assertTrue(LinphoneMiniActivity.am.isSpeakerphoneOn());
        assertTrue(FarSide.hangUp());
        Panel.idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID"));
        assertTrue(Panel.page(a).isResumed());
        assertFalse(LinphoneMiniActivity.am.isSpeakerphoneOn());

        // The end button puts back the call button; 1003 answers and the panel hangs up on the video page.
        Panel.click(Panel.callButton(main));
        for (int i = 0; i < 4; i++) {
            Panel.click(main.findViewById(R.id.num_del));
        }
        Panel.dial(main, "1003");
        Panel.click(Panel.callButton(main));
        assertEquals("sip:1003@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        assertTrue(FarSide.answer());
        Panel.idle(100);
        Panel.click(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID").getView().findViewById(R.id.btnEnd));
        assertEquals(Call.State.Released, FarSide.lastCall().getState());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID"));
        assertNull(LinphoneMiniManager.mLinphoneCore.getCurrentCall());
    }

    @Test
    public void incomingCallFrom1001() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();

        // On PANEL: the call brings up the main page and its call panel with the caller.
        FarSide.ring("1001");
        Panel.idle(100);
        assertTrue(Panel.page(a) instanceof MainFrag);
        Fragment panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertEquals("來電號碼: 1001 | SIP / Freephone: 1001 | Calling... |", Panel.texts(panel.getView()));
        Panel.click(panel.getView().findViewById(R.id.fraglockBtn));
        assertEquals("##", FarSide.dtmfReceived());
        Panel.click(panel.getView().findViewById(R.id.btnAnswer));
        assertEquals(Call.State.StreamsRunning, FarSide.lastCall().getState());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID").isResumed());
        assertTrue(FarSide.hangUp());
        Panel.idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID"));

        // On MAIN: 1005 rings and is declined.
        FarSide.ring("1005");
        Panel.idle(100);
        panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertTrue(Panel.texts(panel.getView()).startsWith("來電號碼: 1005"));
        Panel.click(panel.getView().findViewById(R.id.btnDecline));
        assertEquals(Call.State.Released, FarSide.lastCall().getState());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL"));
        assertTrue(Panel.page(a).isResumed());

        // A caller without a user part is shown whole; the lock button once the call ended sends nothing.
        FarSide.ring("sip:127.0.0.1");
        Panel.idle(100);
        panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertTrue(Panel.texts(panel.getView()).startsWith("來電號碼: 127.0.0.1"));
        View lock = panel.getView().findViewById(R.id.fraglockBtn);
        assertTrue(FarSide.hangUp());
        Panel.idle(100);
        Panel.click(lock);
        assertEquals("", FarSide.dtmfReceived());
    }

    @Test
    public void callBehindTheSleepScreenComesToTheFront() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        LinphoneMiniActivity a = c.get();
        Panel.idle(30100);
        ActivityController<SleepActivity> s = Robolectric.buildActivity(SleepActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        s.windowFocusChanged(true);
        c.pause().stop();

        // The launcher asks to come to the front; the sleep screen loses focus and ends.
        FarSide.ring("6060");
        Panel.idle(100);
        Intent front = shadowOf(a).getNextStartedActivity();
        assertEquals(LinphoneMiniActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        s.windowFocusChanged(false);
        assertTrue(s.get().isFinishing());
        c.restart().resume();
        Panel.idle(100);
        Fragment panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertEquals("來電號碼: 6060 | SIP / Freephone: 6060 | Calling... |", Panel.texts(panel.getView()));
        Panel.click(panel.getView().findViewById(R.id.btnAnswer));
        assertEquals(Call.State.StreamsRunning, FarSide.lastCall().getState());
    }

    @Test
    public void intrusionAlarmEndsCalls() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        Panel.runService(RelayService.class);
        View main = Panel.openMain(a);
        Panel.dial(main, "1001");
        Panel.click(Panel.callButton(main));
        FarSide.answer();
        Panel.idle(100);

        // Disarmed, a line alarm leaves the call up; armed (line 8), line 3 ends it.
        extInput("ExtAlarm1", 0);
        assertEquals(Call.State.StreamsRunning, FarSide.lastCall().getState());
        extInput("ExtAlarm8", 0);
        extInput("ExtAlarm3", 0);
        assertEquals(Call.State.Released, FarSide.lastCall().getState());

        // A ringing call is ended too.
        FarSide.ring("1005");
        Panel.idle(100);
        assertEquals(Call.State.IncomingReceived, FarSide.lastCall().getState());
        extInput("ExtAlarm5", 0);
        assertEquals(Call.State.Released, FarSide.lastCall().getState());
        assertNull(LinphoneMiniManager.mLinphoneCore.getCurrentCall());
    }

    /** The board firmware's line broadcast that RelayService receives. */
    private static void extInput(String name, int state) {
        Panel.app().sendBroadcast(new Intent("android.intent.action.ExtInput").putExtra("name", name).putExtra("state", state));
        Panel.idle(100);
    }
}

package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obmeNex.fragments.MainFrag;
import com.obmeNex.tool.RelayService;
import com.sipCall.tpx910A.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 4's jobs, run from the program's start: registration, outgoing and incoming calls, intrusion. */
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
        View main = openMain(c.get());
        assertEquals(R.drawable.green_dot, shadowOf(((ImageView) main.findViewById(R.id.state_dot)).getDrawable()).getCreatedFromResId());
        c.pause().stop().destroy();

        // A fresh start on MAIN without a password: the page is told of the registration as it fails.
        LinphoneMiniActivity.acnt = LinphoneMiniActivity.domain = LinphoneMiniActivity.password = null;
        Panel.prefs().edit().remove("PWD").putString("ACT", "MAIN").commit();
        c = Panel.start(false);
        main = page(c.get()).getView();
        assertEquals("未註冊", ((TextView) main.findViewById(R.id.regis_state)).getText().toString());
        assertEquals(R.drawable.red48, shadowOf(main.findViewById(R.id.state_dot).getBackground()).getCreatedFromResId());
    }

    @Test
    public void outgoingVideoCall() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        View main = openMain(a);

        // 1001 answers, its video page opens; it hangs up and the main page is back, speaker off.
        dial(main, "1001");
        click(callButton(main));
        assertEquals("sip:1001@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        assertTrue(Panel.texts(main).contains("撥出號碼: 1001 | SIP / Freephone: 1001 | Calling..."));
        assertTrue(FarSide.answer());
        Panel.idle(100);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID").isResumed());
        assertTrue(LinphoneMiniActivity.am.isSpeakerphoneOn());
        assertTrue(FarSide.hangUp());
        Panel.idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID"));
        assertTrue(page(a).isResumed());
        assertFalse(LinphoneMiniActivity.am.isSpeakerphoneOn());

        // The end button puts back the call button; 1003 answers and the panel hangs up on the video page.
        click(callButton(main));
        for (int i = 0; i < 4; i++) {
            click(main.findViewById(R.id.num_del));
        }
        dial(main, "1003");
        click(callButton(main));
        assertEquals("sip:1003@127.0.0.1", FarSide.lastCall().getRemoteAddress().asStringUriOnly());
        assertTrue(FarSide.answer());
        Panel.idle(100);
        click(a.getSupportFragmentManager().findFragmentByTag("PANEL_VID").getView().findViewById(R.id.btnEnd));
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
        assertTrue(page(a) instanceof MainFrag);
        Fragment panel = a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL");
        assertEquals("來電號碼: 1001 | SIP / Freephone: 1001 | Calling... |", Panel.texts(panel.getView()));
        click(panel.getView().findViewById(R.id.fraglockBtn));
        assertEquals("##", FarSide.dtmfReceived());
        click(panel.getView().findViewById(R.id.btnAnswer));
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
        click(panel.getView().findViewById(R.id.btnDecline));
        assertEquals(Call.State.Released, FarSide.lastCall().getState());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PANEL_CALL"));
        assertTrue(page(a).isResumed());
    }

    @Test
    public void intrusionAlarmEndsCalls() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        runService(RelayService.class);
        View main = openMain(a);
        dial(main, "1001");
        click(callButton(main));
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

    /** Runs only this one of the services that the app started. */
    private static void runService(Class<? extends Service> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
    }

    private static void click(View v) {
        v.performClick();
        Panel.idle(100);
    }

    private static void dial(View main, String number) {
        int[] keys = {R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05, R.id.btn06,
                R.id.btn07, R.id.btn08, R.id.btn09};
        for (char ch : number.toCharArray()) {
            click(main.findViewById(keys[ch - '0']));
        }
    }

    /** The call / end button that the page adds to main_btn_area. */
    private static View callButton(View main) {
        return ((ViewGroup) main.findViewById(R.id.main_btn_area)).getChildAt(0);
    }

    private static View openMain(LinphoneMiniActivity a) {
        a.findViewById(R.id.btnMain).performClick();
        Panel.idle(100);
        return page(a).getView();
    }

    private static Fragment page(LinphoneMiniActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }
}

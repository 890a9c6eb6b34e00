package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obmeNex.fragments.MediaFragment;
import com.obmeNex.fragments.NotifyFragment;
import com.obmeNex.fragments.SecureFragment;
import com.sipCall.tpx910A.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.FarSide;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web pages run from the launcher against the local backend: media, notify, manage.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();
    private LinphoneMiniActivity launcher;
    private ActivityController<ManageActivity> manage;

    @Before
    public void setUp() throws Exception {
        // statics persist between the methods of this class
        LinphoneMiniManager.isSos = false;
        LinphoneMiniManager.isInvade = false;
        LinphoneMiniActivity.isSec = false;
        LinphoneMiniActivity.sound_sos = null;
    }

    private Fragment page() {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The fragment with this tag if it is shown (findFragmentByTag also finds those on the back stack). */
    private Fragment tagged(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    private String act() {
        return Panel.prefs().getString("ACT", null);
    }

    private static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 100, 0));
        Panel.idle(100);
    }

    /** Types the digits ('<' deletes one) on the PIN dialog's keypad and submits. */
    private static void pin(Dialog d, String digits) {
        int[] keys = {R.id.sos0, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4, R.id.sos5, R.id.sos6,
                R.id.sos7, R.id.sos8, R.id.sos9};
        for (char c : digits.toCharArray()) {
            d.findViewById(c == '<' ? R.id.sos_del : keys[c - '0']).performClick();
        }
        d.findViewById(R.id.sos_submit).performClick();
        Panel.idle(100);
    }

    private static int receivers(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    private static class Auth extends HttpAuthHandler {
        String answer;

        @Override
        public void proceed(String username, String password) {
            answer = username + "/" + password;
        }
    }

    @Test
    public void mediaPageLoadsVideoAnswersAuthAndLeaves() throws Exception {
        Panel.prefs().edit().putString("SET_VID_IP", backend.url() + "/cam1").putString("SET_VID_ID", "vid1")
                .putString("SET_VID_PWD", "pw1").putString("CAM", "cam01&SN7,cam02&SN8").commit();
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        launcher = c.get();
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        assertTrue(page() instanceof MediaFragment);
        assertEquals("MEDIA", act());
        // paused and resumed, the page loads its video again
        c.pause().resume();
        Panel.idle(100);

        WebView web = page().getView().findViewById(R.id.vidWeb);
        assertEquals(backend.url() + "/webVid.php", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, backend.url() + "/webVid.php");
        assertEquals("javascript:sendVidSource('" + backend.url() + "/api/api_tablet.php?webcam_sn=SN7')",
                shadowOf(web).getLastLoadedUrl());

        Auth auth = new Auth();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, auth, "127.0.0.1", "cam");
        assertEquals("vid1/pw1", auth.answer);
        assertEquals(backend.url() + "/cam1", shadowOf(web).getLastLoadedUrl());
        // with no video address in the settings the request is not answered
        Panel.prefs().edit().remove("SET_VID_IP").commit();
        Auth none = new Auth();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, none, "127.0.0.1", "cam");
        assertNull(none.answer);

        MediaFragment.WebAppInterface js = (MediaFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        assertEquals(backend.url() + "/cam1", js.callReady());
        js.swLeave();
        Panel.idle(100);
        assertNull(page());
        assertEquals("PANEL", act());

        // swipe and 30 s idle also return to PANEL
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        swipe(page().getView().findViewById(R.id.media_root));
        assertNull(page());
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(29000);
        assertTrue(page() instanceof MediaFragment);
        Panel.idle(1500);
        assertNull(page());
        assertEquals("PANEL", act());
    }

    @Test
    public void mediaPageOpensAndClosesCallPanels() throws Exception {
        launcher = Panel.start(false).get();
        // leave the page twice first: its earlier instances must not act on the later call
        for (int i = 0; i < 3; i++) {
            launcher.findViewById(R.id.btnMedia).performClick();
            Panel.idle(100);
            if (i < 2) {
                launcher.sendBroadcast(new Intent("LIN").putExtra("COMMAND", "REV_MEDIA"));
                Panel.idle(100);
            }
        }
        assertTrue(page() instanceof MediaFragment);
        assertEquals(1, receivers(MediaFragment.MEDIA_RECV));

        FarSide.ring("1001");
        Panel.idle(200);
        Fragment call = tagged(launcher, "PANEL_CALL");
        assertNotNull(call);
        assertTrue(Panel.texts(call.getView()).contains("來電號碼: 1001"));
        call.getView().findViewById(R.id.btnAnswer).performClick();
        Panel.idle(200);
        assertNotNull(tagged(launcher, "PANEL_VID"));
        assertNull(tagged(launcher, "PANEL_CALL"));

        FarSide.hangUp();
        Panel.idle(200);
        assertNull(tagged(launcher, "PANEL_VID"));
        assertNull(tagged(launcher, "PANEL_CALL"));
        assertTrue(page() instanceof MediaFragment);
        assertFalse(LinphoneMiniActivity.am.isSpeakerphoneOn());

        // a call that the far side ends while it rings
        FarSide.ring("1003");
        Panel.idle(200);
        assertTrue(Panel.texts(tagged(launcher, "PANEL_CALL").getView()).contains("1003"));
        FarSide.hangUp();
        Panel.idle(200);
        assertNull(tagged(launcher, "PANEL_CALL"));
        assertTrue(page() instanceof MediaFragment);

        // idle returns to PANEL once, with no stale page acting afterwards
        Panel.idle(31000);
        assertNull(page());
        assertEquals("PANEL", act());
    }

    @Test
    public void mediaSosAndPinRelease() throws Exception {
        Panel.prefs().edit().putString("RELEASE", "2580").commit();
        launcher = Panel.start(false).get();
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        View sos = page().getView().findViewById(R.id.sosBtn);
        // a new PIN of fewer than four digits is not taken
        sos.performLongClick();
        Panel.idle(100);
        pin(ShadowDialog.getLatestDialog(), "2580");
        pin(ShadowDialog.getLatestDialog(), "1");
        assertEquals("2580", Panel.prefs().getString("RELEASE", null));
        ShadowDialog.getLatestDialog().dismiss();
        sos.performClick();
        Panel.idle(100);
        assertTrue(LinphoneMiniManager.isSos);
        assertTrue(LinphoneMiniActivity.sound_sos.isPlaying());
        assertTrue(LinphoneMiniActivity.sound_sos.isLooping());
        assertTrue(page() instanceof SecureFragment);

        // back on the media page the SOS button asks for the PIN
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        page().getView().findViewById(R.id.sosBtn).performClick();
        Panel.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        pin(d, "1234");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertTrue(LinphoneMiniManager.isSos);
        assertTrue(LinphoneMiniActivity.sound_sos.isPlaying());
        pin(d, "2580");
        assertEquals("SOS解除", ShadowToast.getTextOfLatestToast());
        assertFalse(LinphoneMiniManager.isSos);
        assertFalse(LinphoneMiniActivity.sound_sos.isPlaying());
        assertFalse(d.isShowing());

        // raised again, and the page that raised it is gone: the alarm stops by itself after 60 s
        launcher.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        page().getView().findViewById(R.id.sosBtn).performClick();
        Panel.idle(100);
        assertTrue(page() instanceof SecureFragment);
        Panel.idle(60000);
        assertFalse(LinphoneMiniManager.isSos);
        assertFalse(LinphoneMiniActivity.sound_sos.isPlaying());
    }

    @Test
    public void notifyPageLoadsWithResIdAndAnswersItsBridge() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        launcher = c.get();
        launcher.findViewById(R.id.btnNotify).performClick();
        Panel.idle(100);
        assertTrue(page() instanceof NotifyFragment);
        c.pause().resume();
        assertEquals(1, receivers(NotifyFragment.NOTIFY_RECV));
        WebView web = page().getView().findViewById(R.id.webview);
        assertEquals(backend.url() + "/index/backend/panel.php#notify", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, backend.url() + "/index/backend/panel.php#notify");
        assertEquals("javascript:setResId(\"r01\")", shadowOf(web).getLastLoadedUrl());

        NotifyFragment.WebAppInterface js = (NotifyFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        js.showToast("社區公告");
        Panel.idle(100);
        assertEquals("社區公告", ShadowToast.getTextOfLatestToast());
        js.sosDialog();
        Panel.idle(100);
        assertNull(ShadowDialog.getLatestDialog());

        // during a call the page stays; afterwards backToPanel leaves
        FarSide.ring("1001");
        Panel.idle(200);
        assertNotNull(tagged(launcher, "PANEL_CALL"));
        js.backToPanel();
        Panel.idle(100);
        assertTrue(page() instanceof NotifyFragment);
        FarSide.hangUp();
        Panel.idle(200);
        assertNull(tagged(launcher, "PANEL_CALL"));
        js.backToPanel();
        Panel.idle(100);
        assertNull(page());
        assertEquals("PANEL", act());

        // the registration dot opens the settings
        launcher.findViewById(R.id.btnNotify).performClick();
        Panel.idle(100);
        page().getView().findViewById(R.id.stateDot).performClick();
        Panel.idle(100);
        assertEquals(SetActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertNull(page());
        assertEquals("SET", act());
    }

    @Test
    public void notifySosAlarmAndPinChange() throws Exception {
        launcher = Panel.start(false).get();
        launcher.findViewById(R.id.btnNotify).performClick();
        Panel.idle(100);
        WebView web = page().getView().findViewById(R.id.webview);
        NotifyFragment.WebAppInterface js = (NotifyFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");

        js.sosModifyDialog();
        Panel.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        pin(d, "4321");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        pin(d, "1234");
        assertEquals("密碼正確。", ShadowToast.getTextOfLatestToast());
        // a new PIN of fewer than four digits is not taken
        pin(d, "56");
        assertNull(Panel.prefs().getString("RELEASE", null));
        assertTrue(d.isShowing());
        pin(d, "<<5678");
        assertEquals("密碼修改完成。", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", Panel.prefs().getString("RELEASE", null));
        assertFalse(d.isShowing());

        js.sosAlarm();
        Panel.idle(100);
        assertTrue(LinphoneMiniManager.isSos);
        assertTrue(LinphoneMiniActivity.sound_sos.isPlaying());
        assertTrue(LinphoneMiniActivity.sound_sos.isLooping());
        assertEquals("SECURE", act());
        // no PIN change while SOS is on
        js.sosModifyDialog();
        Panel.idle(100);
        assertEquals(d, ShadowDialog.getLatestDialog());

        // the security page takes the alarm's place; it stops by itself after 60 s
        assertTrue(page() instanceof SecureFragment);
        Panel.idle(60000);
        assertFalse(LinphoneMiniManager.isSos);
        assertFalse(LinphoneMiniActivity.sound_sos.isPlaying());
    }

    /** The manage page in front, the launcher stopped behind it as Android does. */
    private ManageActivity openManage() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        launcher = c.get();
        launcher.findViewById(R.id.btnManage).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        c.pause();
        manage = Robolectric.buildActivity(ManageActivity.class, open).setup();
        ManageActivity m = manage.get();
        c.stop();
        Panel.idle(100);
        return m;
    }

    private static ManageActivity.WebAppInterface bridge(ManageActivity m) {
        return (ManageActivity.WebAppInterface) shadowOf((WebView) m.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    @Test
    public void managePageLoadsTakesCallsAndGoesBack() throws Exception {
        ManageActivity m = openManage();
        assertEquals("MANAGE", act());
        assertEquals(backend.url() + "/index/backend/panel.php#manage",
                shadowOf((WebView) m.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(R.drawable.green_dot, shadowOf(((ImageView) m.findViewById(R.id.stateDot)).getDrawable()).getCreatedFromResId());
        bridge(m).showToast("管理訊息");
        Panel.idle(100);
        assertEquals("管理訊息", ShadowToast.getTextOfLatestToast());
        // paused and resumed, it answers its commands once
        manage.pause().resume();
        assertEquals(1, receivers(ManageActivity.MANAGE_RECV));

        // its own call handling; back is refused during the call
        FarSide.ring("1001");
        Panel.idle(200);
        assertTrue(Panel.texts(tagged(m, "TAG").getView()).contains("來電號碼: 1001"));
        m.findViewById(R.id.backBtn).performClick();
        assertFalse(m.isFinishing());
        tagged(m, "TAG").getView().findViewById(R.id.btnAnswer).performClick();
        Panel.idle(200);
        assertNotNull(tagged(m, "TAG02"));
        FarSide.hangUp();
        Panel.idle(200);
        assertNull(tagged(m, "TAG02"));
        assertNull(tagged(m, "TAG"));
        assertEquals("MANAGE_CALL_END", ShadowToast.getTextOfLatestToast());
        FarSide.ring("5131");
        Panel.idle(200);
        tagged(m, "TAG").getView().findViewById(R.id.btnDecline).performClick();
        Panel.idle(200);
        assertNull(tagged(m, "TAG"));
        assertFalse(m.isFinishing());
        // the calls' overlays went with them
        assertNull(m.findViewById(R.id.frameContainer));

        // back returns to PANEL
        m.findViewById(R.id.backBtn).performClick();
        assertTrue(m.isFinishing());
        assertEquals("PANEL", act());
    }

    @Test
    public void managePageWithAFailingAccountRetriesAndAnswers() throws Exception {
        Panel.prefs().edit().remove("PWD").commit();
        LinphoneMiniActivity.password = null;
        // the core, made as the program makes it, so that a listener can watch it from the start
        new LinphoneMiniManager(Panel.app());
        // each attempt comes one iteration step after the last, never in the same instant
        CoreListenerStub paced = new CoreListenerStub() {
            long failed = -1;

            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
                if (state == RegistrationState.Failed) {
                    assertTrue(SystemClock.uptimeMillis() > failed);
                    failed = SystemClock.uptimeMillis();
                }
            }
        };
        LinphoneMiniManager.mLinphoneCore.addListener(paced);
        ManageActivity m = openManage();
        ImageView dot = (ImageView) m.findViewById(R.id.stateDot);
        assertEquals(R.drawable.red_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());

        // the next attempt with the stored password succeeds
        Panel.prefs().edit().putString("PWD", "1000").commit();
        LinphoneMiniActivity.restoreSetPrefs(m);
        Panel.idle(100);
        assertEquals(R.drawable.green_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        m.findViewById(R.id.backBtn).performClick();
        assertTrue(m.isFinishing());
        LinphoneMiniManager.mLinphoneCore.removeListener(paced);
    }

    @Test
    public void manageSettingsPinAndSos() throws Exception {
        ManageActivity m = openManage();
        m.findViewById(R.id.stateDot).performClick();
        Panel.idle(100);
        assertEquals(SetActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals("SET", act());

        // PIN change: a wrong PIN is refused
        bridge(m).sosModifyDialog();
        Panel.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        pin(d, "0000");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        pin(d, "1234");
        assertEquals("密碼正確。", ShadowToast.getTextOfLatestToast());
        pin(d, "246");
        assertNull(Panel.prefs().getString("RELEASE", null));
        pin(d, "<<<2468");
        assertEquals("2468", Panel.prefs().getString("RELEASE", null));

        // SOS from the page opens the security page over it; the JS back leaves it
        bridge(m).sosAlarm();
        Panel.idle(200);
        assertTrue(LinphoneMiniManager.isSos);
        assertTrue(LinphoneMiniActivity.sound_sos.isPlaying());
        assertTrue(tagged(m, "TAG") instanceof SecureFragment);
        assertEquals("SECURE", act());
        bridge(m).backToPanel();
        assertTrue(m.isFinishing());
        assertEquals("PANEL", act());
    }
}

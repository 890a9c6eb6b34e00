package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.obmeNex.tool.SleepActivity;
import com.sipCall.tpx910A.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings page writes what the program reads; the sleep screen that the idle launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();
    private Panel.Backend other;

    @Before
    public void setUp() throws Exception {
        other = new Panel.Backend();
    }

    @After
    public void tearDown() {
        other.stop();
    }

    private static void type(SetActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    private static String loaded(LinphoneMiniActivity a, int web) {
        return shadowOf((WebView) a.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
                .getView().findViewById(web)).getLastLoadedUrl();
    }

    @Test
    public void savedSettingsAreReadByWhatIsCreatedAfterwards() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        a.findViewById(R.id.btnSet).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        SetActivity s = Robolectric.buildActivity(SetActivity.class, open).setup().get();
        assertEquals("1000", ((EditText) s.findViewById(R.id.setUser)).getText().toString());
        assertEquals(backend.url(), ((EditText) s.findViewById(R.id.setUrl)).getText().toString());

        // an empty required field: nothing is stored
        type(s, R.id.setUrl, other.url());
        type(s, R.id.setPwd, "");
        s.findViewById(R.id.setSave).performClick();
        Panel.idle(100);
        assertFalse(s.isFinishing());
        assertEquals("請填寫帳號、網域、密碼與網址", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.url(), Panel.prefs().getString("URL", null));
        assertEquals("1000", Panel.prefs().getString("PWD", null));

        type(s, R.id.setUser, "2000");
        type(s, R.id.setDomain, "localhost");
        type(s, R.id.setPwd, "secret");
        type(s, R.id.setNum, "2002");
        type(s, R.id.setRes, "r07");
        type(s, R.id.setVidIp, other.url() + "/cam");
        type(s, R.id.setVidId, "vid2");
        type(s, R.id.setVidPwd, "pw2");
        type(s, R.id.setCam, "door&SN9,gate&SN10");
        type(s, R.id.setCksPort, "");
        s.findViewById(R.id.setSave).performClick();
        Panel.idle(100);
        assertTrue(s.isFinishing());
        assertEquals(other.url(), Panel.prefs().getString("URL", null));
        assertEquals("2000", Panel.prefs().getString("USER", null));
        assertEquals("vid2", Panel.prefs().getString("SET_VID_ID", null));
        assertEquals("door&SN9,gate&SN10", Panel.prefs().getString("CAM", null));

        // the running core registers the new account: the panel's own number is no call
        Panel.idle(100);
        assertEquals("sip:2000@localhost", LinphoneMiniActivity.proxyConfig.getIdentityAddress().asStringUriOnly());
        View main = Panel.openMain(a);
        Panel.dial(main, "2000");
        Panel.click(Panel.callButton(main));
        assertNull(LinphoneMiniManager.mLinphoneCore.getCurrentCall());

        // a page opened afterwards in the running launcher uses the new backend and resident id
        a.findViewById(R.id.btnNotify).performClick();
        Panel.idle(100);
        assertEquals(other.url() + "/index/backend/panel.php#notify", loaded(a, R.id.webview));
        WebView web = a.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, other.url());
        assertEquals("javascript:setResId(\"r07\")", shadowOf(web).getLastLoadedUrl());
        a.sendBroadcast(new Intent("LIN").putExtra("COMMAND", "REV_NOTIFY"));
        Panel.idle(100);

        // a new launcher: the SIP account, the defaults, the media page's video login and camera
        LinphoneMiniActivity b = Panel.start(false).get();
        assertEquals(other.url(), LinphoneMiniActivity.web_url);
        assertEquals("sip:2000@localhost", LinphoneMiniActivity.proxyConfig.getIdentityAddress().asStringUriOnly());
        assertEquals(9004, LinphoneMiniActivity.cks_port);
        assertEquals(other.url() + "/cam", LinphoneMiniActivity.vid_source);
        b.findViewById(R.id.btnMedia).performClick();
        Panel.idle(100);
        assertEquals(other.url() + "/webVid.php", loaded(b, R.id.vidWeb));
        web = b.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView().findViewById(R.id.vidWeb);
        final String[] answer = new String[1];
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username + "/" + password;
            }
        }, "127.0.0.1", "cam");
        assertEquals("vid2/pw2", answer[0]);
        shadowOf(web).getWebViewClient().onPageFinished(web, other.url() + "/webVid.php");
        assertEquals("javascript:sendVidSource('" + other.url() + "/api/api_tablet.php?webcam_sn=SN9')",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sleepScreenStaysUntilFocusIsLost() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        Panel.idle(30100);
        Intent sleep = shadowOf(a).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());

        // Android gives the shown window focus: the screen sleeps on
        ActivityController<SleepActivity> s = Robolectric.buildActivity(SleepActivity.class, sleep).setup();
        s.windowFocusChanged(true);
        assertFalse(s.get().isFinishing());
        assertEquals("SLEEP", Panel.prefs().getString("IS_SLEEP", null));

        // losing it (another window on top) ends the sleep screen
        s.windowFocusChanged(false);
        assertTrue(s.get().isFinishing());
        assertEquals(null, Panel.prefs().getString("IS_SLEEP", null));
    }
}

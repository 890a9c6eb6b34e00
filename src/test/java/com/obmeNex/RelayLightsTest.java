package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmeNex.fragments.SecureFragment;
import com.sipCall.tpx910A.R;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The security page's lights (RS485 relays on the serial stand-in) and what its web page sends. */
@RunWith(RobolectricTestRunner.class)
public class RelayLightsTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();
    private Process pty;

    @After
    public void tearDown() {
        if (pty != null) {
            pty.destroy();
        }
    }

    private static View openPage(LinphoneMiniActivity a) {
        a.findViewById(R.id.btnSecure).performClick();
        Panel.idle(100);
        return a.findViewById(R.id.frameContainer);
    }

    private static int image(View v) {
        return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The bytes written to the pseudo-terminal's other end up to a '$', or what came within ms. */
    private String frame(long ms) throws Exception {
        InputStream in = pty.getInputStream();
        StringBuilder sb = new StringBuilder();
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (in.available() > 0) {
                char c = (char) in.read();
                sb.append(c);
                if (c == '$') {
                    break;
                }
            } else {
                Thread.sleep(10);
            }
        }
        return sb.toString();
    }

    /** NONC through the settings page. */
    private static void setNonc(LinphoneMiniActivity a, String nonc) {
        a.findViewById(R.id.btnSet).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.setNonc)).setText(nonc);
        set.findViewById(R.id.setSave).performClick();
        Panel.idle(100);
    }

    @Test
    public void lightTogglesSendRelayFramesWithThePolarityOfNonc() throws Exception {
        // A pseudo-terminal from util-linux script; its first output line is the terminal's path.
        // The A64 board's RS485 port /dev/ttyS2 is mapped to it before the board comes up.
        pty = new ProcessBuilder("script", "-q", "-c", "tty; exec sleep 600", "/dev/null").start();
        String tty = frame(3000);
        tty = tty.substring(0, tty.indexOf('\r'));
        frame(100);
        System.setProperty("serialport./dev/ttyS2", tty);
        LinphoneMiniActivity a = Panel.start(true).get();
        View page = openPage(a);
        View lgt01 = page.findViewById(R.id.lgt01);

        lgt01.performClick();
        assertEquals("#b001FF01$", frame(2000));
        assertEquals(R.drawable.lgt00t_bg, image(lgt01));
        lgt01.performClick();
        assertEquals("#b0010001$", frame(2000));
        assertEquals(R.drawable.lgt00f_bg, image(lgt01));

        setNonc(a, "true");
        page.findViewById(R.id.lgt12).performClick();
        assertEquals("#b0030004$", frame(2000));

        // Neither "true" nor "false": the icon follows, nothing is sent
        setNonc(a, "TRUE");
        page.findViewById(R.id.lgt06).performClick();
        assertEquals("", frame(500));
        assertEquals(R.drawable.lgt00t_bg, image(page.findViewById(R.id.lgt06)));
    }

    @Test
    public void pageFillsZonesAndCamerasAndSetsLights() throws Exception {
        Panel.prefs().edit().putString("CAM", "Gate&sn01,Yard&sn02").putString("PTS", "Door,Window").commit();
        LinphoneMiniActivity a = Panel.start(false).get();
        View page = openPage(a);
        assertEquals("Gate", text(page, R.id.camTxt01));
        assertEquals("Yard", text(page, R.id.camTxt02));
        assertEquals("cam03", text(page, R.id.camTxt03));
        assertEquals("Window", text(page, R.id.pt02));
        assertEquals("防區3", text(page, R.id.pt03));

        // The camera view shows webVid.php and gives it the first camera's source, then camera 2's
        WebView vid = page.findViewById(R.id.vidWeb);
        String vidPage = backend.url() + "/webVid.php";
        assertEquals(vidPage, shadowOf(vid).getLastLoadedUrl());
        shadowOf(vid).getWebViewClient().onPageFinished(vid, vidPage);
        assertEquals("javascript:sendVidSource('" + backend.url() + "/api/api_tablet.php?webcam_sn=sn01')",
                shadowOf(vid).getLastLoadedUrl());
        page.findViewById(R.id.cam02Btn).performClick();
        Panel.idle(100);
        assertEquals(vidPage, shadowOf(vid).getLastLoadedUrl());
        shadowOf(vid).getWebViewClient().onPageFinished(vid, vidPage);
        assertEquals("javascript:sendVidSource('" + backend.url() + "/api/api_tablet.php?webcam_sn=sn02')",
                shadowOf(vid).getLastLoadedUrl());
        page.findViewById(R.id.cam04Btn).performClick();
        Panel.idle(100);
        shadowOf(vid).getWebViewClient().onPageFinished(vid, vidPage);
        assertEquals("javascript:sendVidSource('" + backend.url() + "/api/api_tablet.php?webcam_sn=0')",
                shadowOf(vid).getLastLoadedUrl());

        // The hidden backend page that the page's SOS calls go through
        Field secWeb = SecureFragment.class.getDeclaredField("sec_web");
        secWeb.setAccessible(true);
        WebView sec = (WebView) secWeb.get(null);
        assertEquals(backend.url(), shadowOf(sec).getLastLoadedUrl());
        assertNotNull(shadowOf(sec).getJavascriptInterface("Android"));

        // The page's JS bridge: zone labels, light states, leaving
        SecureFragment.WebAppInterface js = (SecureFragment.WebAppInterface) shadowOf(vid).getJavascriptInterface("Android");
        js.ptInfo(new String[]{"Hall", "Garage", "Roof"});
        js.lgtState(1, 1);
        js.lgtState(3, 0);
        Panel.idle(0);
        assertEquals("Garage", text(page, R.id.pt02));
        assertEquals("Roof", text(page, R.id.pt03));
        assertEquals("防區4", text(page, R.id.pt04));
        assertEquals(R.drawable.lgt00t_bg, image(page.findViewById(R.id.lgt01)));
        assertEquals(R.drawable.lgt03f_bg, image(page.findViewById(R.id.lgt03)));
        Panel.run(1500);
        assertEquals(R.drawable.lgt00t_bg, image(page.findViewById(R.id.lgt01)));
        js.swLeave();
        Panel.idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
        assertEquals("PANEL", Panel.prefs().getString("ACT", ""));
    }
}

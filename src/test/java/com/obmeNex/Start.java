package com.obmeNex;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.sipCall.tpx910A.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the real Application and launcher under Robolectric, with the
 * host's part only (settings as the device stores them, the services it asked for, sounds, the
 * main looper). Prints what the screen shows; with -Dpanel.seconds=N it stays up N seconds and
 * prints the screen again whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("panel.url", "http://127.0.0.1:8000");
        String domain = System.getProperty("panel.domain", "127.0.0.1");
        Panel.prefs().edit().putString("USER", System.getProperty("panel.user", "1000"))
                .putString("DOMAIN", domain).putString("PWD", System.getProperty("panel.pwd", "1000"))
                .putString("URL", url).putString("NUM", System.getProperty("panel.num", "1002")).commit();
        System.out.println("Web backend expected at " + url + ", SIP server (Linphone stand-in) at " + domain
                + ", board stand-in files in " + Panel.BOARD);

        LinphoneMiniActivity a = Panel.start(true).get();
        String shown = null;
        long seconds = Long.parseLong(System.getProperty("panel.seconds", "0"));
        for (long t = 0; t <= seconds * 1000; t += 500) {
            String now = screen(a);
            if (!now.equals(shown)) {
                System.out.println("Screen: " + now);
                shown = now;
            }
            Panel.run(500);
        }
    }

    private static String screen(LinphoneMiniActivity a) {
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        View root = page == null ? a.findViewById(R.id.relative_root) : page.getView();
        String name = page == null ? "PANEL" : page.getTag();
        return name + " [" + (root == null ? "" : Panel.texts(root)) + "]";
    }
}

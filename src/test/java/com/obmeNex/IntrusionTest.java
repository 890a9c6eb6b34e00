package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.sipCall.tpx910A.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.FarSide;
import org.robolectric.RobolectricTestRunner;

/** Intrusion: the security page armed, a line of the board changes. */
@RunWith(RobolectricTestRunner.class)
public class IntrusionTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void lineChangeWhileArmedSoundsTheAlarmAndEndsTheCall() throws Exception {
        LinphoneMiniActivity a = Panel.start(true).get();
        a.findViewById(R.id.btnSecure).performClick();
        Panel.idle(100);
        View page = a.findViewById(R.id.frameContainer);

        // Lines 1-3 triggered while disarmed: no alarm; then armed
        Panel.input("line1", '0');
        Panel.input("line2", '0');
        Panel.input("line3", '0');
        Panel.run(3000);
        assertFalse(Panel.texts(page).contains("入侵警報！"));
        page.findViewById(R.id.setBtn).performClick();
        Panel.idle(100);
        assertTrue(Panel.texts(page).contains("已設定保全"));

        FarSide.ring("1001");
        Panel.idle(100);
        Panel.input("line2", '1');
        Panel.run(3000);
        assertEquals(1, count(Panel.texts(page), "入侵警報！"));
        assertTrue(Panel.commands().contains("GpioControl sirenctrl 1"));
        MediaPlayer alarm = Panel.player(R.raw.set_invade);
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        assertEquals(Call.State.Released, FarSide.lastCall().getState());

        // A second line during the alarm raises no second one
        Panel.input("line3", '1');
        Panel.run(3000);
        assertEquals(1, count(Panel.texts(page), "入侵警報！"));

        // The banner's button ends the alarm
        View banner = null;
        for (View v : page.findViewById(R.id.relative_root).getTouchables()) {
            if (v.getId() == R.id.releaseSetBtn && Panel.texts((View) v.getParent()).contains("入侵警報！")) {
                banner = v;
            }
        }
        banner.performClick();
        Panel.idle(100);
        assertFalse(Panel.texts(page).contains("入侵警報！"));
        assertFalse(alarm.isPlaying());
        List<String> c = Panel.commands();
        assertEquals("GpioControl sirenctrl 0", c.get(c.size() - 1));
    }
}

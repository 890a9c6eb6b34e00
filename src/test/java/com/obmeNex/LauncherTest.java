package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obmeNex.fragments.MainFrag;
import com.obmeNex.fragments.MediaFragment;
import com.obmeNex.fragments.NotifyFragment;
import com.obmeNex.fragments.SecureFragment;
import com.obmeNex.tool.SleepActivity;
import com.sipCall.tpx910A.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final Panel.Backend backend = new Panel.Backend();

    /** A fast horizontal fling from right to left across the view. */
    private static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void startsOnPanelOrTheStoredPage() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        assertNull(Panel.page(a));
        assertEquals("ThcSip 對講主機 | 對講 | 保全 | 影像 | 通知 | 管理 | 設定 |",
                Panel.texts(a.findViewById(R.id.relative_root)));
        assertEquals(backend.url(), LinphoneMiniActivity.web_url);

        Panel.prefs().edit().putString("ACT", "NOTIFY").commit();
        assertTrue(Panel.page(Panel.start(false).get()) instanceof NotifyFragment);
    }

    @Test
    public void eachPageOpensFromPanelAndASwipeReturns() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        int[] buttons = {R.id.btnMain, R.id.btnSecure, R.id.btnMedia, R.id.btnNotify};
        int[] roots = {R.id.mainPage, R.id.relative_root, R.id.media_root, R.id.relative_root};
        Class<?>[] pages = {MainFrag.class, SecureFragment.class, MediaFragment.class, NotifyFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            Panel.idle(100);
            assertEquals(pages[i], Panel.page(a).getClass());
            swipe(Panel.page(a).getView().findViewById(roots[i]));
            Panel.idle(100);
            assertNull(pages[i].getSimpleName(), Panel.page(a));
            assertEquals("PANEL", Panel.prefs().getString("ACT", ""));
        }

        a.findViewById(R.id.btnManage).performClick();
        assertEquals(ManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startSetOpensTheSettings() throws Exception {
        LinphoneMiniActivity a = Panel.start(false).get();
        a.sendBroadcast(new Intent("LIN").putExtra("COMMAND", "START_SET"));
        Panel.idle(100);
        assertEquals(SetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idlePanelSleepsUnlessTouchedOrInACall() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        LinphoneMiniActivity a = c.get();
        Panel.idle(20000);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Panel.idle(20000);
        assertNull(shadowOf(a).getNextStartedActivity());

        FarSide.ring("1001");
        Panel.idle(11000);
        assertNull(shadowOf(a).getNextStartedActivity());
        FarSide.hangUp();
        Panel.idle(30100);
        assertNull(Panel.page(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        Panel.idle(30100);
        Intent sleep = shadowOf(a).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());

        ActivityController<SleepActivity> s = Robolectric.buildActivity(SleepActivity.class, sleep).create().start().resume();
        assertEquals("SLEEP", Panel.prefs().getString("IS_SLEEP", null));
        t = SystemClock.uptimeMillis();
        s.get().findViewById(R.id.sleep_root).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(s.get().isFinishing());
        assertNull(Panel.prefs().getString("IS_SLEEP", null));
    }
}

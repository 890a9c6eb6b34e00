package com.obmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obmeNex.fragments.MainFrag;
import com.sipCall.tpx910A.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Panel.Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Panel.Backend();
        Panel.account(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startsOnPanelAndOpensPages() throws Exception {
        ActivityController<LinphoneMiniActivity> c = Panel.start(false);
        LinphoneMiniActivity a = c.get();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
        assertTrue(Panel.texts(a.findViewById(R.id.relative_root)).contains("對講"));
        assertEquals(backend.url(), LinphoneMiniActivity.web_url);

        a.findViewById(R.id.btnMain).performClick();
        Panel.idle(100);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof MainFrag);
        a.sendBroadcast(new Intent("LIN").putExtra("COMMAND", "REV_SIP"));
        Panel.idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
    }
}

package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evriren.engine.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsWithEngineAndServices() {
        final AppRun run = AppRun.start();
        assertSame(run.activity, AppRun.current());
        // lines() is a native method, so getting a result shows that the engine library was
        // loaded.
        assertNotNull(EngineCalls.lines());
        assertNotNull(run.activity.getAnalyticsCenter());
        assertNotNull(run.activity.getPurchaseCenter());
        assertNotNull(run.activity.getGameCenter());
        assertNotNull(run.activity.getFacebookManager());
        assertEquals(2, run.activity.getAdServices().size());
        assertTrue(ShadowLog.getLogsForTag("AMTActivity").stream().anyMatch(l -> l.msg.equals("Billing is initialized")));
        assertTrue(run.activity.isStarted());
        assertTrue(run.activity.isActivated());

        run.controller.pause();
        assertFalse(run.activity.isActivated());
        assertTrue(run.activity.isStarted());
        run.controller.stop();
        assertFalse(run.activity.isStarted());
    }
}

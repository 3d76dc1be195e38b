package com.ixrelin.heroiclegends.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.World;

/** A test of the app in its host: a fresh device and stand-in server before it, the app closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Host host;
    protected World world;

    @Before
    public void startHost() {
        host = new Host();
        world = Host.server().world;
        world.reset();
    }

    /** Leaves the app, so that its timers stop before the next test. */
    @After
    public void closeApp() {
        host.close();
    }
}

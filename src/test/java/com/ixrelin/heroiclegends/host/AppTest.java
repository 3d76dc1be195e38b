package com.ixrelin.heroiclegends.host;

import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.views.main.ChooseContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import gameserver.World;

/** A test of the app in its host: a fresh device and stand-in server before it, the app closed after it. */
@RunWith(HostRunner.class)
public abstract class AppTest {

    protected Host host;
    protected World world;

    @Before
    public void startHost() {
        host = new Host();
        world = Host.server().world;
        world.reset();
    }

    /** Searches players by name in the contact chooser the app opened, and picks the first one found. */
    protected void chooseContact(String name) {
        ChooseContactActivity choose = host.waitForScreen(ChooseContactActivity.class);
        ((TextView) choose.findViewById(R.id.et_search)).setText(name);
        host.click(choose.findViewById(R.id.ib_search));
        ListView found = choose.findViewById(R.id.lv_contact);
        host.waitFor("the players found", () -> found.isShown() && found.getChildCount() > 0);
        host.click(found.getChildAt(0).findViewById(R.id.btn_choose));
    }

    /** Leaves the app, so that its timers stop before the next test; a crash on one of its threads fails the test. */
    @After
    public void closeApp() {
        host.close();
        if (!Host.crashes.isEmpty()) {
            throw new AssertionError("The app crashed on one of its threads", Host.crashes.get(0));
        }
    }
}

package com.ixrelin.heroiclegends.host;

import android.app.Activity;

import java.io.OutputStream;
import java.io.PrintStream;

import com.ixrelin.heroiclegends.views.init.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (see README): starts the stand-in game server and the app's launcher in its
 * host, and prints each screen the app reaches with the text it shows, until the first screen
 * that waits for the player.
 */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Robolectric reports every broadcast on the error stream: keep the screens readable.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Host host = new Host();
        host.launch();
        Activity shown = null;
        String text = null;
        long still = 0;
        for (long time = 0; still < 3000 && time < 120000; time += 100, host.run(100)) {
            Activity screen = host.screen();
            String now = host.shows();
            if (screen != shown || !now.equals(text)) {
                System.out.println("== " + (screen == null ? "(no screen)" : screen.getClass().getSimpleName()));
                System.out.println(now);
                still = screen == shown ? still + 100 : 0;
                shown = screen;
                text = now;
            } else if (!(screen instanceof SplashScreen)) {
                still += 100;
            }
        }
        System.out.println("== waiting for the player on " + shown.getClass().getSimpleName());
    }
}

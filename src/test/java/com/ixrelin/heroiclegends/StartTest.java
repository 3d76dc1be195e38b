/*
 * Each test seeds the server's world through Host and launches the app from its splash screen. It
 * then drives screens with clicks and typed text, and checks both what the screens show and what
 * the world holds afterwards. Tests that replace a server endpoint with on() put the start
 * endpoints back with StartEndpoints.register in a finally block, so a failed wait still leaves
 * the server ready for the next test.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.init.CreateAccountActivity;
import com.ixrelin.heroiclegends.views.init.SplashScreen;
import com.ixrelin.heroiclegends.views.main.AttackActivity;
import com.ixrelin.heroiclegends.views.main.GuildActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MarketActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;
import com.ixrelin.heroiclegends.views.main.SettingsActivity;
import com.ixrelin.heroiclegends.views.main.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** Start, sign-in, character creation and change, the main screen, account reset and password. */
@RunWith(HostRunner.class)
public class StartTest extends AppTest {

    @Test
    public void signInAnswersTheChallengeAndOpensTheMainScreen() {
        Host.newPlayer("Aldric");
        // Cleared after newPlayer, so the check on plainCalls only sees requests made by the
        // launch below.
        Host.server().plainCalls.clear();
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        assertEquals("Aldric", main.getUserStatus().pseudo);
        assertTrue(host.screen() instanceof MyCharacterActivity);
        // Set.copyOf drops order and duplicates, so repeated login calls would still pass, while
        // any other endpoint name sent in the clear fails the test.
        assertEquals("only the sign-in is sent in the clear", Set.of("login"), Set.copyOf(Host.server().plainCalls));
        // The key the app stored must equal the challenge the world derives from this device's id.
        String key = Host.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("key", null);
        assertEquals(world.challenge(Host.deviceId()), key);
    }

    @Test
    public void anUnknownDeviceIsSentToCharacterCreation() {
        // No newPlayer here, so the world has no player for this device.
        host.launch();
        CreateAccountActivity create = host.waitForScreen(CreateAccountActivity.class);
        // The first tutorial popup shows on a new account, unlike the class change test where it
        // stays hidden.
        assertTrue(create.findViewById(R.id.popuptuto1).isShown());
    }

    @Test
    public void aFailedSignInSaysSoOnTheSplashScreen() {
        // A handler that returns null stands for a login that fails.
        Host.server().on("login", r -> null);
        try {
            SplashScreen splash = host.launch();
            host.waitFor("the error text", () -> host.shows().contains(splash.getString(R.string.splash_error)));
        } finally {
            gameserver.StartEndpoints.register(Host.server());
        }
    }

    @Test
    public void backOnTheSplashScreenBeforeTheSignInEndsOpensNothingLater() {
        Host.newPlayer("Aldric");
        // Set on the server thread when the status request arrives, so the test knows the sign-in
        // went past login before it starts waiting.
        AtomicBoolean statusSent = new AtomicBoolean();
        Host.server().on("get_user_status", r -> {
            statusSent.set(true);
            return world.withStatus(0);
        });
        try {
            // Back is pressed at once, before the sign-in replies have come back.
            host.launch().onBackPressed();
            host.waitFor("the status sent", statusSent::get);
            // A full real second gives any late reply the time it would need to open a screen.
            host.waitRealTime(1000);
            // The test expects the splash screen to be the only screen reached.
            assertEquals(List.of("SplashScreen"), host.reached);
        } finally {
            gameserver.StartEndpoints.register(Host.server());
        }
    }

    @Test
    public void createACharacterThenPlay() {
        host.launch();
        CreateAccountActivity create = host.waitForScreen(CreateAccountActivity.class);
        // The clicks go through the tutorial, the human race, its next button, one skin step and
        // the customize step; the flipper's child 2 is the name entry page.
        host.click(create.findViewById(R.id.btn_tuto1));
        host.click(create.findViewById(R.id.btn_pickhuman));
        host.click(create.findViewById(R.id.btn_choose_charac_next));
        host.click(create.findViewById(R.id.skin_style_selector).findViewById(R.id.next));
        host.click(create.findViewById(R.id.btn_customize_next));
        assertEquals(2, ((ViewFlipper) create.findViewById(R.id.view_flipper)).getDisplayedChild());

        EditText name = create.findViewById(R.id.et_playername);
        View play = create.findViewById(R.id.iv_play_now);
        // The test expects a four letter name to leave the play button disabled and a seven letter
        // one to enable it.
        name.setText("Bran");
        assertFalse(play.isEnabled());
        name.setText("Branwen");
        host.click(play);

        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        assertEquals("Branwen", main.getUserStatus().pseudo);
        // No woman was selected, so the test expects the human class with the man kind.
        assertEquals("human", world.player.get("class").getAsString());
        assertEquals("man", world.player.get("human_kind").getAsString());
    }

    @Test
    public void aTakenNameShowsThePseudoExistsPopup() {
        host.launch();
        CreateAccountActivity create = host.waitForScreen(CreateAccountActivity.class);
        host.click(create.findViewById(R.id.btn_tuto1));
        host.click(create.findViewById(R.id.btn_picktroll));
        host.click(create.findViewById(R.id.btn_choose_charac_next));
        // Unlike the human flow, no skin click is made before leaving the customize step.
        host.click(create.findViewById(R.id.btn_customize_next));
        ((EditText) create.findViewById(R.id.et_playername)).setText("Gorion");
        host.click(create.findViewById(R.id.iv_play_now));

        TextView text = (TextView) host.waitForDialogView(R.id.text);
        assertEquals(create.getString(R.string.error_pseudo_alreadyexist), text.getText().toString());
        // The world's player stays null, so no account was made.
        assertEquals(null, world.player);
    }

    @Test
    public void theBottomBarSwitchesTabsAndTheTopBarShowsTheStatus() {
        // These values are seeded so that each can be found in the top bar text.
        JsonObject player = Host.newPlayer("Aldric");
        player.addProperty("money", 987);
        player.addProperty("elixirs", 7);
        player.addProperty("level", 3);
        player.addProperty("inergia", 4);
        player.addProperty("bravery", 6);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        Activity character = host.waitForScreen(MyCharacterActivity.class);
        // The lambda returns null until 987 shows, which keeps waitFor polling, then it returns
        // the whole shown text for the next check.
        String top = host.waitFor("the top bar", () -> host.shows().contains("987") ? host.shows() : null);
        // The test expects "4/10" for inergia, "6/10" for bravery, "L. 3" for the level and "7"
        // for the elixirs.
        assertTrue(top, top.contains("L. 3") && top.contains("4/10") && top.contains("6/10") && top.contains("7"));

        host.click(main.findViewById(R.id.worktab));
        assertTrue(host.screen() instanceof WorkActivity);
        host.click(main.findViewById(R.id.attacktab));
        assertTrue(host.screen() instanceof AttackActivity);
        host.click(main.findViewById(R.id.markettab));
        assertTrue(host.screen() instanceof MarketActivity);
        host.click(main.findViewById(R.id.guildtab));
        assertTrue(host.screen() instanceof GuildActivity);
        host.click(main.findViewById(R.id.mycharactertab));
        // Going back to the first tab gives the same activity instance, not a new one.
        assertEquals(character, host.screen());
    }

    @Test
    public void aClassChangeSendsTheNewLookAndRestarts() {
        JsonObject player = Host.newPlayer("Aldric");
        // in_class_change set to 1 makes the launch open the creation screen in change mode rather
        // than the main screen.
        player.addProperty("in_class_change", 1);
        host.launch();
        CreateAccountActivity change = host.waitForScreen(CreateAccountActivity.class);
        assertFalse(change.findViewById(R.id.popuptuto1).isShown());
        host.click(change.findViewById(R.id.btn_pickhuman));
        host.click(change.findViewById(R.id.btn_choose_charac_next));
        host.click(change.findViewById(R.id.iv_select_woman));
        host.click(change.findViewById(R.id.btn_customize_next));

        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        assertEquals("human", main.getUserStatus().character.name());
        // Picking the woman sets is_girl to 1 and leaves human_kind null, and the change flag is
        // cleared to 0.
        assertEquals(1, world.getInt("is_girl"));
        assertTrue(world.player.get("human_kind").isJsonNull()); // a girl, of no adult kind
        assertEquals(0, world.getInt("in_class_change"));
    }

    @Test
    public void resetTheAccountAfterTwoConfirmations() {
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        main.goToSettings();
        SettingsActivity settings = host.waitForScreen(SettingsActivity.class);
        host.click(settings.findViewById(R.id.ib_reset));
        // Two confirmation dialogs follow one another, and each one needs its own yes.
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.click(host.waitForDialogView(R.id.btn_yes));

        host.waitForScreen(CreateAccountActivity.class);
        // The player is gone from the world and the app is back on character creation.
        assertEquals(null, world.player);
    }

    @Test
    public void saveATransferPasswordWithASpace() {
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        main.goToSettings();
        SettingsActivity settings = host.waitForScreen(SettingsActivity.class);
        EditText password = settings.findViewById(R.id.et_password);
        // The space inside the password is the case under test.
        password.setText("my secret");
        host.click(settings.findViewById(R.id.ib_savepassword));

        // The hint switching to the saved prompt is the screen's sign that the save succeeded.
        host.waitFor("the saved hint", () -> settings.getString(R.string.settings_transfert_prompt_saved)
                .equals(String.valueOf(password.getHint())));
        assertEquals(1, world.getInt("pwd_saved"));
        assertEquals(1, main.getUserStatus().pwd_saved);
    }
}

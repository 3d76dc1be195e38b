/*
 * Tests of the tournament and monster battle screens against server data read from
 * tournaments.json and monster_battles.json. Each test seeds a player, opens a screen from the
 * character screen's buttons and waits for the server's replies before it checks the shown text,
 * the visibility of views and the player's fields in world. One test swaps the get_tournaments
 * handler and always restores the battle endpoints afterwards, so later tests get the usual
 * replies. Countdowns are checked by waiting for a real tick rather than for a fixed value.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.main.BattleActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;
import com.ixrelin.heroiclegends.views.main.TournamentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import gameserver.BattleEndpoints;
import gameserver.GameServer;
import gameserver.World;

/** Tournaments and monster battles (the stand-in's tournaments.json and monster_battles.json). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen: the battle detail's lists get room below it
public class BattleTest extends AppTest {

    /** Starts the app and taps the main screen's button that leads to the given tab. */
    private <A extends Activity> A open(int button, Class<A> screen) {
        // Waiting for the tab activity and then the character screen makes sure the button exists
        // before it is clicked.
        host.launch();
        host.waitForScreen(MainTabActivity.class);
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(button));
        // The returned activity is the instance the tab shows, so callers can look up its views
        // directly.
        return host.waitForScreen(screen);
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; buttons qualify since they extend TextView,
        // which the btn_action checks rely on.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for a text to change from what it shows now (the screens' countdowns tick each real second). */
    private void waitForTick(TextView countdown) {
        // The first wait returns null, and so keeps polling, until the countdown has text; that
        // text becomes the baseline.
        String before = host.waitFor("a countdown", () -> countdown.getText().length() > 0 ? countdown.getText().toString() : null);
        // Any change of text counts, so this proves the countdown runs but not in which direction.
        host.waitFor("the countdown to tick", () -> !before.equals(countdown.getText().toString()));
    }

    // ---- Tournaments

    @Test
    public void theRunningTournamentShowsItsBracketRewardsAndRoundCountdown() {
        Host.newPlayer("Aldric");
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        View running = screen.findViewById(R.id.current_tourn);
        // The tick is waited for first, so the checks below run only after the countdown has
        // started showing text.
        waitForTick(running.findViewById(R.id.tv_end_current_round));

        View semiFinal = running.findViewById(R.id.fl2_1);
        assertEquals("Team 1", text(semiFinal, R.id.tv_top));
        assertEquals("Team 3", text(semiFinal, R.id.tv_bottom));
        assertTrue(running.findViewById(R.id.fl1_2).findViewById(R.id.iv_wintop).isShown());
        // A box for a round this tournament does not have stays hidden, as fl4_1 does here.
        assertFalse(running.findViewById(R.id.fl4_1).isShown());
        String shows = host.shows();
        assertTrue(shows, shows.contains("Round 1 | Round 2 | Final | Team 1 | Team 2"));
        // Reward tiers end in an open rank such as 3+.
        assertTrue(shows, shows.contains("Rewards | 1 | 50 elixirs | 2 | 20 elixirs | 3+ | 5 elixirs"));
        // The finished tournaments listed below show how long ago each one ended.
        assertTrue(shows, shows.contains("Tournament ended | 2 days ago | Results | Tournament ended | 9 days ago"));
        assertTrue(running.findViewById(R.id.ib_attack).isShown());
    }

    @Test
    public void aFinishedTournamentOpensFromTheListAndTheTeamThatLostItsFinalSaysSo() {
        Host.newPlayer("Aldric");
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        // The list is ready once it holds both finished tournaments; returning null until then
        // keeps waitFor polling.
        ViewGroup finished = host.waitFor("the finished list", () -> {
            ViewGroup list = screen.findViewById(R.id.current_tourn).findViewById(R.id.ll_lasttournaments);
            return list.getChildCount() == 2 ? list : null;
        });
        // The first finished tournament's result button opens it in the past_tourn view of the
        // same screen.
        host.click(finished.getChildAt(0).findViewById(R.id.ib_result));

        View past = screen.findViewById(R.id.past_tourn);
        assertTrue(past.isShown());
        View fin = past.findViewById(R.id.fl2_1);
        assertEquals("Team 4", text(fin, R.id.tv_bottom));
        assertTrue(fin.findViewById(R.id.iv_winbottom).isShown());
        // This past bracket ends one round earlier than the running one: its final is the fl2_1
        // box and fl3_1 is hidden.
        assertFalse(past.findViewById(R.id.fl3_1).isShown());
        assertTrue(host.shows().contains("Rewards | 1 | 40 elixirs | 2+ | 10 elixirs"));

        // Tapping a bracket box opens the match report dialog.
        host.click(fin);
        host.waitForDialogView(R.id.lv_member_report);
        // The dialog's decor view is passed because the text helper takes a View, not a Dialog.
        assertEquals("XP", text(Host.dialog().getWindow().getDecorView(), R.id.header3));
        host.click(Host.dialog().findViewById(R.id.ib_profile));
        TextView status = screen.findViewById(R.id.team_profile).findViewById(R.id.tv_status);
        // The team that lost the final is shown as eliminated once its profile has loaded.
        host.waitFor("the team's standing", () -> "Eliminated".equals(status.getText().toString()));
        assertEquals("Members of team 1", text(screen.findViewById(R.id.team_profile), R.id.tv_team));

        // Backing out goes from the profile to the dialog, then from the past tournament to the
        // running one.
        host.click(screen.findViewById(R.id.team_profile).findViewById(R.id.ib_back));
        host.click(Host.dialog().findViewById(R.id.btn_close));
        host.click(screen.findViewById(R.id.ib_past_tourn_back));
        assertTrue(screen.findViewById(R.id.current_tourn).isShown());
    }

    @Test
    public void withOnlyAComingTournamentItsPageStillOpens() {
        Host.newPlayer("Aldric");
        // Before the first tournament ends, the server has only the coming one.
        Host.server().on("get_tournaments", r -> {
            JsonArray coming = new JsonArray();
            for (JsonElement t : JsonParser.parseString(World.read("tournaments.json")).getAsJsonObject().getAsJsonArray("list")) {
                if ("coming".equals(t.getAsJsonObject().get("state").getAsString())) {
                    coming.add(t);
                }
            }
            // The reply starts from GameServer.code(0), and the filtered list is then added under
            // tournaments.
            JsonObject reply = GameServer.code(0);
            reply.add("tournaments", coming);
            return reply;
        });
        try {
            TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
            // The tab button is enabled from the start; the join button shows once the reply is read.
            host.waitFor("the coming tournament", () -> screen.findViewById(R.id.ib_join).getVisibility() == View.VISIBLE);
            host.click(screen.findViewById(R.id.ib_next_tourn));
            // The coming tournament's first reward shows once its tab is opened.
            assertTrue(host.shows(), host.shows().contains("60 elixirs"));
        } finally {
            // Restoring the endpoints in finally keeps the filtered handler from reaching later
            // tests, even when an assertion above fails.
            BattleEndpoints.register(Host.server());
        }
    }

    @Test
    public void joinTheComingTournamentForItsEntryFeeThenLeaveIt() {
        Host.newPlayer("Aldric");
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        // Both the enabled tab and a filled finished list are waited for, so the coming
        // tournament's data is in place before its tab is opened.
        host.waitFor("the tournaments", () -> screen.findViewById(R.id.ib_next_tourn).isEnabled()
                && ((ViewGroup) screen.findViewById(R.id.ll_lasttournaments)).getChildCount() > 0);
        host.click(screen.findViewById(R.id.ib_next_tourn));
        View coming = screen.findViewById(R.id.next_tourn);
        waitForTick(coming.findViewById(R.id.tv_timeleft));
        // The registration end keeps counting down in real time, so only the hour and a minute of
        // 49 or 50 are fixed, and the seconds may be anything.
        assertTrue(text(coming, R.id.tv_endregistration).matches("01:(49|50):.."));
        assertTrue(host.shows(), host.shows().contains("Rounds | 2 | Teams | 4 | Players | 4+ | Levels | 1-10 | Round duration | 01H"
                + " | Pause between rounds | 00:10 | Entry fee (elixirs) | 5 | Rewards | 1 | 60 elixirs | 2-4 | 15 elixirs | Join"));

        // The top bar is looked up before joining so the same view can be polled for the new
        // elixir count.
        View bar = screen.findViewById(R.id.topbar_main);
        host.click(coming.findViewById(R.id.ib_join));
        assertEquals("Join this tournament?\nEntry fee: 5 elixirs", text(host.waitForDialogView(R.id.text), R.id.text));
        host.click(Host.dialog().findViewById(R.id.btn_yes));
        host.waitFor("the leave button", () -> coming.findViewById(R.id.ib_leave).isShown());
        // The fee comes off the default 10 in the world at once, while the top bar catches up
        // later and is waited for.
        assertEquals(5, world.getInt("elixirs"));
        host.waitFor("the fee in the top bar", () -> text(bar, R.id.tv_numelixirs).equals("5"));

        host.click(coming.findViewById(R.id.ib_leave));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the join button", () -> coming.findViewById(R.id.ib_join).isShown());
        // Leaving refunds the whole fee.
        assertEquals(10, world.getInt("elixirs"));
        host.waitFor("the refund in the top bar", () -> text(bar, R.id.tv_numelixirs).equals("10"));
    }

    @Test
    public void joiningWithoutTheEntryFeeSaysSo() {
        // 3 elixirs cannot cover the 5-elixir fee, so the server refuses and nothing is taken.
        Host.newPlayer("Aldric").addProperty("elixirs", 3);
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        host.waitFor("the coming tournament", () -> screen.findViewById(R.id.ib_next_tourn).isEnabled()
                && ((ViewGroup) screen.findViewById(R.id.ll_lasttournaments)).getChildCount() > 0);
        host.click(screen.findViewById(R.id.ib_next_tourn));
        host.click(screen.findViewById(R.id.ib_join));
        host.click(host.waitForDialogView(R.id.btn_yes));

        host.waitFor("the refusal", () -> host.shows().contains("[popup] You don't have enough elixirs."));
        assertTrue(screen.findViewById(R.id.ib_join).isShown());
        assertEquals(3, world.getInt("elixirs"));
    }

    @Test
    public void aMatchReportListsBothTeamsAndOpensATeamsProfile() {
        Host.newPlayer("Aldric");
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        View semiFinal = screen.findViewById(R.id.current_tourn).findViewById(R.id.fl2_1);
        // The box's text stays empty until the reply is read, so a non-empty text means it can be
        // tapped.
        host.waitFor("the bracket", () -> text(semiFinal, R.id.tv_top).length() > 0);
        host.click(semiFinal);

        ListView members = (ListView) host.waitForDialogView(R.id.lv_member_report);
        // Two rows in the member list mean team 1's members have loaded.
        host.waitFor("team 1's members", () -> members.getChildCount() == 2);
        assertTrue(host.shows(), host.shows().contains("[popup] Team 1 | 120 | Members | Team 3 | 150 | Members"
                + " | Name | Won | Lost | XP | Bjorn | 3 | 1 | 70 | Morgana | 2 | 2 | 50"));
        // right_report switches the dialog's list to the other team's members.
        host.click(Host.dialog().findViewById(R.id.right_report));
        host.waitFor("team 3's members", () -> host.shows().contains("XP | Aldric | 4 | 0 | 90 | Skarn | 2 | 1 | 60"));

        host.click(Host.dialog().findViewById(R.id.ib_profile));
        View profile = screen.findViewById(R.id.team_profile);
        host.waitFor("the team's players", () -> ((ListView) profile.findViewById(R.id.lv_members)).getChildCount() == 2);
        assertTrue(host.shows(), host.shows().contains("Members of team 3 | 2 members | Fighting | Aldric | Level 1"));
        assertTrue(host.shows().contains("Skarn | Level 2"));

        host.click(profile.findViewById(R.id.ib_back));
        // Closing the profile returns to the running tournament with the report dialog still open.
        assertTrue(screen.findViewById(R.id.current_tourn).isShown());
        assertTrue(Host.dialog().findViewById(R.id.lv_member_report).isShown());
    }

    @Test
    public void attackAPlayerOfTheTeamFacedInTheCurrentRound() {
        Host.newPlayer("Aldric");
        TournamentActivity screen = open(R.id.ib_tournament, TournamentActivity.class);
        // The attack button leads to the profile of the team faced in the current round.
        View attack = screen.findViewById(R.id.current_tourn).findViewById(R.id.ib_attack);
        host.waitFor("the attack button", attack::isShown);
        host.click(attack);
        ListView players = screen.findViewById(R.id.team_profile).findViewById(R.id.lv_members);
        host.waitFor("team 1's players", () -> players.getChildCount() == 2);
        assertTrue(host.shows(), host.shows().contains("Members of team 1 | 2 members | Fighting | Bjorn"));

        // The first member's attack button starts a fight, and its result dialog names both
        // fighters.
        host.click(players.getChildAt(0).findViewById(R.id.btn_attack_attack));
        host.waitFor("the fight's result", () -> host.shows().contains("[popup] Aldric | Level 1 | Life |")
                && host.shows().contains("| Bjorn | Level 3 | Life |"));
    }

    // ---- Monster battles

    /** Scrolls a list to the given position and returns that row. */
    private View row(ListView list, int position) {
        // setSelection only asks the list to scroll, so the row is looked up among the visible
        // children by its offset from the first visible position. Worked: with positions 1 to 3
        // visible, position 3 is child 2.
        list.setSelection(position);
        return host.waitFor("row " + position, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()
                ? list.getChildAt(position - list.getFirstVisiblePosition()) : null);
    }

    /** Opens the battles tab and the detail of the battle of the given row (row 0 is the list's header). */
    private BattleActivity openBattle(int row) {
        return detail(open(R.id.ib_battle, BattleActivity.class), row);
    }

    private BattleActivity detail(BattleActivity screen, int row) {
        ListView battles = screen.findViewById(R.id.lv_battle);
        // The count includes the header row, so 4 entries means the header and three battles.
        host.waitFor("the battles", () -> battles.getCount() == 4);
        host.click(row(battles, row).findViewById(R.id.btn_action));
        // The detail is ready once all three of its tabs are enabled.
        host.waitFor("the tabs", () -> screen.findViewById(R.id.btn_history).isEnabled()
                && screen.findViewById(R.id.btn_leaderboard).isEnabled() && screen.findViewById(R.id.btn_invite).isEnabled());
        return screen;
    }

    @Test
    public void theActiveBattlesAndABattlesDetailWithItsCountdown() {
        Host.newPlayer("Aldric").addProperty("battle_points", 7);
        BattleActivity screen = open(R.id.ib_battle, BattleActivity.class);
        ListView battles = screen.findViewById(R.id.lv_battle);
        host.waitFor("the battles", () -> battles.getCount() == 4);
        String shows = host.shows();
        assertTrue(shows, shows.contains("Battle points: | 7 | Fight monsters"));
        // Patterns accept any running time within the countdowns' current hour, and (?s) lets .*
        // cross line breaks.
        assertTrue(shows, shows.matches("(?s).*Troll King \\| 2/5 players \\| 0[12]:[0-9:]+ \\| See \\| Fire Dragon \\| 2/10 players"
                + " \\| 1d 0[01]:[0-9:]+ \\| You fight in this battle \\| Attack.*"));
        // Scrolling to row 3 brings the finished battle into view before its text is read.
        row(battles, 3);
        assertTrue(host.shows(), host.shows().contains("Troll King | 3/5 players | Over | Monster defeated | Details"));

        // Row 1 is the first battle after the header.
        host.click(row(battles, 1).findViewById(R.id.btn_action));
        View detail = screen.findViewById(R.id.detail);
        waitForTick(detail.findViewById(R.id.tv_timevalue));
        assertTrue(host.shows(), host.shows().contains("Troll King | Loot | Life | 150/200 | Armor | 40/100"));
        assertTrue(host.shows(), host.shows().contains("Players | 2 | Summoned by | Bjorn | Public | Yes | Guild battle | No | Join the battle"));
    }

    @Test
    public void joinABattleAndItsCountdownGoesOn() {
        Host.newPlayer("Aldric");
        BattleActivity screen = openBattle(1);
        host.click(screen.findViewById(R.id.btn_joinbattle));
        // The basic attack button exists only once the player has joined the battle.
        host.waitFor("the blows", () -> screen.findViewById(R.id.vg_basic) != null);
        // The joined battle 301 is added after 302, which the player was already in.
        assertEquals("[\"302\",\"301\"]", world.player.get("engaged_battles").toString());
        waitForTick(screen.findViewById(R.id.tv_timevalue));

        host.click(screen.findViewById(R.id.btn_back));
        View row = row(screen.findViewById(R.id.lv_battle), 1);
        // Back on the list, the joined battle's count has risen from 2/5 to 3/5 and its action now
        // reads Attack.
        assertEquals("3/5 players", text(row, R.id.tv_num));
        assertEquals("Attack", text(row, R.id.btn_action));
    }

    @Test
    public void attackTheMonsterWithABasicARaidAndAnEpicBlow() {
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("bravery", 16);
        p.addProperty("bravery_max", 20);
        BattleActivity screen = open(R.id.ib_battle, BattleActivity.class);
        host.click(screen.findViewById(R.id.btn_create)); // the summon tab's pager lays out
        host.click(screen.findViewById(R.id.btn_battle));
        // Row 2 is the battle the player already fights in, so the blows are available without
        // joining.
        detail(screen, 2);
        View detail = screen.findViewById(R.id.detail);
        host.click(screen.findViewById(R.id.vg_basic));
        // Each blow lowers the shown armor, while life stays at 1000/1000 through all three.
        host.waitFor("the armor hit", () -> text(detail, R.id.tv_armor_value).equals("290/500"));
        // The gain toast is read with Robolectric's ShadowToast, which keeps the last toast shown.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("+10", text(toast, R.id.tv_gain));
        assertEquals("+1", text(toast, R.id.tv_xp));

        host.click(screen.findViewById(R.id.vg_raid));
        host.waitFor("the raid", () -> text(detail, R.id.tv_armor_value).equals("240/500"));
        host.click(screen.findViewById(R.id.vg_epic));
        host.waitFor("the epic blow", () -> text(detail, R.id.tv_armor_value).equals("140/500"));
        assertEquals("1000/1000", text(detail, R.id.tv_life_value));
        // The three blows use all 16 bravery; the world, the client's status and the top bar are
        // each checked for the result.
        assertEquals(0, world.getInt("bravery"));
        assertEquals(660, world.getInt("money"));
        assertEquals(0, ((MainTabActivity) screen.getParent()).getUserStatus().bravery);
        View bar = screen.findViewById(R.id.topbar_main);
        host.waitFor("the top bar", () -> text(bar, R.id.tv_bravery).equals("0/20") && text(bar, R.id.tv_money).equals("660"));

        host.click(screen.findViewById(R.id.btn_history));
        // The log lists the newest blow first: the epic blow's 100 before the raid's 50.
        host.waitFor("the log", () -> host.shows().contains("Aldric dealt 100 damage | just now | Aldric dealt 50 damage"));
    }

    @Test
    public void invitePlayersToOnesOwnPrivateBattle() {
        Host.newPlayer("Aldric");
        BattleActivity screen = openBattle(2);
        host.click(screen.findViewById(R.id.btn_invite));
        // Row 2 is the player's own private battle; its invites tab lists the players already
        // invited with their state.
        host.waitFor("the invites", () -> host.shows().contains("Skarn | Level 2 | Accepted"));
        host.click(screen.findViewById(R.id.btn_invite_player));

        chooseContact("Gorion");

        host.waitFor("the confirmation", () -> host.shows().contains("[popup] Invitation sent."));
        host.click(Host.dialog().findViewById(R.id.close));
        ListView battles = screen.findViewById(R.id.lv_battle);
        // After the confirmation the screen is back on the list, so the detail is opened again to
        // see the new invite as Waiting.
        host.waitFor("the battles again", () -> battles.isShown() && battles.getCount() == 4);
        host.click(row(battles, 2).findViewById(R.id.btn_action));
        host.waitFor("the invites tab", () -> screen.findViewById(R.id.btn_invite).isEnabled());
        host.click(screen.findViewById(R.id.btn_invite));
        host.waitFor("the new invite", () -> host.shows().contains("Gorion | Level 6 | Waiting"));
    }

    @Test
    public void summonAFireDragonWithItsKey() {
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("level", 3);
        p.addProperty("battle_points", 10);
        // Level 3, 10 battle points and two fire keys meet the Fire Dragon's requirements shown on
        // the second summon page.
        p.add("battle_keys", JsonParser.parseString("[{\"name\": \"fire_key\", \"nb_owned\": 2}]"));
        BattleActivity screen = open(R.id.ib_battle, BattleActivity.class);
        ListView battles = screen.findViewById(R.id.lv_battle);
        host.waitFor("the battles", () -> battles.getCount() == 4);
        host.click(screen.findViewById(R.id.btn_create));
        assertTrue(host.shows(), host.shows().contains("Required level | 1 | Battle points | 0 | Players | 5 | Duration | 1d 00:00:00 | Keys | 0/0"));
        // The first summon page shows the other monster; next moves to the Fire Dragon.
        host.click(screen.findViewById(R.id.next));
        assertTrue(host.shows(), host.shows().contains("Required level | 3 | Battle points | 10 | Players | 10 | Duration | 2d 00:00:00 | Keys | 1/1"));

        host.click(screen.findViewById(R.id.btn_summon));
        // Summoning adds a fifth entry to the list and battle 304 to the player's engaged battles.
        host.waitFor("the new battle", () -> battles.getCount() == 5);
        assertEquals("[\"302\",\"304\"]", world.player.get("engaged_battles").toString());
        host.click(screen.findViewById(R.id.btn_keys));
        // One key was used, leaving 1 owned, which keeps the summon button enabled.
        assertTrue(host.shows(), host.shows().contains("Keys let you summon monsters. | Fire key | Opens the lair of the Fire Dragon. | Owned: 1"));
        host.click(screen.findViewById(R.id.btn_create));
        assertTrue(screen.findViewById(R.id.btn_summon).isEnabled());
    }

    @Test
    public void summoningInMoreBattlesThanAllowedSaysSo() {
        // Allowing one engaged battle while already in 302 makes the summon refused and leaves the
        // engaged battles unchanged.
        Host.newPlayer("Aldric").addProperty("max_engaged_battles", 1);
        BattleActivity screen = open(R.id.ib_battle, BattleActivity.class);
        host.waitFor("the battles", () -> ((ListView) screen.findViewById(R.id.lv_battle)).getCount() == 4);
        host.click(screen.findViewById(R.id.btn_create));
        host.click(screen.findViewById(R.id.btn_summon));
        host.waitFor("the refusal", () -> host.shows().contains("[popup] You are already in too many battles."));
        assertEquals("[\"302\"]", world.player.get("engaged_battles").toString());
    }

    @Test
    public void theLootTableShowsTheSameIconsEachTimeItOpens() {
        Host.newPlayer("Aldric");
        BattleActivity screen = open(R.id.ib_battle, BattleActivity.class);
        host.waitFor("the battles", () -> ((ListView) screen.findViewById(R.id.lv_battle)).getCount() == 4);
        host.click(screen.findViewById(R.id.btn_create));
        // The loot table is opened twice to check that its icons are the same on the second
        // opening.
        for (int time = 0; time < 2; time++) {
            host.click(screen.findViewById(R.id.create).findViewById(R.id.ib_loot));
            ViewGroup loot = (ViewGroup) host.waitForDialogView(R.id.ll);
            assertTrue(host.shows(), host.shows().contains("[popup] Loot | Common: | 80% chance | Elixirs | 3 elixirs"
                    + " | Rare: | 20% chance | Troll crown | A rare helmet"));
            // The fourth child of the loot layout is the rare crown's row.
            ImageView crown = loot.getChildAt(3).findViewById(R.id.iv_loot);
            // shadowOf gives Robolectric's record of which resource the drawable was created from.
            assertEquals(R.drawable.r101mini, shadowOf(crown.getDrawable()).getCreatedFromResId());
            host.click(Host.dialog().findViewById(R.id.btn_close));
        }
    }

    @Test
    public void aFinishedBattleShowsItsRankingWithRewardsAndItsLog() {
        Host.newPlayer("Aldric");
        BattleActivity screen = openBattle(3);
        // A finished battle offers no join button and shows the over text in place of a countdown.
        assertFalse(screen.findViewById(R.id.btn_joinbattle).isShown());
        assertEquals(screen.getString(R.string.attack_news_spell_chrono_over), text(screen.findViewById(R.id.detail), R.id.tv_timevalue));

        host.click(screen.findViewById(R.id.btn_leaderboard));
        // The ranking lists each player with damage dealt and the loot won.
        host.waitFor("the ranking", () -> host.shows().contains("1. | Bjorn | Level 3 | 300 | Troll crown | 2. | Morgana | Level 4 | 0 | 3 elixirs"));
        host.click(screen.findViewById(R.id.btn_history));
        host.waitFor("the log", () -> host.shows().contains("Bjorn dealt 300 damage | 2 hours ago"));
    }
}

/*
 * Exercises the guild screen under Robolectric against a fake game server whose state lives in
 * world. Each test seeds a player, optionally adding it to guild 1 through GuildEndpoints, then
 * opens the guild tab, which sets main. It then clicks, long-presses and answers dialogs, and
 * checks both the views and the server state read back with guild, event and isMember. Seeding has
 * to come before openGuild, since the app loads the player and guild data at launch. row is how
 * every test finds a list entry: it scrolls the list the way a player would until the wanted row
 * is laid out.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.main.GuildActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import gameserver.GuildEndpoints;

/** The guild screen: create, join, event lists, reports, quit, members, wars and quests. */
@RunWith(HostRunner.class)
public class GuildTest extends AppTest {

    /**
     * Set by openGuild and null before it; the member test reads the app's user status from it.
     */
    private MainTabActivity main;

    /** A new player, member of guild 1 (Iron Wolves), its master or not. */
    private JsonObject member(boolean master) {
        JsonObject player = Host.newPlayer("Aldric");
        // Puts the already created player into guild 1 in world, so the app sees the membership at
        // launch.
        GuildEndpoints.enter(world, 1, master);
        return player;
    }

    /** Starts the app and opens the guild tab. */
    private GuildActivity openGuild() {
        host.launch();
        main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.guildtab));
        return host.waitForScreen(GuildActivity.class);
    }

    /** The row of a list that shows the text, scrolling the list down to it as a player does. */
    private View row(ListView lv, String text) {
        // Polls until the closure returns a row; only children currently laid out are searched,
        // since a ListView recycles views.
        return host.waitFor("a row with " + text, () -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                lv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // A match only counts while the list is on screen, so a row on a hidden page is
                // never returned.
                if (!found.isEmpty() && lv.isShown()) {
                    return lv.getChildAt(i);
                }
            }
            // With no match, the list scrolls one row per poll, or back to the top once the last
            // row is in view. For example, with 10 rows and rows 0 to 4 visible, selection moves
            // to 1; when row 9 becomes visible it jumps back to 0, so rows loaded later are still
            // reached.
            lv.setSelection(lv.getLastVisiblePosition() < lv.getCount() - 1 ? lv.getFirstVisiblePosition() + 1 : 0);
            return null;
        });
    }

    private String dialogText() {
        // Waits for the open dialog's view with id text and returns what it says.
        return ((TextView) host.waitForDialogView(R.id.text)).getText().toString();
    }

    private JsonObject guild(int id) {
        // Reads the fake server's guild from world, so asserts see what the app's requests
        // changed.
        return GuildEndpoints.guild(world, id);
    }

    /** Presses and holds the view past the long-press time, then lets go, as a finger does. */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Down and up share the same down time, as one gesture's events do.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing 1000 ms passes the platform's long-press timeout, so the view fires its long
        // click instead of a click.
        host.run(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        host.step(20);
    }

    private JsonObject event(int guildId, int eventId) {
        // Linear scan by id; null means the event is gone, which the delete checks rely on.
        for (JsonElement e : guild(guildId).getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsInt() == eventId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean isMember(int guildId, int num) {
        // Gson compares primitive types as well as values, so an id stored as a string would not
        // count here.
        return guild(guildId).getAsJsonArray("members").contains(new JsonPrimitive(num));
    }

    @Test
    public void createAGuildFromTheIntro() {
        // Level 15 is the level at which the create button may enable.
        Host.newPlayer("Aldric").addProperty("level", 15);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_intro).findViewById(R.id.ib_create));
        View create = host.waitForDialogView(R.id.ib_create);
        Dialog popup = Host.dialog();
        EditText name = popup.findViewById(R.id.et_guildname);
        // With an empty name, create stays disabled.
        assertFalse(create.isEnabled());
        name.setText("Iron Wolves");
        host.click(create);
        // The server refuses the name because guild 1 already has it.
        assertEquals(guild.getString(R.string.create_guild_name_already_exist), dialogText());
        host.click(host.waitForDialogView(R.id.close));

        // The first dialog is closed, so a fresh popup is fetched for the second try.
        host.click(guild.findViewById(R.id.guild_intro).findViewById(R.id.ib_create));
        popup = Host.dialog();
        ((EditText) popup.findViewById(R.id.et_guildname)).setText("Red Foxes");
        ((EditText) popup.findViewById(R.id.et_guildheadline)).setText("Quick and sly");
        host.click(popup.findViewById(R.id.ib_create));
        TextView title = guild.findViewById(R.id.guild_menu).findViewById(R.id.tv_guildname);
        host.waitFor("the new guild's menu", () -> title.isShown() && "Red Foxes".equals(title.getText().toString()));
        // The player's guild field now holds the new guild's id.
        JsonObject created = guild(world.getInt("guild"));
        assertEquals("Quick and sly", created.get("headline").getAsString());
        // The creator becomes its master.
        assertEquals(1, world.getInt("is_guild_master"));
    }

    @Test
    public void theCreateButtonNeedsLevel15AndAFiveLetterName() {
        // One level short: the button stays off even with a valid name.
        Host.newPlayer("Aldric").addProperty("level", 14);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_intro).findViewById(R.id.ib_create));
        View create = host.waitForDialogView(R.id.ib_create);
        ((EditText) Host.dialog().findViewById(R.id.et_guildname)).setText("Red Foxes");
        assertFalse(create.isEnabled());
    }

    @Test
    public void searchGuildsAndAskToJoinOne() {
        Host.newPlayer("Aldric");
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_intro).findViewById(R.id.ib_join));
        View page = guild.findViewById(R.id.guild_join);
        ListView list = page.findViewById(R.id.lv_guild);
        // Dawn Keepers is listed but cannot be joined.
        assertFalse(row(list, "Dawn Keepers").findViewById(R.id.ib_join).isEnabled());
        host.click(page.findViewById(R.id.btn_join_next));
        // Night Owls only turns up after the next page is loaded.
        row(list, "Night Owls");
        ((EditText) page.findViewById(R.id.et_search_guild)).setText("skull");
        host.click(page.findViewById(R.id.btn_search_guild));
        host.click(row(list, "Skull Riders").findViewById(R.id.ib_join));

        // Closes the confirmation shown after the request is sent.
        host.click(host.waitForDialogView(R.id.close));
        // The request becomes guild 2's first event and carries the player's num_id.
        JsonObject request = guild(2).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("member_request", request.get("type").getAsString());
        assertEquals(world.getInt("num_id"), request.get("user").getAsInt());
    }

    @Test
    public void acceptAMemberRequestThenAWarChallenge() {
        member(true);
        GuildActivity guild = openGuild();
        View menu = guild.findViewById(R.id.guild_menu);
        ListView events = menu.findViewById(R.id.lv_guildmenu);
        // The challenge shows in the default event list before any filter is chosen.
        row(events, "Skull Riders challenge you");
        // ib_demands switches the list to member requests.
        host.click(menu.findViewById(R.id.ib_demands));
        host.click(row(events, "Skarn asks to join").findViewById(R.id.ib_action));
        host.click(host.waitForDialogView(R.id.btn_yes));
        TextView said = (TextView) host.waitForDialogView(R.id.subtitle);
        assertEquals(guild.getString(R.string.ge_new_member_joined), said.getText().toString());
        // Accepting adds 2003, Skarn's id here, to guild 1's members.
        assertTrue(isMember(1, 2003));
        host.click(host.waitForDialogView(R.id.close));
        // The list reloads after accepting; waiting keeps the next click off a stale list.
        host.waitFor("the requests reloaded", events::isShown);

        // ib_questwar switches back to the war and quest events.
        host.click(menu.findViewById(R.id.ib_questwar));
        host.click(row(events, "Skull Riders challenge you").findViewById(R.id.ib_action));
        host.click(host.waitForDialogView(R.id.btn_yes));
        said = (TextView) host.waitForDialogView(R.id.subtitle);
        assertEquals(guild.getString(R.string.ge_war_engaged), said.getText().toString());
        // Accepting the challenge puts guild 1 at war with guild 2 and sets war 2 running.
        assertEquals(2, guild(1).get("in_war_with").getAsInt());
        assertEquals("running", GuildEndpoints.war(world, 2).get("state").getAsString());
    }

    @Test
    public void declineAChallengeAndARequestDeleteAnEventAndPurgeByLongPress() {
        member(true);
        GuildActivity guild = openGuild();
        View menu = guild.findViewById(R.id.guild_menu);
        ListView events = menu.findViewById(R.id.lv_guildmenu);
        host.click(row(events, "Skull Riders challenge you").findViewById(R.id.ib_delete));
        host.click(host.waitForDialogView(R.id.btn_yes));
        // Declining removes event 1 and marks war 2 declined.
        host.waitFor("the challenge declined", () -> event(1, 1) == null);
        host.waitFor("the war declined", () -> "declined".equals(GuildEndpoints.war(world, 2).get("state").getAsString()));
        // A plain event needs no confirmation: delete only marks it read and hides its row.
        host.click(row(events, "The guild reached level 3").findViewById(R.id.ib_delete));
        host.waitFor("the event read", () -> event(1, 4).has("read"));
        assertFalse(host.shows().contains("The guild reached level 3"));
        // A long press on delete asks to purge, and the row stays while the question is open.
        longPress(row(events, "Victory over Dawn Keepers").findViewById(R.id.ib_delete));
        assertEquals(guild.getString(R.string.guild_popup_purge), dialogText());
        assertTrue(host.shows().contains("Victory over Dawn Keepers"));
        // "No" leaves every event in place.
        host.click(host.waitForDialogView(R.id.btn_no));
        longPress(row(events, "Victory over Dawn Keepers").findViewById(R.id.ib_delete));
        Host.dialog().onBackPressed(); // the back key closes the popup as "no" does
        View background = guild.getParent().findViewById(R.id.popup_background);
        // The dimmed background must be hidden again after the popup goes, or the screen stays
        // dark.
        host.waitFor("the screen undimmed", () -> background.getVisibility() == View.INVISIBLE);

        host.click(menu.findViewById(R.id.ib_demands));
        host.click(row(events, "Skarn asks to join").findViewById(R.id.ib_delete));
        host.click(host.waitForDialogView(R.id.btn_yes));
        // Declining a request deletes event 5 without adding Skarn.
        host.waitFor("the request declined", () -> event(1, 5) == null);
        assertFalse(isMember(1, 2003));
        longPress(row(events, "Morgana joined the guild").findViewById(R.id.ib_delete));
        assertEquals(guild.getString(R.string.guild_popup_purge), dialogText());
        assertTrue(host.shows().contains("Morgana joined the guild"));
        host.click(host.waitForDialogView(R.id.btn_yes));
        // "Yes" on purge empties guild 1's events and then the list.
        host.waitFor("the events purged", () -> guild(1).getAsJsonArray("events").size() == 0);
        host.waitFor("the purged rows gone", () -> events.getChildCount() == 0);
    }

    @Test
    public void seeAWarReportAndAQuestReport() {
        member(false);
        GuildActivity guild = openGuild();
        ListView events = guild.findViewById(R.id.guild_menu).findViewById(R.id.lv_guildmenu);
        host.click(row(events, "Victory over Dawn Keepers").findViewById(R.id.ib_action));
        // The war report opens on one team's fighters: Morgana is listed, Halvar is not.
        ListView fighters = (ListView) host.waitForDialogView(R.id.lv_member_report);
        Dialog report = Host.dialog();
        row(fighters, "Morgana");
        assertFalse(host.shows().contains("Halvar"));
        // The right-hand team selector swaps the list to the other side.
        host.click(report.findViewById(R.id.right_report).findViewById(R.id.ib_team_select));
        row(fighters, "Halvar");
        assertFalse(host.shows().contains("Bjorn"));
        host.click(report.findViewById(R.id.btn_close));

        host.click(row(events, "Dark Forest cleared").findViewById(R.id.ib_action));
        TextView active = (TextView) host.waitForDialogView(R.id.tv_members);
        // The quest report is loaded once the active member count reads 2.
        host.waitFor("the quest report", () -> "2".equals(active.getText().toString()));
        String shows = host.shows();
        assertTrue(shows, shows.contains("0:00:00") && shows.contains("Win attacks | Bjorn | 6"));
    }

    @Test
    public void quitTheGuild() {
        member(false);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_quit));
        host.click(host.waitForDialogView(R.id.btn_yes));
        // Leaving brings back the intro page, and the server clears the guild and the membership.
        host.waitFor("the intro", () -> guild.findViewById(R.id.guild_intro).isShown());
        assertEquals(0, world.getInt("guild"));
        assertFalse(isMember(1, world.getInt("num_id")));
    }

    @Test
    public void theMasterCannotQuit() {
        member(true);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_quit));
        host.click(host.waitForDialogView(R.id.btn_yes));
        // The master's quit is refused with an error and the guild is kept.
        assertEquals(guild.getString(R.string.guild_error_quit), dialogText());
        assertEquals(1, world.getInt("guild"));
    }

    @Test
    public void manageAMembersRightsKickAMemberAndHandOverTheGuild() {
        // The player's sword fades: each step of its animation runs on the activity that shows the row.
        member(true).addProperty("weapon1_asset_id", "w52");
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_members));
        View page = guild.findViewById(R.id.guild_members);
        ListView members = page.findViewById(R.id.lv_guildperson);
        row(members, "Aldric");
        // Waits in real time rather than stepped time, so the fade animation runs against the live
        // row.
        host.waitRealTime(1500);
        View detail = page.findViewById(R.id.set_rights_person);
        View back = page.findViewById(R.id.ib_back);

        host.click(row(members, "Morgana").findViewById(R.id.btn_edit));
        // Back enables only once the member's rights have loaded, so it serves as the load signal.
        host.waitFor("Morgana's rights", back::isEnabled);
        assertTrue(((ToggleButton) detail.findViewById(R.id.tb_accept_members)).isChecked());
        ToggleButton kick = detail.findViewById(R.id.tb_kick);
        assertFalse(kick.isChecked());
        // Toggling kick and pressing back saves it; rights are keyed by the member's id as a
        // string, here "2002".
        host.click(kick);
        host.click(back);
        host.waitFor("the rights saved", () -> guild(1).getAsJsonObject("rights").getAsJsonObject("2002")
                .get("kick_members").getAsInt() == 1);

        host.click(row(members, "Bjorn").findViewById(R.id.btn_edit));
        host.waitFor("Bjorn's rights", back::isEnabled);
        // Kicking Bjorn, id 2001, removes him from guild 1's members.
        host.click(detail.findViewById(R.id.btn_kick));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("Bjorn kicked", () -> !isMember(1, 2001));

        host.click(row(members, "Morgana").findViewById(R.id.btn_edit));
        host.waitFor("Morgana's rights", back::isEnabled);
        // Handing over the guild makes 2002 master, and the app's own status drops the master
        // flag.
        host.click(detail.findViewById(R.id.btn_makechief));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("Morgana made master", () -> !main.getUserStatus().is_guild_master);
        assertEquals(2002, guild(1).get("master").getAsInt());
    }

    @Test
    public void attackAMemberOfAnotherGuildPlainAndSpecial() {
        member(false);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_search));
        ListView found = guild.findViewById(R.id.guild_search).findViewById(R.id.lv_guild);
        host.click(row(found, "Skull Riders").findViewById(R.id.ib_members));
        ListView members = guild.findViewById(R.id.guild_members).findViewById(R.id.lv_guildperson);
        // A plain tap attacks at once and opens the fight dialog naming the enemy.
        host.click(row(members, "Gorion").findViewById(R.id.btn_attack_attack));
        TextView enemy = (TextView) host.waitForDialogView(R.id.tv_enemy_name);
        assertTrue(enemy.getText().toString().contains("Gorion"));
        host.click(Host.dialog().findViewById(R.id.btn_close));

        // A long press offers the special attack instead.
        longPress(row(members, "Gorion").findViewById(R.id.btn_attack_attack));
        host.click(host.waitForDialogView(R.id.ib_aggress));
        enemy = (TextView) host.waitForDialogView(R.id.tv_enemy_name);
        assertTrue(enemy.getText().toString().contains("Gorion"));
        // Starting from 10 bravery, the plain attack cost 1 and the special one 2, leaving 7.
        assertEquals(10 - 1 - 2, world.getInt("bravery"));
    }

    @Test
    public void declareAnEpicWarWithMercenariesAndPotions() {
        member(true);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_search));
        ListView found = guild.findViewById(R.id.guild_search).findViewById(R.id.lv_guild);
        // Dawn Keepers cannot be declared on.
        assertFalse(row(found, "Dawn Keepers").findViewById(R.id.ib_declarewars).isEnabled());
        host.click(row(found, "Skull Riders").findViewById(R.id.ib_declarewars));
        View page = guild.findViewById(R.id.guild_declarewar);
        assertEquals("Skull Riders", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        // Selects an epic war, then switches on mercenaries and the potion.
        host.click(page.findViewById(R.id.epic_war));
        host.click(page.findViewById(R.id.tb_mercenaries));
        host.click(page.findViewById(R.id.tb_potion));
        host.click(page.findViewById(R.id.ib_war));
        host.click(host.waitForDialogView(R.id.btn_yes));

        TextView title = (TextView) host.waitForDialogView(R.id.title);
        assertEquals(guild.getString(R.string.declare_war_ok_title), title.getText().toString());
        JsonObject war = GuildEndpoints.war(world, 3);
        // War 3 is the new one; joining four fields into one string checks type, defender,
        // mercenaries and invisibility in a single assert, with the potion toggle stored as
        // invisibility.
        assertEquals("epic 2 1 1", war.get("type").getAsString() + " " + war.get("defender_id") + " "
                + war.get("mercenaries") + " " + war.get("invisibility"));
    }

    @Test
    public void browseAQuestsLevelsAndStartIt() {
        member(true);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_see_quests));
        View map = guild.findViewById(R.id.guild_questmap);
        // With no quest running the map shows its not-engaged marker.
        host.waitFor("no quest running", () -> map.findViewById(R.id.quest_not_engaged).isShown());
        host.click(map.findViewById(R.id.darkforest).findViewById(R.id.ib_go));

        View start = host.waitForDialogView(R.id.ib_startquest);
        Dialog popup = Host.dialog();
        TextView xp = popup.findViewById(R.id.tv_xp);
        // Level 1 is selected first and shows +100 xp.
        host.waitFor("level 1", () -> "+100".equals(xp.getText().toString()));
        host.click(popup.findViewById(R.id.level3));
        host.waitFor("level 3", () -> "+300".equals(xp.getText().toString()) && start.isShown());
        // Level 3 shows +300 xp but cannot be started.
        assertFalse(start.isEnabled());
        host.click(popup.findViewById(R.id.level2));
        host.waitFor("level 2", () -> "+200".equals(xp.getText().toString()) && start.isShown());
        host.click(start);
        host.click(host.waitForDialogView(R.id.btn_yes));

        TextView left = (TextView) host.waitForDialogView(R.id.tv_timeleft);
        // A level 2 quest counts down from one to two hours, so the text starts 01 or 02.
        host.waitFor("the running quest", () -> left.getText().toString().matches("0[12]:\\d\\d:\\d\\d"));
        host.waitFor("the tasks", () -> host.shows().contains("Win attacks | 0/20"));
        // The server's player now has a level 2 current quest.
        assertEquals(2, world.player.getAsJsonObject("cur_quest").get("level").getAsInt());
        host.click(Host.dialog().findViewById(R.id.ib_ok));
    }

    @Test
    public void followTheRunningQuestsCountdownAndTasks() {
        JsonObject player = member(false);
        JsonObject quest = new JsonObject();
        quest.addProperty("location", "dark-forest");
        quest.addProperty("level", 1);
        // Ends 600 s from now; the two task counters start at 10 and 5.
        quest.addProperty("end_time", System.currentTimeMillis() / 1000 + 600);
        quest.add("cur_quest_actions", JsonParser.parseString("[{\"done\": 10}, {\"done\": 5}]"));
        player.add("cur_quest", quest);
        GuildActivity guild = openGuild();
        host.click(guild.findViewById(R.id.guild_menu).findViewById(R.id.ib_see_quests));
        View map = guild.findViewById(R.id.guild_questmap);
        host.click(map.findViewById(R.id.darkforest).findViewById(R.id.ib_go));

        TextView left = (TextView) host.waitForDialogView(R.id.tv_timeleft);
        // 600 s would read 00:10:00; by the time the dialog shows it is below, for example
        // 00:09:59.
        host.waitFor("the countdown", () -> left.getText().toString().matches("00:0\\d:\\d\\d"));
        String first = left.getText().toString();
        host.waitFor("the tasks", () -> host.shows().contains("Do tasks | 5/20"));
        assertTrue(Host.dialog().findViewById(R.id.checked).isShown());
        // Strings of the same fixed-width format compare like the times they show, so a smaller
        // string means the countdown ticked.
        host.waitFor("a second later", () -> left.getText().toString().compareTo(first) < 0);
        // With a quest running, the not-engaged marker stays hidden.
        assertFalse(map.findViewById(R.id.quest_not_engaged).isShown());
        host.click(Host.dialog().findViewById(R.id.ib_ok));
    }
}

/*
 * Each test seeds a player in the world, calls start() to launch the app and reach the main tabs,
 * and then drives work, character, bag, achievement, settings, gift, slot and leaderboard screens.
 * Checks read both the shown views and the world's player fields. The row and has helpers only
 * search child views that are currently attached to a list or grid. That is why the class asks for
 * a tall screen so all rows are laid out, and why the job test scrolls the grid before each
 * lookup. bagPage finds a pager page by its left offset, and tapBagCell clicks through the grid's
 * item click path and then steps the host.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrelin.heroiclegends.dto.AchievementStatusPart;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.main.AchievementActivity;
import com.ixrelin.heroiclegends.views.main.ChangeJobActivity;
import com.ixrelin.heroiclegends.views.main.ChooseContactActivity;
import com.ixrelin.heroiclegends.views.main.ForumActivity;
import com.ixrelin.heroiclegends.views.main.GiftActivity;
import com.ixrelin.heroiclegends.views.main.HelpActivity;
import com.ixrelin.heroiclegends.views.main.LeaderBoardActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;
import com.ixrelin.heroiclegends.views.main.SettingsActivity;
import com.ixrelin.heroiclegends.views.main.SlotActivity;
import com.ixrelin.heroiclegends.views.main.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gameserver.WorkEndpoints;

/** Work, jobs, skill points, character sheet and bag, achievements, settings, gifts, slot machine, leaderboards. */
@RunWith(HostRunner.class)
@Config(qualifiers = "h1280dp") // a tall screen, so that lists show all their rows
public class WorkTest extends AppTest {

    /**
     * Launches the app and returns the main tab activity once shown; callers must seed the player
     * before calling it.
     */
    private MainTabActivity start() {
        host.launch();
        return host.waitForScreen(MainTabActivity.class);
    }

    @Test
    public void doATaskThenSeeItsMasteryAndTheLevelUp() {
        JsonObject player = Host.newPlayer("Aldric");
        // The test expects 99 xp plus one task to reach level 2.
        player.addProperty("xp", 99);
        // Mastery for baker1 is seeded with warn 0 and a reward of 100 gold and one elixir, so the
        // task below should end with the mastery popup showing "+100 gold".
        player.add("tasks_mastery", JsonParser.parseString(
                "[{\"task_id\":\"baker1\",\"warn\":0,\"rew_money\":100,\"rew_elixirs\":1,\"pourc\":90}]"));
        MainTabActivity main = start();
        host.click(main.findViewById(R.id.worktab));
        WorkActivity work = host.waitForScreen(WorkActivity.class);
        ListView tasks = work.findViewById(R.id.lv_tasklist);
        // Four rows: the header plus the baker's three tasks.
        assertEquals(4, tasks.getCount()); // the header and the baker's three tasks
        host.click(row(tasks, work.getString(R.string.baker1title)).findViewById(R.id.btn_dotask));

        String earned = ((TextView) host.waitForDialogView(R.id.tv_moneyearned)).getText().toString();
        // substring(1) drops the first character of the earned text before parsing the number.
        int money = Integer.parseInt(earned.substring(1));
        // The test expects a random reward from 10 to 19.
        assertTrue(earned, money >= 10 && money < 20);
        host.waitFor("the reply", () -> main.getUserStatus().level == 2);
        // The popups come one after another: the task result first, then mastery, then the level
        // up, and each one must be closed before the next is waited for.
        host.click(Host.dialog().findViewById(R.id.btn_close));
        host.waitFor("the mastery popup", () -> host.shows().contains("+100 gold"));
        // The test expects the world to add the task reward and the 100 mastery gold to a starting
        // 500: with 15 earned, that is 615.
        assertEquals(500 + money + 100, world.getInt("money"));
        // The test expects 9 inergia after one task.
        assertEquals(9, world.getInt("inergia"));
        host.click(Host.dialog().findViewById(R.id.btn_close));
        host.waitFor("the level-up popup", () -> host.shows().contains("You reached level 2! +3 skill points"));
        // The world clears the mastery warn flag once it has been shown.
        assertEquals(0, world.player.getAsJsonArray("tasks_mastery").get(0).getAsJsonObject().get("warn").getAsInt());

        // The level-up popup offers 3 points; after one goes on inergia the test expects its
        // maximum to be 11 and 2 points to be left.
        host.click(Host.dialog().findViewById(R.id.ib_upskill));
        host.click(host.waitForDialogView(R.id.btn_skill_inergia_plus));
        host.click(Host.dialog().findViewById(R.id.btn_confirm));
        host.waitFor("the point on inergia", () -> main.getUserStatus().inergia_max == 11);
        assertEquals(2, world.getInt("skill_points"));
    }

    @Test
    public void tooLittleInergiaOpensTheNotEnoughPopup() {
        // One point of inergia, which the test expects to be too little for the baker's second
        // task.
        Host.newPlayer("Aldric").addProperty("inergia", 1);
        MainTabActivity main = start();
        host.click(main.findViewById(R.id.worktab));
        WorkActivity work = host.waitForScreen(WorkActivity.class);
        host.click(row(work.findViewById(R.id.lv_tasklist), work.getString(R.string.baker2title)).findViewById(R.id.btn_dotask));

        host.waitFor("the not enough popup", () -> host.shows().contains(work.getString(R.string.popup_nomore_missing_inergia)));
        // No task is counted when the popup refuses.
        assertEquals(0, world.getInt("stat_tasks_done"));
    }

    @Test
    public void theLevelUpPopupOpensOnceWhenTheTaskPopupClosesBeforeTheReply() {
        JsonObject player = Host.newPlayer("Aldric");
        player.addProperty("xp", 99);
        player.add("tasks_mastery", JsonParser.parseString("[{\"task_id\":\"baker2\",\"warn\":0,\"rew_money\":200,"
                + "\"rew_elixirs\":1,\"pourc\":10},{\"task_id\":\"baker3\",\"warn\":0,\"rew_money\":300,\"rew_elixirs\":1,\"pourc\":10}]"));
        MainTabActivity main = start();
        host.click(main.findViewById(R.id.worktab));
        WorkActivity work = host.waitForScreen(WorkActivity.class);
        // Both taps before the main looper runs again: the reply comes once the popup is closed.
        row(work.findViewById(R.id.lv_tasklist), work.getString(R.string.baker1title)).findViewById(R.id.btn_dotask).performClick();
        Host.dialog().findViewById(R.id.btn_close).performClick();

        host.waitFor("the level-up popup", () -> host.shows().contains("You reached level 2!"));
        // One more second lets a second level-up popup appear if the app would open one.
        host.run(1000);
        int popups = 0;
        // Only dialogs still showing that contain tv_levelup are counted, and exactly one must be
        // found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            popups += dialog.isShowing() && dialog.findViewById(R.id.tv_levelup) != null ? 1 : 0;
        }
        assertEquals(1, popups);
    }

    @Test
    @Config(qualifiers = "h320dp") // a short screen: the job grid scrolls and reuses its cells
    public void changeToAnUnlockedJobAndGetItsTasks() {
        Host.newPlayer("Aldric").addProperty("level", 3);
        MainTabActivity main = start();
        host.click(main.findViewById(R.id.worktab));
        WorkActivity work = host.waitForScreen(WorkActivity.class);
        host.click(work.findViewById(R.id.btn_changework));
        ChangeJobActivity change = host.waitForScreen(ChangeJobActivity.class);
        GridView jobs = change.findViewById(R.id.gv_jobs);
        View alchemist = row(jobs, change.getString(R.string.chjob_button_alchemist));
        TextView lock = alchemist.findViewById(R.id.tv_locked);
        assertTrue(lock.isShown());
        // The lock label shows the level needed, 5, while the player is level 3.
        assertEquals("5", lock.getText().toString());
        assertFalse(row(jobs, change.getString(R.string.chjob_button_woodcutter)).findViewById(R.id.tv_locked).isShown());
        host.click(alchemist.findViewById(R.id.iv_job));
        // The hidden progress bar shows that no change request was sent.
        assertFalse(change.findViewById(R.id.pgb).isShown()); // a locked job does nothing
        // setSelection alone does not lay the grid out, so the test waits until position 9 is
        // attached before looking up the tailor cell.
        jobs.setSelection(9);
        host.waitFor("the last cells", () -> jobs.getLastVisiblePosition() == 9);
        View tailor = row(jobs, change.getString(R.string.chjob_button_tailor));
        assertEquals("13", ((TextView) tailor.findViewById(R.id.tv_locked)).getText().toString());
        host.click(tailor.findViewById(R.id.iv_job));
        assertFalse(change.findViewById(R.id.pgb).isShown());
        // Scrolled back, because row only finds cells that are attached.
        jobs.setSelection(0);
        host.waitFor("the first cells", () -> jobs.getFirstVisiblePosition() == 0);

        host.click(row(jobs, change.getString(R.string.chjob_button_woodcutter)).findViewById(R.id.iv_job));
        host.waitForScreen(WorkActivity.class);
        host.waitFor("the woodcutter's tasks", () -> has(work.findViewById(R.id.lv_tasklist), work.getString(R.string.woodcutter1title)));
        assertEquals("woodcutter", world.player.get("job_name").getAsString());
        // The job change returns to the work tab without finishing the main activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void spendSkillPointsFromTheCharacterSheet() {
        Host.newPlayer("Aldric").addProperty("skill_points", 3);
        MainTabActivity main = start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        host.click(character.findViewById(R.id.ll_skillpoints));
        // Two armor points and one strength point use all 3 points, after which the agility plus
        // button is disabled.
        host.click(host.waitForDialogView(R.id.btn_skill_armor_plus));
        host.click(Host.dialog().findViewById(R.id.btn_skill_armor_plus));
        host.click(Host.dialog().findViewById(R.id.btn_skill_strength_plus));
        assertFalse(Host.dialog().findViewById(R.id.btn_skill_agility_plus).isEnabled());
        host.click(Host.dialog().findViewById(R.id.btn_confirm));

        host.waitFor("the points spent", () -> !character.findViewById(R.id.ll_skillpoints).isShown());
        // The test expects armor_max 12 and strength 6, one point per click over bases of 10 and
        // 5.
        assertEquals(12, world.getInt("armor_max"));
        assertEquals(6, world.getInt("strength"));
        assertEquals(0, world.getInt("skill_points"));
        assertEquals(6, main.getUserStatus().strength);
        // The sheet shows the computed strength, not the raw stat.
        assertEquals(main.getUserStatus().computedStrength + "", ((TextView) character.findViewById(R.id.tv_strength_value)).getText().toString());
    }

    @Test
    public void theCharacterSheetShowsTheHeroAndEquipsOrSellsBagItems() {
        JsonObject player = Host.newPlayer("Aldric");
        player.addProperty("stat_tasks_done", 42);
        // Two bag slots with zero bonuses: h1 in slot 1 and w1 in slot 2.
        player.add("user_slots", JsonParser.parseString("[{\"num_slot\":1,\"contents\":\"h1\",\"strength\":0,\"agility\":0,"
                + "\"armor\":0,\"life\":0,\"rate\":0},{\"num_slot\":2,\"contents\":\"w1\",\"strength\":0,\"agility\":0,"
                + "\"armor\":0,\"life\":0,\"rate\":0}]"));
        start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        String sheet = host.shows();
        // The sheet should show the name, "100/100", "10/10" and the 42 tasks done.
        assertTrue(sheet, sheet.contains("Aldric") && sheet.contains("100/100") && sheet.contains("10/10") && sheet.contains("42"));
        ViewPager bag = character.findViewById(R.id.viewpager_mybag);
        assertEquals(2, bag.getAdapter().getCount()); // 8 slots, then the buy cell on a page of its own

        // Equipping h1 should set top_asset_id, mark the cell as equipped and raise the computed
        // armor maximum to 11.
        tapBagCell(bag, 0);
        host.click(host.waitForDialogView(R.id.btn_equip));
        host.waitFor("the top worn", () -> "h1".equals(world.player.get("top_asset_id").getAsString())
                && bagCell(bag, 0).findViewById(R.id.iv_equipped).isShown());
        assertEquals(11, ((MainTabActivity) character.getParent()).getUserStatus().computedArmorMax);

        tapBagCell(bag, 1);
        host.click(host.waitForDialogView(R.id.btn_sell));
        TextView price = (TextView) host.waitForDialogView(R.id.text);
        // The sell prompt shows a price of 26 for the sword.
        assertEquals(character.getString(R.string.mycharacter_bag_sellcost, 26), price.getText().toString());
        host.click(Host.dialog().findViewById(R.id.btn_yes));
        // 500 plus the 26 gained gives 526.
        host.waitFor("the sword sold", () -> world.getInt("money") == 526);
        // The sold item's slot is removed from the world.
        assertEquals(1, world.player.getAsJsonArray("user_slots").size());
    }

    @Test
    public void theLastBagCellBuysASlot() {
        Host.newPlayer("Aldric");
        start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        ViewPager bag = character.findViewById(R.id.viewpager_mybag);
        // The short runs let the pager lay out before and after the move to page 1, so bagPage can
        // find that page by its offset.
        host.run(100);
        bag.setCurrentItem(1);
        host.run(100);
        tapBagCell(bag, 0);
        host.click(host.waitForDialogView(R.id.btn_yes));

        // After buying, page 1 should hold two cells, the new ninth slot and the buy cell.
        host.waitFor("the ninth slot", () -> bag.getAdapter().getCount() == 2 && bagPage(bag, 1).getCount() == 2);
        assertEquals(9, world.getInt("bag_nb_slots"));
    }

    @Test
    public void aWeaponThatLowersAgilityLowersItOnceHoweverOftenStatsAreCounted() {
        JsonObject player = Host.newPlayer("Aldric");
        // A worn weapon with -2 agility against a raw 5 should show 3.
        player.addProperty("weapon1_asset_id", "w1");
        player.add("user_slots", JsonParser.parseString("[{\"num_slot\":1,\"contents\":\"w1\",\"strength\":0,\"agility\":-2,"
                + "\"armor\":0,\"life\":0,\"rate\":0}]"));
        MainTabActivity main = start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        TextView agility = character.findViewById(R.id.tv_agility_value);
        assertEquals("3", agility.getText().toString());
        // Each return from achievements counts the stats again; the shown value must stay 3 and
        // the raw agility 5.
        for (int i = 0; i < 2; i++) {
            host.click(character.findViewById(R.id.btn_achievements));
            host.click(host.waitForScreen(AchievementActivity.class).findViewById(R.id.ib_close));
            host.waitForScreen(MyCharacterActivity.class);
        }
        assertEquals("3", agility.getText().toString());
        assertEquals(5, main.getUserStatus().agility);
    }

    @Test
    public void achievementsAreListedAndFiltered() {
        // One achievement with 0 remaining counts as achieved, the other with 400 remaining is in
        // progress.
        Host.newPlayer("Aldric").add("achievements", JsonParser.parseString(
                "[{\"type\":\"hw\",\"level\":6,\"param\":\"5|elx|100\",\"warn\":\"\",\"remain\":0},"
                + "{\"type\":\"gm\",\"level\":2,\"param\":\"1|life|1000\",\"warn\":\"\",\"remain\":400}]"));
        start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        host.click(character.findViewById(R.id.btn_achievements));
        AchievementActivity achievements = host.waitForScreen(AchievementActivity.class);
        ListView list = achievements.findViewById(R.id.lv_achievements);
        host.run(100);
        assertEquals(2, list.getCount());
        assertTrue(host.shows(), host.shows().contains("Do 100 tasks.") && host.shows().contains("5 elixirs") && host.shows().contains("400 more to go"));

        // The achieved filter keeps only "hw", the progress filter only "gm", and all shows both
        // again.
        host.click(achievements.findViewById(R.id.btn_achieved));
        assertEquals("hw", ((AchievementStatusPart) list.getItemAtPosition(0)).type.name());
        assertEquals(1, list.getCount());
        // The click goes to the container, yet the test expects btn_progress to become selected.
        host.click(achievements.findViewById(R.id.rl_progress));
        assertEquals(1, list.getCount());
        assertEquals("gm", ((AchievementStatusPart) list.getItemAtPosition(0)).type.name());
        assertTrue(achievements.findViewById(R.id.btn_progress).isSelected());
        host.click(achievements.findViewById(R.id.rl_all));
        assertEquals(2, list.getCount());

        host.click(achievements.findViewById(R.id.ib_close));
        // Closing returns to the same character activity instance.
        assertEquals(character, host.waitForScreen(MyCharacterActivity.class));
    }

    @Test
    public void settingsSendTheNotificationsAndKeepMusicAndSound() {
        Host.newPlayer("Aldric");
        start();
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.btn_settings));
        SettingsActivity settings = host.waitForScreen(SettingsActivity.class);
        // Each toggle sends its own field, and notif_inergia must stay at 1 because it was never
        // touched.
        host.click(settings.findViewById(R.id.tb_gift));
        host.waitFor("gift notifications off", () -> world.getInt("notif_gifts") == 0);
        host.click(settings.findViewById(R.id.tb_promo));
        host.waitFor("guild notifications off", () -> world.getInt("notif_guild_events") == 0);
        assertEquals(1, world.getInt("notif_inergia"));

        host.click(settings.findViewById(R.id.tb_music));
        host.click(settings.findViewById(R.id.tb_sound));
        // Music and sound are stored locally; the default of true in getBoolean makes a missing
        // key fail the check.
        SharedPreferences prefs = settings.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("pref_music", true));
        assertFalse(prefs.getBoolean("pref_sound", true));
    }

    @Test
    public void helpAndForumOpenAndComeBack() {
        Host.newPlayer("Aldric");
        MainTabActivity main = start();
        MyCharacterActivity character = host.waitForScreen(MyCharacterActivity.class);
        host.click(character.findViewById(R.id.ib_help));
        HelpActivity help = host.waitForScreen(HelpActivity.class);
        assertTrue(host.shows(), host.shows().contains(help.getString(R.string.help_title)));
        host.click(help.findViewById(R.id.btn_close));
        assertEquals(character, host.waitForScreen(MyCharacterActivity.class));

        host.click(character.findViewById(R.id.ib_forum));
        ForumActivity forum = host.waitForScreen(ForumActivity.class);
        // Back on the forum should return to the character screen without finishing it or the main
        // activity.
        forum.onBackPressed();
        assertEquals(character, host.waitForScreen(MyCharacterActivity.class));
        assertFalse(character.isFinishing() || main.isFinishing());
    }

    @Test
    public void sendAGiftToAChosenPlayer() {
        Host.newPlayer("Aldric");
        start();
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_gift));
        GiftActivity gifts = host.waitForScreen(GiftActivity.class);
        // "Gifts today: 0/5" shows that the gift list has loaded.
        host.waitFor("the gift list", () -> host.shows().contains("Gifts today: 0/5"));
        GridView list = gifts.findViewById(R.id.gv_gifts);
        host.click(row(list, "Flower").findViewById(R.id.ib_send));

        ChooseContactActivity choose = host.waitForScreen(ChooseContactActivity.class);
        ((EditText) choose.findViewById(R.id.et_search)).setText("Gor");
        host.click(choose.findViewById(R.id.ib_search));
        host.waitFor("the players found", () -> host.shows().contains("Gorion"));
        ListView found = choose.findViewById(R.id.lv_contact);
        View gorion = row(found, "Gorion");
        // The player id is read from the adapter item at the position of the row that shows
        // Gorion.
        int num = ((EnemyPart) found.getItemAtPosition(found.getPositionForView(gorion))).enemyId;
        // The old adapter is kept so that the wait can tell when the list has been reloaded on
        // return.
        Object before = list.getAdapter();
        host.click(gorion.findViewById(R.id.btn_choose));
        host.waitForScreen(GiftActivity.class);
        host.waitFor("the gift list reloaded", () -> list.getAdapter() != before);
        // A confirmation dialog asks before the gift is sent.
        host.click(host.waitForDialogView(R.id.btn_yes));

        host.waitFor("the gift sent popup", () -> host.shows().contains(gifts.getString(R.string.gift_sent_title)));
        host.waitFor("the count", () -> host.shows().contains("Gifts today: 1/5"));
        // The Flower's send button is disabled once it has been sent today.
        assertFalse(row(list, "Flower").findViewById(R.id.ib_send).isEnabled());
        // The world records gift 1 sent to the chosen player's id.
        JsonObject sent = WorkEndpoints.sentGifts(world).get(0).getAsJsonObject();
        assertEquals(1, sent.get("gift_id").getAsInt());
        assertEquals(num, sent.get("player_id").getAsInt());
    }

    @Test
    public void aSpinShowsItsResultAndTheLastChipStopsTheMachine() {
        JsonObject player = Host.newPlayer("Aldric");
        // One chip, with the world set to return the slot result sl2 and a gain of 50.
        player.addProperty("chips", 1);
        player.addProperty("sm", "sl2");
        player.addProperty("sm_coins_gain", 50);
        start();
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_lotery));
        SlotActivity slot = host.waitForScreen(SlotActivity.class);
        // "(1)" is the chip count shown on the machine.
        assertTrue(host.shows(), host.shows().contains("(1)"));
        host.click(slot.findViewById(R.id.ib_launch));

        TextView won = (TextView) host.waitForDialogView(R.id.tv_won_amount);
        // The won amount of 50 is added to the 500 for 550, and with no chips left the launch
        // button turns off.
        assertEquals("50", won.getText().toString());
        assertEquals(550, world.getInt("money"));
        assertEquals(0, world.getInt("chips"));
        assertFalse(slot.findViewById(R.id.ib_launch).isEnabled());
    }

    @Test
    public void eachLeaderboardButtonLoadsItsEntries() {
        // The guild is set so that the my-guild board has entries.
        Host.newPlayer("Aldric").addProperty("guild", 1);
        MainTabActivity main = start();
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_legends));
        LeaderBoardActivity board = host.waitForScreen(LeaderBoardActivity.class);
        ListView list = board.findViewById(R.id.lv);
        // The last pair repeats btn_money, so its wait needs the list to change back from the
        // guild board.
        String[][] boards = {{"btn_attack", "Gorion"}, {"btn_money", "Bjorn"}, {"btn_tasks", "Kael"},
                {"btn_guilds", "Dawn Keepers"}, {"btn_quests", "Iron Wolves"}, {"btn_wars", "Dawn Keepers"},
                {"btn_myguild", "Morgana"}, {"btn_money", "Bjorn"}};
        // The default board, levels, is led by Kael.
        host.waitFor("the level board", () -> first(list, "Kael"));
        for (String[] button : boards) {
            // getIdentifier turns each button's id name into its resource id.
            host.click(board.findViewById(board.getResources().getIdentifier(button[0], "id", board.getPackageName())));
            // Both the expected leader in the first row and the hidden progress bar are needed, so
            // a stale list is not accepted.
            host.waitFor(button[0] + " led by " + button[1], () -> first(list, button[1]) && !board.findViewById(R.id.pgb_items).isShown());
        }
        // The final money board should hold 3 entries with a rank value of 3.
        assertEquals(3, list.getCount());
        assertEquals("3", ((TextView) board.findViewById(R.id.tv_rankvalue)).getText().toString());

        // Back on the screen after another tab, the global level board shows again.
        host.click(main.findViewById(R.id.mycharactertab));
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_legends));
        // The same list view is reused, and it must show the level board again.
        host.waitFor("the global level board", () -> first(list, "Kael") && !board.findViewById(R.id.pgb_items).isShown());
    }

    /**
     * True only when a first row is attached and its pseudo text equals the given name.
     */
    private static boolean first(ListView list, String pseudo) {
        return list.getChildCount() > 0 && pseudo.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_pseudo)).getText().toString());
    }

    /**
     * Pager children are matched by their left offset, page times pager width, rather than by
     * child index; throws if that page is not laid out.
     */
    private static GridView bagPage(ViewPager bag, int page) {
        for (int i = 0; i < bag.getChildCount(); i++) {
            if (bag.getChildAt(i).getLeft() == page * bag.getWidth()) {
                return (GridView) bag.getChildAt(i);
            }
        }
        throw new AssertionError("No bag page " + page);
    }

    private static View bagCell(ViewPager bag, int cell) {
        // The cell index counts within the page currently shown, not across the whole bag.
        return bagPage(bag, bag.getCurrentItem()).getChildAt(cell);
    }

    /** A tap on a cell of the bag page shown. */
    private void tapBagCell(ViewPager bag, int cell) {
        GridView grid = bagPage(bag, bag.getCurrentItem());
        // The item click goes through the grid's listener with the cell as the position, and
        // step(20) then lets the resulting dialog come up.
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
        host.step(20);
    }

    /** The shown child of a list (or grid) that has a text view showing the given text. */
    private static View row(ViewGroup list, String text) {
        // Only attached children are checked, so a row scrolled out of view is not found and the
        // call throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Depth-first: true when this view, or any view below it, is a text view whose text equals the
     * given text exactly.
     */
    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

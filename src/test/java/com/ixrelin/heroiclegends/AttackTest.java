/*
 * Each test seeds a fresh player with Host.newPlayer, adjusts its JSON fields before the app is
 * launched, then drives the screens through host and checks two things: the text host.shows()
 * reports, and the values stored in world. Dialog text is expected with a "[popup]" prefix and
 * visible texts joined by " | ". host.waitFor keeps polling its condition until it yields true or
 * a non-null value, and that value is returned, which the row helpers rely on. The private helpers
 * open the attack tab, the forge and the search, and find list rows by text, scrolling as needed.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.init.CreateAccountActivity;
import com.ixrelin.heroiclegends.views.main.AttackActivity;
import com.ixrelin.heroiclegends.views.main.ChooseSpellActivity;
import com.ixrelin.heroiclegends.views.main.ForgeActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MarketActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;
import com.ixrelin.heroiclegends.views.main.TavernActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Opponents, attacks, news, spells, the market and the sorcerer, the forge and the tavern. */
@RunWith(HostRunner.class)
public class AttackTest extends AppTest {

    @Test
    public void findOpponentsByPageAndByName() {
        // No fields are changed, so the player's defaults apply, such as the 10 bravery checked in
        // other tests.
        Host.newPlayer("Aldric");
        AttackActivity attack = openAttack();
        // Ulric's sword fades: each step of its animation runs on the activity that shows the row.
        host.click(attack.findViewById(R.id.btn_attack_next));
        // The whole list is compared, so the order of the four opponents on the page matters as
        // much as the names.
        host.waitFor("page 2", () -> names(attack).equals(List.of("Elda", "Ulric", "Thora", "Kael")));
        // Finding the row brings it on screen, and the real-time wait then lets its fade run
        // before the page is left.
        row(attack, "Ulric");
        host.waitRealTime(1500);
        host.click(attack.findViewById(R.id.btn_attack_previous));
        host.waitFor("page 1", () -> names(attack).equals(List.of("Bjorn", "Morgana", "Skarn", "Gorion")));
        ((EditText) attack.findViewById(R.id.et_search_enemies)).setText("mor");
        host.click(attack.findViewById(R.id.btn_search_player));
        host.waitFor("the search", () -> names(attack).equals(List.of("Morgana")));
    }

    @Test
    public void plainAndSpecialAttacksShowTheirResult() {
        Host.newPlayer("Aldric");
        AttackActivity attack = openAttack();
        host.click(row(attack, "Bjorn").findViewById(R.id.btn_attack_attack));
        // The result dialog is recognised by its image view before its text is read.
        host.waitForDialogView(R.id.iv_atkres);
        assertTrue(host.shows(), host.shows().contains("Bjorn | Level 3 | Life | 60 | Armor | 6 | Agility | 3 | Strength | 4"
                + " | -4 | -3 | +30 XP | +60 | Close"));
        // 560 coins matches 500 before the +60 the dialog shows; bravery goes from 10 to 9 for the
        // plain attack.
        assertEquals(560, world.getInt("money"));
        assertEquals(9, world.getInt("bravery"));
        host.click(Host.dialog().findViewById(R.id.btn_close));

        // A long press instead of a tap opens the choice of special attacks, from which ib_hurt is
        // picked.
        row(attack, "Gorion").findViewById(R.id.btn_attack_attack).performLongClick();
        host.click(host.waitForDialogView(R.id.ib_hurt));
        host.waitForDialogView(R.id.iv_atkres);
        assertTrue(host.shows(), host.shows().contains("Gorion | Level 6 | Life | 120 | Armor | 15 | Agility | 8 | Strength | 12"
                + " | -12 | -7 | 0 XP | +0 | Close"));
        // The special attack brought bravery from 9 to 6 and was lost, so it earned no XP or money
        // and counted one lost battle.
        assertEquals(6, world.getInt("bravery"));
        assertEquals(1, world.getInt("stat_battles_lost"));
        // The life value is read from the status held by the tab activity, which is on top once
        // the result shows.
        assertEquals(84, ((MainTabActivity) host.top()).getUserStatus().life);
    }

    @Test
    public void tooLittleBraveryOpensTheRefill() {
        // With zero bravery the tap never reaches a fight: a popup offers a refill for 10 elixirs
        // instead.
        Host.newPlayer("Aldric").addProperty("bravery", 0);
        AttackActivity attack = openAttack();
        host.click(row(attack, "Bjorn").findViewById(R.id.btn_attack_attack));
        host.waitForDialogView(R.id.btn);
        assertTrue(host.shows(), host.shows().contains("[popup] You need more bravery. | Refill bravery | 10"));
        host.click(Host.dialog().findViewById(R.id.btn));
        // The refill is checked on the client's status, while the world shows the elixirs spent
        // and no battle fought.
        host.waitFor("the refill", () -> ((MainTabActivity) host.top()).getUserStatus().bravery == 10);
        assertEquals(0, world.getInt("elixirs"));
        assertEquals(0, world.getInt("stat_battles_won") + world.getInt("stat_battles_lost"));
    }

    @Test
    public void refusedAttacksSayWhy() {
        Host.newPlayer("Aldric");
        AttackActivity attack = openAttack();
        // Each refused target is isolated by search first, so its row is the only one shown.
        search(attack, "Elda");
        host.click(row(attack, "Elda").findViewById(R.id.btn_attack_attack));
        host.waitFor("the no life popup", () -> host.shows().contains("[popup] This enemy has no life left."));
        host.click(Host.dialog().findViewById(R.id.close));
        search(attack, "Thora");
        host.click(row(attack, "Thora").findViewById(R.id.btn_attack_attack));
        host.waitFor("the invisible popup", () -> host.shows().contains("[popup] This player is invisible for now."));
        host.click(Host.dialog().findViewById(R.id.close));
        search(attack, "Kael");
        // Kael cannot be attacked at all: the row's button is disabled and no popup is involved.
        assertFalse(row(attack, "Kael").findViewById(R.id.btn_attack_attack).isEnabled());
        // None of the refused attempts cost bravery.
        assertEquals(10, world.getInt("bravery"));
    }

    @Test
    public void newsOfAttacksAndSpells() {
        Host.newPlayer("Aldric");
        AttackActivity attack = openAttack();
        // The news button opens attacks on the player first; btn_news_spell then switches the same
        // view to spells cast on the player.
        host.click(attack.findViewById(R.id.btn_attack_new));
        host.waitFor("the attack news", () -> host.shows().contains("Players who attacked you | You were beaten | 1 hour ago"
                + " | Gorion attacked you and won (15 points lost). | Armor and life lost: | -3 | -12 | Attack back"));
        host.click(attack.findViewById(R.id.btn_news_spell));
        host.waitFor("the spell news", () -> host.shows().contains("Spells cast on you | Profile | Morgana cast Lava on you"
                + " | 10 minutes ago | Over"));
    }

    @Test
    public void castAndBuySpellsThenClose() {
        JsonObject p = Host.newPlayer("Aldric");
        // 25 mana is enough for the claws spell but not the aura, whose button stays disabled; the
        // single cast takes all 25, which then disables the claws button too.
        p.addProperty("mana", 25);
        p.addProperty("mana_max", 60);
        // 20 elixirs pay for the sword, and 2 are left afterwards.
        p.addProperty("elixirs", 20);
        AttackActivity attack = openAttack();
        host.click(row(attack, "Bjorn").findViewById(R.id.btn_attack_spell));
        ChooseSpellActivity spells = host.waitForScreen(ChooseSpellActivity.class);
        ListView list = spells.findViewById(R.id.lv_spell);
        assertFalse(row(list, "An aura protects you.").findViewById(R.id.btn_use).isEnabled());
        host.click(row(list, "Claws scratch your enemy.").findViewById(R.id.btn_use));
        host.waitFor("the spell cast", () -> host.shows().contains("[popup] Spell cast | Your spell is on its way."));
        assertEquals(0, world.getInt("mana"));
        assertFalse(row(list, "Claws scratch your enemy.").findViewById(R.id.btn_use).isEnabled());
        host.click(Host.dialog().findViewById(R.id.close));

        // The market button switches the same list to spells for sale, so rows are still looked up
        // in the same ListView.
        host.click(spells.findViewById(R.id.btn_market));
        host.click(row(list, "A magic sword strikes.").findViewById(R.id.btn_use));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the sword owned", () -> "Owned".equals(((Button) row(list, "A magic sword strikes.").findViewById(R.id.btn_use)).getText().toString()));
        assertEquals(2, world.getInt("elixirs"));
        // A bought special spell is stored on the player as a plain string.
        assertEquals("sword", world.player.get("special_spells").getAsString());

        host.click(spells.findViewById(R.id.btn_close));
        // Closing the spell screen returns to the same attack activity instance, not a new one.
        assertEquals(attack, host.waitForScreen(AttackActivity.class));
        host.click(row(attack, "Morgana").findViewById(R.id.btn_attack_spell));
        host.waitForScreen(ChooseSpellActivity.class);
        // Reopened for another target, the screen is rebuilt for Morgana: nothing from Bjorn
        // remains and the market view is not kept.
        host.waitFor("Morgana's spells", () -> host.shows().contains("Cast a spell on Morgana"));
        assertFalse(host.shows(), host.shows().contains("Bjorn") || host.shows().contains("Buy new spells"));
    }

    @Test
    public void manaComesBackWhileTheSpellsAreOpen() {
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("mana", 3);
        // One second left with a one-second interval makes mana rise while the spell screen is
        // open.
        p.addProperty("mana_remaining_seconds", 1);
        p.addProperty("mana_change_interval", 1);
        AttackActivity attack = openAttack();
        host.click(row(attack, "Bjorn").findViewById(R.id.btn_attack_spell));
        ChooseSpellActivity spells = host.waitForScreen(ChooseSpellActivity.class);
        // The target text is fixed from the client's mana at this moment plus one, so the wait
        // passes on the next point whichever point has already arrived.
        String more = (((MainTabActivity) spells.getParent()).getUserStatus().mana + 1) + "/10";
        TextView mana = spells.findViewById(R.id.tv_manavalue);
        host.waitFor("a mana point", () -> mana.getText().toString().equals(more));
    }

    @Test
    public void browseTheMarketAndBuy() {
        // 100 coins buy the dagger, leaving 20, but not the leather vest, whose buy button is
        // disabled.
        Host.newPlayer("Aldric").addProperty("money", 100);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.markettab));
        MarketActivity market = host.waitForScreen(MarketActivity.class);
        ListView items = market.findViewById(R.id.lv_items);
        assertFalse(row(items, "Leather vest").findViewById(R.id.btn_buy).isEnabled());
        // Each pair holds a category button's id name and an item expected in that category; the
        // ids are resolved by name with getIdentifier.
        String[][] lists = {{"btn_outfit_shoes", "Sandals"}, {"btn_outfit_pants", "Cloth pants"}, {"btn_outfit_special", "Glowing sword"},
                {"btn_weapons", "Dagger"}};
        for (String[] list : lists) {
            host.click(market.findViewById(market.getResources().getIdentifier(list[0], "id", market.getPackageName())));
            // row fails through waitFor if the item never appears, so each category switch is
            // checked by finding its item.
            row(items, list[1]);
        }
        host.click(row(items, "Dagger").findViewById(R.id.btn_buy));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the money spent", () -> main.getUserStatus().money == 20);
        Button dagger = row(items, "Dagger").findViewById(R.id.btn_buy);
        assertEquals("Owned", dagger.getText().toString());
        assertFalse(dagger.isEnabled());
        // The bought dagger lands in the first bag slot under the item code w1.
        assertEquals("w1", world.player.getAsJsonArray("user_slots").get(0).getAsJsonObject().get("contents").getAsString());
    }

    @Test
    public void buyFromTheSorcererThenChangeClass() {
        Host.newPlayer("Aldric").addProperty("elixirs", 40);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        // The elixir button on the character screen leads to the sorcerer's items inside the
        // market screen.
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.rl_addelixir));
        MarketActivity market = host.waitForScreen(MarketActivity.class);
        ListView items = market.findViewById(R.id.lv_items);
        host.click(row(items, "A magic rune.").findViewById(R.id.btn_buy));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the rune", () -> world.getInt("runes") == 1);
        // The rune takes 10 of the 40 elixirs, and the shown count is waited for separately from
        // the world's rune count.
        host.waitFor("the elixirs left", () -> host.shows().contains("Sorcerer | 30 |"));

        // Changing class takes 20 more elixirs, leaving 10, and opens account creation in change
        // mode, with a flag set on the player.
        host.click(row(items, "Choose a new race and look.").findViewById(R.id.btn_buy));
        host.click(host.waitForDialogView(R.id.btn_yes));
        CreateAccountActivity change = host.waitForScreen(CreateAccountActivity.class);
        assertTrue(change.getIntent().getBooleanExtra("EXTRA_CHANGE_PERSO", false));
        assertEquals(1, world.getInt("in_class_change"));
        assertEquals(10, world.getInt("elixirs"));
    }

    @Test
    public void forgeAWeaponWithAndWithoutTheBoost() {
        // The three runes pay for the three forgings below, which is why 0 are left at the end.
        JsonObject p = forger(3);
        p.addProperty("forge_boost_pourc", 20);
        p.getAsJsonArray("tavern_items").get(6).getAsJsonObject().addProperty("count", 1);
        ForgeActivity forge = openForge();
        host.click(forge.findViewById(R.id.container_strength));
        assertTrue(host.shows(), host.shows().contains("Dagger | Success rate: 55% | Strength | 2+1 | Agility | 0 | Armor"));
        craft(forge, "[popup] Success! | The stat went up by 1 point. | +1 | Close");
        host.click(forge.findViewById(R.id.container_strength));
        // The outcomes are expected in a fixed order, success then failure then success, so the
        // server's results must be deterministic.
        craft(forge, "[popup] Failed | The forge failed (0 points). | -0 | Close");
        host.click(forge.findViewById(R.id.container_agility));
        // The potion icon raises the shown success rate, to 65% here.
        host.click(forge.findViewById(R.id.ib_iconpotion));
        assertTrue(host.shows(), host.shows().contains("Success rate: 65%"));
        craft(forge, "[popup] Success! | The stat went up by 1 point. | +1 | Close");
        // The two successes put one point each into strength and agility of the dagger's slot; the
        // failure added nothing.
        JsonObject slot = world.player.getAsJsonArray("user_slots").get(0).getAsJsonObject();
        assertEquals(1, slot.get("strength").getAsInt());
        assertEquals(1, slot.get("agility").getAsInt());
        assertEquals(0, world.getInt("runes"));
        // Once the forgings are done the panel shows no runes, no boost left and a lower rate for
        // the dagger.
        assertTrue(host.shows(), host.shows().contains("Runes | 0 | Boost | 0 | Dagger | Success rate: 35%"));
    }

    @Test
    public void forgeWithoutRunesOffersToBuyOne() {
        // Without runes the forge offers to buy one for 10 elixirs; after that purchase the same
        // forging succeeds and uses the new rune.
        forger(0);
        ForgeActivity forge = openForge();
        host.click(forge.findViewById(R.id.container_life));
        host.click(forge.findViewById(R.id.ib_craft));
        host.waitForDialogView(R.id.btn);
        assertTrue(host.shows(), host.shows().contains("[popup] You need a rune to forge. | Buy a rune | 10"));
        host.click(Host.dialog().findViewById(R.id.btn));
        // The rune count is read from the client status held by the forge's parent tab activity.
        host.waitFor("the rune bought", () -> ((MainTabActivity) forge.getParent()).getUserStatus().runes == 1);
        assertEquals(0, world.getInt("elixirs"));
        craft(forge, "[popup] Success! | The stat went up by 1 point. | +1 | Close");
        assertEquals(0, world.getInt("runes"));
    }

    @Test
    public void buyAndDrinkPotionsAtTheTavern() {
        // 120 coins buy one potion, leaving 70; life starts at 40 so drinking the potion visibly
        // refills it to 100.
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("money", 120);
        p.addProperty("life", 40);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_tavern));
        TavernActivity tavern = host.waitForScreen(TavernActivity.class);
        assertTrue(host.shows(), host.shows().contains("Life potion | Armor potion | Refills your life. | Repairs your armor. | You have: 0"));
        // With no potion owned the use button is disabled.
        assertFalse(tavern.findViewById(R.id.ib_use).isEnabled());
        host.click(tavern.findViewById(R.id.ib_buy));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the potion bought", () -> host.shows().contains("You have: 1"));
        assertEquals(70, world.getInt("money"));

        // Money is changed in the world after launch, so the second purchase is refused by the
        // server's check.
        world.set("money", 0);
        host.click(tavern.findViewById(R.id.ib_buy));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the refusal", () -> host.shows().contains("[popup] You don't have enough coins."));
        host.click(Host.dialog().findViewById(R.id.close));

        host.click(tavern.findViewById(R.id.ib_use));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the potion drunk", () -> main.getUserStatus().life == 100);
        assertTrue(host.shows(), host.shows().contains("You have: 0"));
        assertEquals(100, world.getInt("life"));
    }

    /** An account with a dagger (forge rate 55) in its bag and the given runes. */
    private static JsonObject forger(int runes) {
        // The bag is replaced entirely by one dagger with no bonus points yet, so the slot checks
        // in the forge test start from zero.
        JsonObject p = Host.newPlayer("Aldric");
        p.add("user_slots", JsonParser.parseString("[{\"num_slot\": 1, \"contents\": \"w1\", \"strength\": 0, \"agility\": 0,"
                + " \"armor\": 0, \"life\": 0, \"rate\": 55}]"));
        p.addProperty("runes", runes);
        return p;
    }

    /**
     * Waits for the tab activity and then the character screen, because the blacksmith button
     * lives on the character screen.
     */
    private ForgeActivity openForge() {
        host.launch();
        host.waitForScreen(MainTabActivity.class);
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_blacksmith));
        ForgeActivity forge = host.waitForScreen(ForgeActivity.class);
        // The dagger's name showing means the bag was read and the forge panel can be used.
        host.waitFor("the dagger", () -> host.shows().contains("Dagger"));
        return forge;
    }

    /**
     * Each forging is confirmed in a dialog, and the result dialog is closed afterwards so the
     * next call starts from the forge screen.
     */
    private void craft(ForgeActivity forge, String result) {
        host.click(forge.findViewById(R.id.ib_craft));
        host.click(host.waitForDialogView(R.id.btn_yes));
        host.waitFor("the forge's result", () -> host.shows().contains(result));
        host.click(Host.dialog().findViewById(R.id.btn_close));
    }

    private void search(AttackActivity attack, String name) {
        ((EditText) attack.findViewById(R.id.et_search_enemies)).setText(name);
        host.click(attack.findViewById(R.id.btn_search_player));
        // The list must hold exactly the searched name, not merely contain it.
        host.waitFor(name, () -> names(attack).equals(List.of(name)));
    }

    private AttackActivity openAttack() {
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.attacktab));
        AttackActivity attack = host.waitForScreen(AttackActivity.class);
        // An empty list means the opponents have not arrived yet, since names returns nothing
        // while the list is hidden.
        host.waitFor("the opponents", () -> !names(attack).isEmpty());
        return attack;
    }

    /** The names in the opponents' list, once it shows. */
    private static List<String> names(AttackActivity attack) {
        ListView list = attack.findViewById(R.id.lv_attack);
        List<String> names = new ArrayList<>();
        // Starting at getHeaderViewsCount skips header rows, and while the list is hidden the loop
        // adds nothing.
        for (int i = list.getHeaderViewsCount(); list.isShown() && i < list.getCount(); i++) {
            // Items are the adapter's EnemyPart objects, and the shown name is their pseudo field.
            names.add(((EnemyPart) list.getItemAtPosition(i)).pseudo);
        }
        return names;
    }

    /** The row of the list that shows the text, scrolled into view. */
    private View row(AttackActivity attack, String text) {
        return row((ListView) attack.findViewById(R.id.lv_attack), text);
    }

    private View row(ListView list, String text) {
        return host.waitFor("a row with " + text, () -> {
            // Only the rows currently laid out are searched; getChildAt indexes visible children,
            // not adapter positions.
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                // A row matches if any view in it has text containing the wanted text.
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    return list.getChildAt(i);
                }
            }
            // If nothing matches, the list moves down one row per poll and jumps back to the top
            // once the last row is visible, so repeated polls cycle through the whole list until
            // waitFor gives up.
            list.setSelection(list.getLastVisiblePosition() < list.getCount() - 1 ? list.getFirstVisiblePosition() + 1 : 0);
            // Returning null tells waitFor to poll again.
            return null;
        });
    }
}

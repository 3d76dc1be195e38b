/*
 * Drives the whole app under a Robolectric runner through Host. It checks the main screen's
 * start-up popups, the tutorial, the profile and attack popups, refills, the more-games list, push
 * and in-app purchases against a server world that the tests seed and then read back. Each test
 * first seeds a player with Host.newPlayer, then launches and waits on screens, dialogs or world
 * values instead of sleeping. The main screen shows start-up popups one per resume, so reopen goes
 * in and out of the achievements screen to make it resume again. row, tapRow and text reach list
 * rows and the last dialog, and push delivers a GCM-style broadcast and runs the service it
 * starts.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.init.SplashScreen;
import com.ixrelin.heroiclegends.views.main.AchievementActivity;
import com.ixrelin.heroiclegends.views.main.AttackActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MarketActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;
import com.ixrelin.heroiclegends.views.main.TavernActivity;
import com.ixrelin.heroiclegends.views.main.WorkActivity;
import com.ixrelin.heroiclegends.vo.SorcererItemVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import gameserver.HubEndpoints;

/** The main screen: start-up popups, tutorial, profile and attack popups, refills, more games, push, purchases. */
@RunWith(HostRunner.class)
public class HubTest extends AppTest {

    @Test
    public void startUpPopupsShowOneAtATimeAsTheStatusAsks() {
        // The player is seeded with every start-up warning at once, and the test expects them one
        // at a time in this order: news, daily bonus, gift, achievement, battle reward, kicked.
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("brknews", "http://news.game-backend.example/today");
        p.addProperty("brknews_mode", "can_zap");
        p.addProperty("warn_bonus", 1);
        p.addProperty("cur_bonus", 5);
        p.add("cur_gift", JsonParser.parseString("{\"gift_id\": 7, \"from_id\": 1002, \"from_name\": \"Bjorn\","
                + " \"gift_icon\": \"gm\", \"gift_asset_id\": \"a12\", \"gift_label\": \"A golden hammer\"}"));
        p.add("achievements", JsonParser.parseString("[{\"type\": \"gm\", \"level\": 1, \"param\": \"5|elx|100\", \"warn\": \"5|elx\", \"remain\": 50}]"));
        p.addProperty("warn_battle_reward", 3);
        p.addProperty("warn_kicked", 1);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);

        View close = host.waitForDialogView(R.id.btn_close);
        WebView news = Host.dialog().findViewById(R.id.webview);
        // The brknews URL is loaded with the device id added twice, as id and vendid, plus a
        // device parameter.
        assertEquals("http://news.game-backend.example/today?id=" + Host.deviceId() + "&vendid=" + Host.deviceId() + "&device=and",
                shadowOf(news).getLastLoadedUrl());
        host.click(close);

        // Closing one popup does not bring up the next; the main screen has to resume first, which
        // reopen causes.
        reopen();
        ViewPager days = (ViewPager) host.waitForDialogView(R.id.viewpager_bonus);
        // For these warn_bonus and cur_bonus values the bonus pager must open on page 1, not on
        // its first page.
        assertEquals(1, days.getCurrentItem());
        host.click(Host.dialog().findViewById(R.id.btn_close));

        reopen();
        host.waitFor("the gift", () -> host.shows().contains("Bjorn sent you a gift! | A golden hammer"));
        // Showing the gift is enough for the server to clear it, which leaves gift_id at 0 before
        // the popup is closed.
        host.waitFor("the gift retrieved", () -> world.player.getAsJsonObject("cur_gift").get("gift_id").getAsInt() == 0);
        host.click(Host.dialog().findViewById(R.id.ib_later));

        reopen();
        host.waitFor("the achievement", () -> host.shows().contains("Gold maker | 5 elixirs"));
        host.click(Host.dialog().findViewById(R.id.btn_close));
        // Closing the achievement popup empties its warn string in both the client's status and
        // the server's record.
        host.waitFor("the warning cleared", () -> main.getUserStatus().achievements.get(0).warn.isEmpty());
        assertEquals("", world.player.getAsJsonArray("achievements").get(0).getAsJsonObject().get("warn").getAsString());

        reopen();
        host.click(host.waitForDialogView(R.id.close));
        // The battle-reward popup closes through its own close id, and the client's
        // warnBattleReward is already 0 when the click returns.
        assertEquals(0, main.getUserStatus().warnBattleReward);

        reopen();
        host.waitFor("the kicked popup", () -> host.shows().contains(main.getString(R.string.hub_kicked)));
        // Both the server's warn_kicked and the client's flag reset as soon as the kicked popup
        // shows, before it is closed.
        host.waitFor("the warning sent", () -> world.getInt("warn_kicked") == 0 && !main.getUserStatus().warn_kicked);
        host.click(Host.dialog().findViewById(R.id.close));

        reopen();
        // With every warning used up, a further resume must show no dialog even after 1500 ms.
        host.run(1500);
        assertEquals(null, Host.dialog());
    }

    @Test
    public void theTutorialLeadsFromTaskToMarketToAttackAsEachVoiceEnds() {
        // Setting do_tuto before launch makes the main screen start the tutorial on the Work tab,
        // whose first guide line is checked next.
        Host.newPlayer("Aldric").addProperty("do_tuto", 1);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        WorkActivity work = host.waitForScreen(WorkActivity.class);
        TextView guide = main.findViewById(R.id.tuto_text);
        assertEquals(main.getString(R.string.tuto_dotask1), guide.getText().toString());
        // said collects every later text of the guide in the order shown, so the whole sequence
        // can be compared at the end.
        List<String> said = new ArrayList<>();
        guide.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                said.add(text.toString());
            }
            public void afterTextChanged(Editable text) { }
        });

        ListView tasks = work.findViewById(R.id.lv_tasklist);
        // The tutorial taps row 1, so the list needs more than one row.
        host.waitFor("the task", () -> tasks.getCount() > 1);
        tapRow(tasks, 1, R.id.btn_dotask);
        host.click(host.waitForDialogView(R.id.btn_close));
        MarketActivity market = host.waitForScreen(MarketActivity.class);
        ListView items = market.findViewById(R.id.lv_items);
        host.waitFor("the tops", () -> items.isShown() && items.getCount() > 0);
        // The tutorial asks for one top, one pair of pants and one weapon. The tops list is
        // already open, so only the other two kinds are clicked, and each wait compares adapters
        // so the old list is not tapped by mistake.
        for (int kind : new int[] {R.id.btn_outfit_top, R.id.btn_outfit_pants, R.id.btn_weapons}) {
            Object shown = items.getAdapter();
            if (kind != R.id.btn_outfit_top) {
                host.click(market.findViewById(kind));
                host.waitFor("the items", () -> items.getAdapter() != shown && items.isShown());
            }
            tapRow(items, 0, R.id.btn_buy);
            // slots is read before confirming, so the wait sees the count grow by the item just
            // bought.
            int slots = main.getUserStatus().userSlots.size();
            host.click(host.waitForDialogView(R.id.btn_yes));
            host.waitFor("the purchase", () -> main.getUserStatus().userSlots.size() > slots);
        }
        ListView enemies = host.waitForScreen(AttackActivity.class).findViewById(R.id.lv_attack);
        host.waitFor("the players", () -> enemies.isShown() && enemies.getCount() > 1);
        tapRow(enemies, 1, R.id.btn_attack_attack);
        host.click(host.waitForDialogView(R.id.btn_close));
        host.waitForScreen(MyCharacterActivity.class);

        // These three lines are removed before comparing, so the check passes whether or not they
        // were shown; the other six must each appear once, in this order.
        said.removeAll(List.of(main.getString(R.string.tuto_dotask2), main.getString(R.string.tuto_attack4),
                main.getString(R.string.tuto_attack5)));
        assertEquals(List.of(main.getString(R.string.tuto_dotask3_human), main.getString(R.string.tuto_dotask4),
                main.getString(R.string.tuto_buymarket), main.getString(R.string.tuto_attack1),
                main.getString(R.string.tuto_attack2), main.getString(R.string.tuto_attack3)), said);
        assertFalse(main.getUserStatus().do_tuto);
        // The client flag is asserted at once, while the server's do_tuto is polled until it reads
        // 0.
        host.waitFor("did_tuto", () -> world.getInt("do_tuto") == 0);
    }

    @Test
    public void theProfilePopupShowsAPlayerWhoIsAttackedPlainlyThenSpecially() {
        Host.newPlayer("Aldric");
        ListView enemies = openAttackList();
        // The enemy at row 1 is read from the adapter, so the expected profile text uses its own
        // pseudo and stats.
        EnemyPart enemy = (EnemyPart) enemies.getItemAtPosition(1);
        host.click(row(enemies, 1).findViewById(R.id.fl_charac));
        host.waitFor("the profile", () -> host.shows().contains("[popup] " + enemy.pseudo + "'s profile | Online"));
        assertTrue(host.shows().contains("Active days | " + enemy.stat_days_played + " | Battles won | " + enemy.stat_battles_won));

        host.click(Host.dialog().findViewById(R.id.ib_attack));
        host.waitForDialogView(R.id.iv_atkres);
        // After the plain attack from the profile, the server holds 9 bravery.
        assertEquals(9, world.getInt("bravery"));
        host.click(Host.dialog().findViewById(R.id.btn_close));
        // A long press on the attack button brings up ib_aggress, the special attack; going from 9
        // to 7 means it cost two points.
        host.waitForDialogView(R.id.ib_attack).performLongClick();
        host.click(host.waitForDialogView(R.id.ib_aggress));
        host.waitForDialogView(R.id.iv_atkres);
        assertEquals(7, world.getInt("bravery"));
        assertEquals(7, ((MainTabActivity) host.top()).getUserStatus().bravery);
    }

    @Test
    public void theAttackResultShowsTheGainsOfAWinAndALoss() {
        JsonObject p = Host.newPlayer("Aldric");
        ListView enemies = openAttackList();
        // The stats are raised after the list has loaded, on the seeded player object, so the next
        // attack is fought with 1000 in each and is won.
        for (String stat : new String[] {"strength", "agility", "armor", "life"}) {
            p.addProperty(stat, 1000);
        }
        long money = world.getInt("money");
        int xp = world.getInt("xp");
        tapRow(enemies, 1, R.id.btn_attack_attack);
        ImageView title = (ImageView) host.waitForDialogView(R.id.iv_atkres);
        assertEquals(R.drawable.atkres_title_won, shadowOf(title.getDrawable()).getCreatedFromResId());
        // The gains shown must equal the change in the world's xp and money; for example, xp going
        // from 100 to 130 shows "+30 XP", and money goes through Utils.formatPrice.
        assertEquals("+" + (world.getInt("xp") - xp) + " XP", text(R.id.tv_deltaxp));
        assertEquals("+" + Utils.formatPrice(world.getInt("money") - money), text(R.id.tv_deltamoney));
        assertTrue(world.getInt("money") > money);
        host.click(Host.dialog().findViewById(R.id.btn_close));

        // Life stays at 1000 so the attack is still allowed, while zero strength, agility and
        // armor make it a loss.
        for (String stat : new String[] {"strength", "agility", "armor"}) {
            p.addProperty(stat, 0);
        }
        tapRow(enemies, 1, R.id.btn_attack_attack);
        // The won and lost popups use the same iv_atkres id, so the wait checks which drawable it
        // shows rather than just its presence.
        host.waitFor("the lost fight", () -> Host.dialog() != null && Host.dialog().findViewById(R.id.iv_atkres) != null
                && shadowOf(((ImageView) Host.dialog().findViewById(R.id.iv_atkres)).getDrawable()).getCreatedFromResId() == R.drawable.atkres_title_lost);
        // A lost fight shows no money gained, as "+0".
        assertEquals("+0", text(R.id.tv_deltamoney));
    }

    @Test
    public void tooLittleBraveryInTheProfileOffersARefillBoughtWithElixirs() {
        // With 0 bravery, the profile's attack opens the not-enough popup, which offers a refill
        // priced at 10.
        Host.newPlayer("Aldric").addProperty("bravery", 0);
        ListView enemies = openAttackList();
        host.click(row(enemies, 1).findViewById(R.id.fl_charac));
        host.click(host.waitForDialogView(R.id.ib_attack));
        host.waitFor("the not enough popup", () -> host.shows().contains("You need more bravery. | Refill bravery | 10"));
        host.click(Host.dialog().findViewById(R.id.btn));
        MainTabActivity main = (MainTabActivity) host.top();
        // The refill sets bravery to 10 on both sides, and the client's elixirs must match the
        // server's lowered count.
        host.waitFor("the refill", () -> main.getUserStatus().bravery == 10);
        assertEquals(10, world.getInt("bravery"));
        assertTrue(world.getInt("elixirs") < 10);
        assertEquals(world.getInt("elixirs"), main.getUserStatus().elixirs);
    }

    @Test
    public void aSpecialAttackFromTheProfileWithNoLifeLeftSaysSo() {
        // With life at 0, the special attack from the profile is refused with the same tavern
        // popup that a plain attack gets.
        Host.newPlayer("Aldric").addProperty("life", 0);
        ListView enemies = openAttackList();
        host.click(row(enemies, 1).findViewById(R.id.fl_charac));
        host.waitForDialogView(R.id.ib_attack).performLongClick();
        host.click(host.waitForDialogView(R.id.ib_aggress));
        host.waitFor("the not enough popup", () -> host.shows().contains("You have no life left. | Go to the tavern | 1"));
    }

    @Test
    public void aRefillWithTooFewElixirsSaysSo() {
        JsonObject p = Host.newPlayer("Aldric");
        // With no inergia and no elixirs, a task opens the refill offer, but buying it is refused
        // and inergia stays at 0 on both sides.
        p.addProperty("inergia", 0);
        p.addProperty("elixirs", 0);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.worktab));
        ListView tasks = host.waitForScreen(WorkActivity.class).findViewById(R.id.lv_tasklist);
        host.waitFor("the tasks", () -> tasks.getCount() > 1);
        tapRow(tasks, 1, R.id.btn_dotask);
        host.waitFor("the not enough popup", () -> host.shows().contains("You need more inergia. | Refill inergia | 10"));
        host.click(Host.dialog().findViewById(R.id.btn));
        host.waitFor("the refusal", () -> host.shows().contains(main.getString(R.string.popup_nomore_cant_refill)));
        assertEquals(0, main.getUserStatus().inergia);
        assertEquals(0, world.getInt("inergia"));
    }

    @Test
    public void noLifeLeftSendsTheHeroToTheTavern() {
        Host.newPlayer("Aldric").addProperty("life", 0);
        ListView enemies = openAttackList();
        tapRow(enemies, 1, R.id.btn_attack_attack);
        host.waitFor("the not enough popup", () -> host.shows().contains("You have no life left. | Go to the tavern | 1"));
        host.click(Host.dialog().findViewById(R.id.btn));
        host.waitForScreen(TavernActivity.class);
    }

    @Test
    public void timeAwayFromTheTabsGivesAPointPerIntervalOnReturn() {
        JsonObject p = Host.newPlayer("Aldric");
        p.addProperty("inergia", 0);
        p.addProperty("inergia_max", 100);
        p.addProperty("inergia_remaining_seconds", 1);
        p.addProperty("inergia_change_interval", 1);
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.btn_achievements));
        AchievementActivity achievements = host.waitForScreen(AchievementActivity.class);
        // before is read while the achievements screen is showing, so any gain counted must arrive
        // when the tabs return.
        int before = main.getUserStatus().inergia;
        host.waitRealTime(4000);
        host.click(achievements.findViewById(R.id.ib_close));
        host.waitForScreen(MyCharacterActivity.class);
        assertTrue(before + " then " + main.getUserStatus().inergia, main.getUserStatus().inergia >= before + 3);
    }

    @Test
    public void theTopBarButtonListsMoreGamesFromTheDownloadedData() {
        Host.newPlayer("Aldric");
        host.launch();
        Activity character = host.waitForScreen(MyCharacterActivity.class);
        host.click(character.findViewById(R.id.ib_net));
        // The popup's button opens the listed game's store page outside the app, and Host records
        // that intent in host.outside.
        host.waitFor("the game list", () -> host.shows().contains("More games | Castle Quest"));
        host.click(Host.dialog().findViewById(R.id.btn));
        assertEquals("http://store.game-backend.example/castlequest", host.outside.get(0).getDataString());
    }

    @Test
    public void theAppRegistersForPushAndAPushOpensTheGame() {
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        // waitFor hands back the token once the server's player has push_token, and the same token
        // must be stored in the MainTabActivity preferences under PROPERTY_REG_ID.
        String token = host.waitFor("the token sent", () -> world.player.has("push_token") ? world.player.get("push_token").getAsString() : null);
        assertEquals(token, main.getSharedPreferences("MainTabActivity", 0).getString("PROPERTY_REG_ID", null));

        // While the main screen is alive, a push starts no GCMIntentService; once it is finished
        // it does, and a notification is posted.
        assertFalse(push("Your bravery is full"));
        main.finish();
        host.step(20);
        assertTrue(push("Your bravery is full"));
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your bravery is full", shadowOf(shown).getContentText());
        // The notification's intent opens SplashScreen, so tapping it starts the game from the
        // beginning.
        assertEquals(SplashScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void buyingElixirsGoesToThePlayStoreWhichTakesNoPayment() {
        List<String> asked = new ArrayList<>();
        // The billing service logs "purchases" for each getPurchases call and the SKU for each
        // getBuyIntent call, then lets the parent class answer.
        Host.serveBilling(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                asked.add("purchases");
                return super.getPurchases(apiVersion, packageName, type, continuationToken);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                asked.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
        });
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        // The app checks owned purchases at start-up, before any pack is tapped.
        host.waitFor("the pending purchases checked", () -> asked.contains("purchases"));
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.rl_addelixir));
        ListView packs = host.waitForScreen(MarketActivity.class).findViewById(R.id.lv_items);
        host.waitFor("the sorcerer's packs", () -> packs.getAdapter() != null && packs.getAdapter().getCount() > 0);
        // mini ends up at the position of pack2; the loop has no bound, so pack2 must be in the
        // list.
        int mini = 0;
        while (!"com.ixrelin.heroic_legends.pack2".equals(((SorcererItemVO) packs.getAdapter().getItem(mini)).skuDetail)) {
            mini++;
        }
        tapRow(packs, mini, R.id.btn_buy);
        host.waitFor("the purchase asked", () -> asked.contains("com.ixrelin.heroic_legends.pack2"));
        // After 500 ms the player still has 10 elixirs and no dialog is open, because the service
        // takes no payment and nothing is credited.
        host.run(500);
        assertEquals(10, main.getUserStatus().elixirs);
        assertEquals(10, world.getInt("elixirs"));
        assertEquals(null, Host.dialog());
    }

    @Test
    public void aPurchaseOwnedButNotCreditedIsCreditedAndConsumedAtStart() {
        List<String> consumed = new ArrayList<>();
        // getPurchases adds pack2 at the same index of the item, data and signature lists, so the
        // three line up; consumePurchase records the token and reports success.
        Host.serveBilling(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("com.ixrelin.heroic_legends.pack2");
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"com.ixrelin.heroic_legends.pack2\","
                        + "\"purchaseToken\":\"token-1\",\"developerPayload\":\"\"}");
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature-1");
                return owned;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                consumed.add(purchaseToken);
                return BILLING_RESPONSE_RESULT_OK;
            }
        });
        // Here the game's server finds the Play Store's signature good and credits the pack.
        Host.server().on("buy_market_iap_gplay", r -> {
            // Only the matching signature credits 50 elixirs; any other signature adds 0.
            world.add("elixirs", "signature-1".equals(r.param("signature")) ? 50 : 0);
            return world.withStatus(0);
        });
        // The finally block re-registers HubEndpoints on the server whether or not the assertions
        // pass, replacing the buy_market_iap_gplay handler set above.
        try {
            Host.newPlayer("Aldric");
            host.launch();
            MainTabActivity main = host.waitForScreen(MainTabActivity.class);
            // The owned pack must be credited and then consumed at start-up, so 60 is the 10
            // elixirs the player holds in the no-payment test plus the 50 credited.
            host.waitFor("the purchase consumed", () -> consumed.contains("token-1"));
            host.waitForDialogView(R.id.close);
            assertEquals(60, main.getUserStatus().elixirs);
        } finally {
            HubEndpoints.register(Host.server());
        }
    }

    /** A push reaches the device as GCM delivers it; Android runs the service the app starts for it. */
    private boolean push(String message) {
        // The intent carries GCM's receive action, the app's package as its category, and a gcm
        // message type with the text to show.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(Host.app().getPackageName())
                .putExtra("message_type", "gcm").putExtra("message", message);
        // The broadcast is ordered, as GCM sends it, and a step lets the receivers run before
        // started services are read.
        Host.app().sendOrderedBroadcast(push, null);
        host.step(20);
        boolean handled = false;
        // Drains every service start queued on the app, but only GCMIntentService starts are run;
        // the result is true if at least one was.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();
                handled = true;
            }
        }
        return handled;
    }

    /** Starts the game and opens the Attack tab with its list of players. */
    private ListView openAttackList() {
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.attacktab));
        ListView enemies = host.waitForScreen(AttackActivity.class).findViewById(R.id.lv_attack);
        // More than one row is needed, because the tests use row 1.
        host.waitFor("the players", () -> enemies.isShown() && enemies.getCount() > 1);
        return enemies;
    }

    /** A row of a list, scrolled into view. */
    private View row(ListView list, int position) {
        // setSelection scrolls the row into view and the step lays it out. ListView children are
        // only the visible rows, so the index is taken from the first visible position: position 5
        // with row 3 first visible is child 2.
        list.setSelection(position);
        host.step(20);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of a view in the popup shown last. */
    private static String text(int id) {
        // Reads from the dialog Host shows last, so a popup with that id must be open.
        return ((TextView) Host.dialog().findViewById(id)).getText().toString();
    }

    /** Taps a button in a row of a list, scrolled into view. */
    private void tapRow(ListView list, int position, int button) {
        host.click(row(list, position).findViewById(button));
    }

    /** Opens the achievements from the character sheet and closes them: the main screen resumes. */
    private void reopen() {
        // Waiting for the character screen after close makes the resumed main screen ready for the
        // next popup check.
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.btn_achievements));
        host.click(host.waitForScreen(AchievementActivity.class).findViewById(R.id.ib_close));
        host.waitForScreen(MyCharacterActivity.class);
    }
}

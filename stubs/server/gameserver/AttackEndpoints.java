/*
 * Part of the stand-in game server: the endpoints of the attack area of the game (opponents,
 * attacks, news, spells, market, sorcerer, forge, tavern). The other players of the game are in
 * players.json (other areas read them too, by num), the news of attacks and spells cast on the
 * player in attack.json, the items in the app's own data (src/main/res/raw). Prices are the ones
 * the client shows. What each call does to the player's record:
 * - an attack costs bravery (plain 1, aggress 2, gash 3, assail 5) and is won when the player's
 *   strength + agility is greater than the opponent's; the player loses the opponent's strength in
 *   life and its agility in armor (no more than it has), and on a win gains 10 XP and 20 coins per
 *   level of the opponent;
 * - a forge try spends a rune (and a forge potion with the boost) and succeeds when the weapon's
 *   rate (plus forge_boost_pourc with the boost) is at least 50: the chosen stat of the weapon
 *   gains 1 and its rate drops by 10; a failure changes nothing else.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AttackEndpoints {

    static final int REFUSED = -1;
    static final int WON = 102, LOST = 103, NO_BRAVERY = -111, NO_LIFE = -112, INVISIBLE = -118, INCOMPATIBLE = -126;
    static final int BAG_FULL = -105, NOT_ENOUGH_MONEY = -106, NOT_ENOUGH_ELIXIRS = -113, NO_MANA = -123, NOT_MEMBER = -125;
    static final int PAGE_SIZE = 4;
    /** Bravery an attack costs, by act: plain, aggress, gash, assail. */
    static final int[] ATTACK_BRAVERY = {1, 2, 3, 5};
    static final Map<String, Integer> SPELL_MANA = Map.of("claws", 25, "arrows", 25, "tornado", 25, "aura", 30,
            "lava", 30, "life-regen", 40, "eagle", 40, "sword", 32, "hawk", 32, "iron", 50);
    /** Spells that can be cast only on a member of the player's guild. */
    static final Set<String> GUILD_SPELLS = Set.of("aura", "lava", "life-regen", "eagle", "sword", "hawk");
    static final Map<String, Integer> SPELL_ELIXIRS = Map.of("mana-refill", 5, "sword", 18, "hawk", 18, "iron", 22,
            "eagle", 15, "life-regen", 12);
    static final Map<String, Integer> SORCERER_ELIXIRS = Map.ofEntries(Map.entry("inergia", 10), Map.entry("bravery", 10),
            Map.entry("coins", 35), Map.entry("skill", 100), Map.entry("chips", 10), Map.entry("viking", 1),
            Map.entry("armorbook", 50), Map.entry("lifebook", 50), Map.entry("guildrune", 40), Map.entry("class", 20),
            Map.entry("runes", 10), Map.entry("pet_a101", 8), Map.entry("pet_a102", 10), Map.entry("pet_a103", 6),
            Map.entry("pet_a104", 6));
    static final Map<String, Integer> PET_DAYS = Map.of("pet_a101", 3, "pet_a102", 7, "pet_a103", 3, "pet_a104", 3);
    static final int CHIPS_PACK = 10;
    /** The forge rate of a newly bought item. */
    static final int NEW_RATE = 60;
    static final Set<String> STATS = Set.of("strength", "agility", "armor", "life");

    public static void register(GameServer server) {
        World world = server.world;
        server.on("search_enemies", AttackEndpoints::search);
        server.on("do_attack", r -> attack(world, player(r.intParam("attack_id")), ATTACK_BRAVERY[r.intParam("act")]));
        server.on("get_attack_news", r -> news("attack_news", "atk_time"));
        server.on("get_spell_news", r -> news("spell_news", "spell_start"));
        server.on("do_spell", r -> doSpell(world, player(r.intParam("target_id")), r.param("spell_id")));
        server.on("buy_spell", r -> buySpell(world, r.param("spell_id")));
        server.on("buy_asset", r -> buyAsset(world, r.param("asset_id")));
        server.on("buy_market_item", r -> buyMarketItem(world, r.param("type")));
        server.on("craft_weapon", r -> craft(world, r.param("item"), r.param("type"), r.intParam("boost") == 1));
        server.on("buy_tavern_item", r -> buyPotion(world, World.find(world.player.getAsJsonArray("tavern_items"), "type", r.param("type"))));
        server.on("use_tavern_item", r -> usePotion(world, World.find(world.player.getAsJsonArray("tavern_items"), "type", r.param("type"))));
    }

    /** Players whose name holds the text, in any case: the page pg of PAGE_SIZE, or all when no pg is sent. */
    private static JsonObject search(GameServer.Request r) {
        String text = r.param("search") == null ? "" : r.param("search").toLowerCase(Locale.ROOT);
        boolean paged = r.param("pg") != null;
        JsonArray found = new JsonArray();
        int matches = 0;
        for (JsonElement p : World.players()) {
            if (p.getAsJsonObject().get("pseudo").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    && (!paged || matches++ / PAGE_SIZE == r.intParam("pg"))) {
                found.add(p);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("search", r.param("search"));
        result.add("found_enemies", found);
        result.addProperty("page_num", String.valueOf(r.intParam("pg")));
        // The client reads nb_pages as the last page's index.
        result.addProperty("nb_pages", String.valueOf(paged ? Math.max(0, matches - 1) / PAGE_SIZE : 0));
        JsonObject reply = GameServer.code(0);
        reply.add("search_enemies", result);
        return reply;
    }

    private static JsonObject attack(World world, JsonObject enemy, int bravery) {
        if (enemy == null || enemy.get("can_attack").getAsInt() == 0) {
            return GameServer.code(INCOMPATIBLE);
        }
        if (enemy.get("invisible").getAsInt() == 1) {
            return GameServer.code(INVISIBLE);
        }
        if (enemy.get("life").getAsInt() == 0) {
            return GameServer.code(NO_LIFE);
        }
        if (world.getInt("bravery") < bravery) {
            return GameServer.code(NO_BRAVERY);
        }
        boolean won = world.getInt("strength") + world.getInt("agility")
                > enemy.get("strength").getAsInt() + enemy.get("agility").getAsInt();
        int level = enemy.get("level").getAsInt();
        int life = Math.min(world.getInt("life"), enemy.get("strength").getAsInt());
        int armor = Math.min(world.getInt("armor"), enemy.get("agility").getAsInt());
        int xp = won ? 10 * level : 0;
        int money = won ? 20 * level : 0;
        world.add("bravery", -bravery);
        world.add("life", -life);
        world.add("armor", -armor);
        world.add("xp", xp);
        world.add("money", money);
        world.add(won ? "stat_battles_won" : "stat_battles_lost", 1);
        JsonObject reply = world.withStatus(won ? WON : LOST);
        reply.add("info_enemy", enemy);
        reply.addProperty("delta_life", life);
        reply.addProperty("delta_armor", armor);
        reply.addProperty("delta_xp", xp);
        reply.addProperty("delta_money", money);
        return reply;
    }

    /** A news list of attack.json: each with its player's part and its time, "ago" seconds before now. */
    private static JsonObject news(String list, String timeKey) {
        JsonArray news = new JsonArray();
        for (JsonElement e : JsonParser.parseString(World.read("attack.json")).getAsJsonObject().getAsJsonArray(list)) {
            JsonObject item = player(e.getAsJsonObject().get("num").getAsInt());
            e.getAsJsonObject().entrySet().forEach(field -> item.add(field.getKey(), field.getValue()));
            item.addProperty(timeKey, System.currentTimeMillis() / 1000 - item.remove("ago").getAsLong());
            news.add(item);
        }
        JsonObject reply = GameServer.code(0);
        reply.add(list, news);
        return reply;
    }

    private static JsonObject doSpell(World world, JsonObject enemy, String spell) {
        if (enemy == null || !SPELL_MANA.containsKey(spell)) {
            return world.withStatus(REFUSED);
        }
        if (world.getInt("mana") < SPELL_MANA.get(spell)) {
            return world.withStatus(NO_MANA);
        }
        if (GUILD_SPELLS.contains(spell) && (world.getInt("guild") == 0 || world.getInt("guild") != enemy.get("guild").getAsInt())) {
            return world.withStatus(NOT_MEMBER);
        }
        world.add("mana", -SPELL_MANA.get(spell));
        return world.withStatus(0);
    }

    /** The mana refill fills the mana; the other spells join special_spells ("sword,hawk"). */
    private static JsonObject buySpell(World world, String spell) {
        String owned = world.player.get("special_spells").getAsString();
        if (!SPELL_ELIXIRS.containsKey(spell) || owned.contains(spell)) {
            return world.withStatus(REFUSED);
        }
        if (world.getInt("elixirs") < SPELL_ELIXIRS.get(spell)) {
            return world.withStatus(NOT_ENOUGH_ELIXIRS);
        }
        world.add("elixirs", -SPELL_ELIXIRS.get(spell));
        if (spell.equals("mana-refill")) {
            world.set("mana", world.getInt("mana_max"));
        } else {
            world.set("special_spells", owned.isEmpty() ? spell : owned + "," + spell);
        }
        return world.withStatus(0);
    }

    /** Puts a market item in the bag's first free slot, paid in coins and elixirs. */
    private static JsonObject buyAsset(World world, String id) {
        JsonObject item = World.item(id);
        JsonArray slots = world.player.getAsJsonArray("user_slots");
        if (item == null || World.find(slots, "contents", id) != null || world.getInt("money") < item.get("cost_money").getAsInt()
                || world.getInt("elixirs") < item.get("cost_elixirs").getAsInt()) {
            return world.withStatus(REFUSED);
        }
        if (slots.size() >= world.getInt("bag_nb_slots")) {
            return world.withStatus(BAG_FULL);
        }
        world.add("money", -item.get("cost_money").getAsInt());
        world.add("elixirs", -item.get("cost_elixirs").getAsInt());
        int num = 1;
        while (World.find(slots, "num_slot", String.valueOf(num)) != null) {
            num++;
        }
        JsonObject slot = new JsonObject();
        slot.addProperty("num_slot", num);
        slot.addProperty("contents", id);
        STATS.forEach(stat -> slot.addProperty(stat, 0));
        slot.addProperty("rate", NEW_RATE);
        slots.add(slot);
        return world.withStatus(0);
    }

    /** The sorcerer's items, paid in elixirs; skill, viking and guildrune change nothing the record keeps. */
    private static JsonObject buyMarketItem(World world, String type) {
        Integer cost = "bagslot".equals(type) ? Integer.valueOf(world.getInt("bag_slot_cost")) : SORCERER_ELIXIRS.get(type);
        if (cost == null) {
            return world.withStatus(REFUSED);
        }
        if (world.getInt("elixirs") < cost) {
            return world.withStatus(NOT_ENOUGH_ELIXIRS);
        }
        world.add("elixirs", -cost);
        switch (type) {
            case "inergia":
            case "bravery":
                world.set(type, world.getInt(type + "_max"));
                break;
            case "coins":
                world.add("money", world.getInt("market_coins_gain"));
                break;
            case "chips":
                world.add("chips", CHIPS_PACK);
                break;
            case "runes":
                world.add("runes", 1);
                break;
            case "bagslot":
                world.add("bag_nb_slots", 1);
                break;
            case "armorbook":
                world.set("armor_book", 1);
                break;
            case "lifebook":
                world.set("life_book", 1);
                break;
            case "class":
                world.set("in_class_change", 1);
                break;
            default:
                if (PET_DAYS.containsKey(type)) {
                    world.set("pet_id", type.substring("pet_".length()));
                    world.set("pet_timer", PET_DAYS.get(type) * 86400);
                }
        }
        return world.withStatus(0);
    }

    private static JsonObject craft(World world, String id, String stat, boolean boost) {
        JsonObject slot = World.find(world.player.getAsJsonArray("user_slots"), "contents", id);
        JsonObject potion = World.find(world.player.getAsJsonArray("tavern_items"), "type", "craft_boost");
        if (slot == null || !STATS.contains(stat) || world.getInt("runes") < 1
                || (boost && (potion == null || potion.get("count").getAsInt() < 1))) {
            return world.withStatus(REFUSED);
        }
        world.add("runes", -1);
        if (boost) {
            count(potion, -1);
        }
        int gain = slot.get("rate").getAsInt() + (boost ? world.getInt("forge_boost_pourc") : 0) >= 50 ? 1 : 0;
        if (gain > 0) {
            slot.addProperty(stat, slot.get(stat).getAsInt() + 1);
            slot.addProperty("rate", slot.get("rate").getAsInt() - 10);
        }
        JsonObject reply = world.withStatus(0);
        reply.addProperty("gain", gain);
        return reply;
    }

    private static JsonObject buyPotion(World world, JsonObject potion) {
        if (potion == null) {
            return world.withStatus(REFUSED);
        }
        if (world.getInt("money") < potion.get("cost").getAsInt()) {
            return world.withStatus(NOT_ENOUGH_MONEY);
        }
        world.add("money", -potion.get("cost").getAsInt());
        count(potion, 1);
        return world.withStatus(0);
    }

    /** A refill fills life or armor; a potion with a duration then waits that long (time) before the next. */
    private static JsonObject usePotion(World world, JsonObject potion) {
        if (potion == null || potion.get("count").getAsInt() == 0 || potion.get("time").getAsLong() > 0) {
            return world.withStatus(REFUSED);
        }
        String type = potion.get("type").getAsString();
        if (type.endsWith("_refill")) {
            String stat = type.substring(0, type.indexOf('_'));
            world.set(stat, world.getInt(stat + "_max"));
        }
        potion.addProperty("time", potion.get("duration").getAsInt());
        count(potion, -1);
        return world.withStatus(0);
    }

    private static void count(JsonObject potion, int n) {
        int count = potion.get("count").getAsInt() + n;
        potion.addProperty("count", count);
        potion.addProperty("can_use", count > 0 && potion.get("time").getAsLong() == 0 ? 1 : 0);
    }

    /** The player with this num in players.json, or null. */
    private static JsonObject player(int num) {
        return World.find(World.players(), "num", String.valueOf(num));
    }
}

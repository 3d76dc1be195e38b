/*
 * Part of the stand-in game server: the endpoints of the work area of the game (work tasks, jobs,
 * skill points, bag items, notifications, gifts, slot machine, leaderboards). Tasks and items are
 * read from the app's own data (src/main/res/raw, from the project's folder), gifts and
 * leaderboards from work.json.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class WorkEndpoints {

    /** The answer to a call the player's record does not allow. */
    static final int REFUSED = -1;
    /** Mastery a task gains each time it is done, in percent. */
    static final int MASTERY_STEP = 10;
    /** Skill points each new level gives. */
    static final int LEVEL_SKILL_POINTS = 3;
    static final String[] NOTIFS = {"notif_inergia", "notif_bravery", "notif_messages", "notif_gifts", "notif_wars",
            "notif_guild_events", "sound_notif"};
    /** Slot machine results ("" loses) and the status field that holds each one's gain. */
    static final String[] SLOTS = {"", "sl1", "sl2", "sl3", "sl4", "sl5", "sl6"};
    static final String[] SLOT_GAINS = {"", "sm_elixirs_gain", "sm_coins_gain", "sm_dags_gain", "sm_wolves_gain",
            "sm_barrels_gain", "sm_runes_gain"};

    /** Today's gifts of the current account: its all_gifts and the gifts it sent. */
    private static JsonObject giftsOwner;
    private static JsonObject gifts;

    public static void register(GameServer server) {
        World world = server.world;
        server.on("do_task", r -> doTask(world, r.param("task_id"), r.intParam("money")));
        server.on("did_task_mastered_warning", r -> {
            JsonObject mastery = World.find(world.player.getAsJsonArray("tasks_mastery"), "task_id", r.param("task_id"));
            if (mastery != null) {
                mastery.addProperty("warn", 0);
            }
            return world.withStatus(0);
        });
        server.on("change_job", r -> {
            JsonObject unlock = World.find(world.player.getAsJsonArray("unlock_jobs"), "name", r.param("job"));
            if (unlock == null || world.getInt("level") < unlock.get("level").getAsInt()) {
                return world.withStatus(REFUSED);
            }
            world.set("job_name", r.param("job"));
            return world.withStatus(0);
        });
        server.on("change_skills", r -> changeSkills(world, r));
        server.on("sell_asset", r -> sellAsset(world, r.param("asset_id")));
        server.on("use_asset", r -> useAsset(world, r.param("asset_id")));
        server.on("set_notifs", r -> {
            for (String notif : NOTIFS) {
                world.set(notif, r.intParam(notif));
            }
            return world.withStatus(0);
        });
        server.on("get_gifts_list", r -> {
            JsonObject reply = GameServer.code(0);
            reply.add("all_gifts", gifts(world).get("all_gifts").deepCopy());
            return reply;
        });
        server.on("gift_item", r -> giftItem(world, r.param("gift_id"), r.intParam("player_id")));
        server.on("do_slots_machine", r -> slots(world, r.param("item")));
        server.on("get_leaderboard_entries", r -> leaderboard(world, r.param("target"), r.param("type")));
    }

    /** Pays the task (the money the client drew), spends its inergia, raises its mastery and the level. */
    private static JsonObject doTask(World world, String taskId, int money) {
        JsonObject task = World.find(JsonParser.parseString(World.appData("task")).getAsJsonObject().getAsJsonArray("tasks"), "task_id", taskId);
        if (task == null || world.getInt("inergia") < task.get("req_inergia").getAsInt()) {
            return world.withStatus(REFUSED);
        }
        world.add("inergia", -task.get("req_inergia").getAsInt());
        world.add("money", money);
        world.add("xp", task.get("pay_xp").getAsInt());
        world.add("stat_tasks_done", 1);
        JsonObject mastery = World.find(world.player.getAsJsonArray("tasks_mastery"), "task_id", taskId);
        if (mastery == null) {
            mastery = new JsonObject();
            mastery.addProperty("task_id", taskId);
            mastery.addProperty("warn", 0);
            mastery.add("rew_money", task.get("mastery_reward_money"));
            mastery.add("rew_elixirs", task.get("mastery_reward_elixirs"));
            mastery.addProperty("pourc", 0);
            world.player.getAsJsonArray("tasks_mastery").add(mastery);
        }
        int pourc = mastery.get("pourc").getAsInt();
        if (pourc < 100) {
            mastery.addProperty("pourc", Math.min(100, pourc + MASTERY_STEP));
            if (pourc + MASTERY_STEP >= 100) {
                mastery.addProperty("warn", 1);
                world.add("money", mastery.get("rew_money").getAsInt());
                world.add("elixirs", mastery.get("rew_elixirs").getAsInt());
            }
        }
        JsonArray levelUp = new JsonArray();
        if (world.getInt("xp") >= world.getInt("xp_max")) {
            world.add("xp", -world.getInt("xp_max"));
            world.add("level", 1);
            world.add("skill_points", LEVEL_SKILL_POINTS);
            JsonObject skill = new JsonObject();
            skill.addProperty("type", "skill");
            skill.addProperty("contents", "+" + LEVEL_SKILL_POINTS + " skill points");
            levelUp.add(skill);
        }
        world.set("warn_level_up", levelUp);
        return world.withStatus(0);
    }

    /** Places skill points, one point adding one to the stat it is placed on. */
    private static JsonObject changeSkills(World world, GameServer.Request r) {
        String[][] stats = {{"inergia", "inergia_max"}, {"bravery", "bravery_max"}, {"armor", "armor_max"},
                {"agility", "agility"}, {"strength", "strength"}};
        int total = 0;
        for (String[] stat : stats) {
            if (r.intParam(stat[0]) < 0) {
                return world.withStatus(REFUSED);
            }
            total += r.intParam(stat[0]);
        }
        if (total == 0 || total > world.getInt("skill_points")) {
            return world.withStatus(REFUSED);
        }
        for (String[] stat : stats) {
            world.add(stat[1], r.intParam(stat[0]));
        }
        world.add("skill_points", -total);
        return world.withStatus(0);
    }

    /** Takes the item out of the bag (and off the hero) for a third of its price. */
    private static JsonObject sellAsset(World world, String assetId) {
        JsonArray slots = world.player.getAsJsonArray("user_slots");
        JsonObject slot = World.find(slots, "contents", assetId);
        JsonObject item = World.item(assetId);
        if (slot == null || item == null) {
            return world.withStatus(REFUSED);
        }
        slots.remove(slot);
        for (String part : new String[]{"shoes", "pants", "top", "weapon1", "weapon2", "base", "shield", "helmet"}) {
            if (assetId.equals(world.player.get(part + "_asset_id").getAsString())) {
                world.set(part + "_asset_id", "");
            }
        }
        int costMoney = item.get("cost_money").getAsInt();
        if (costMoney > 0) {
            world.add("money", (int) (costMoney * 0.33f));
        } else {
            world.add("elixirs", (int) (item.get("cost_elixirs").getAsInt() * 0.33f));
        }
        return world.withStatus(0);
    }

    /** Puts a bag item on the hero, in the place its type says. */
    private static JsonObject useAsset(World world, String assetId) {
        JsonObject item = World.item(assetId);
        if (World.find(world.player.getAsJsonArray("user_slots"), "contents", assetId) == null || item == null) {
            return world.withStatus(REFUSED);
        }
        String type = item.get("type").getAsString();
        String part = !type.equals("weapon") ? type : item.get("is_shield").getAsInt() == 1 ? "shield"
                : item.get("is_helmet").getAsInt() == 1 ? "helmet" : "weapon1";
        if (!world.player.has(part + "_asset_id")) {
            return world.withStatus(REFUSED);
        }
        world.set(part + "_asset_id", assetId);
        return world.withStatus(0);
    }

    /** The gifts of today, made anew for each new account. */
    private static JsonObject gifts(World world) {
        if (giftsOwner != world.player) {
            giftsOwner = world.player;
            gifts = new JsonObject();
            gifts.add("all_gifts", data().get("all_gifts"));
            gifts.add("sent", new JsonArray());
        }
        return gifts;
    }

    /** Sends a gift to a player, paid in its currency, within its daily limit and the day's. */
    private static JsonObject giftItem(World world, String giftId, int playerId) {
        JsonObject all = gifts(world).getAsJsonObject("all_gifts");
        JsonObject gift = World.find(all.getAsJsonArray("gifts"), "id", giftId);
        if (gift == null || playerId == 0 || full(all) || full(gift)) {
            return world.withStatus(REFUSED);
        }
        String type = gift.get("type").getAsString();
        int cost = gift.get("cost").getAsInt();
        if (type.equals("iap") || (!type.equals("free") && world.getInt(type) < cost)) {
            return world.withStatus(REFUSED);
        }
        if (!type.equals("free")) {
            world.add(type, -cost);
        }
        all.addProperty("gifted_today", all.get("gifted_today").getAsInt() + 1);
        gift.addProperty("gifted_today", gift.get("gifted_today").getAsInt() + 1);
        JsonObject sent = new JsonObject();
        sent.addProperty("gift_id", gift.get("id").getAsInt());
        sent.addProperty("player_id", playerId);
        gifts.getAsJsonArray("sent").add(sent);
        return world.withStatus(0);
    }

    private static boolean full(JsonObject limited) {
        int limit = limited.get("daily_limit").getAsInt();
        return limit > 0 && limited.get("gifted_today").getAsInt() >= limit;
    }

    /** The gifts this account sent today, as {gift_id, player_id}. */
    public static JsonArray sentGifts(World world) {
        return gifts(world).getAsJsonArray("sent");
    }

    /**
     * One spin for a chip: pays the gain of the result the client shows now (item), and draws the
     * result of the next spin (sm).
     */
    private static JsonObject slots(World world, String item) {
        if (world.getInt("chips") <= 0) {
            return world.withStatus(REFUSED);
        }
        world.add("chips", -1);
        for (int i = 1; i < SLOTS.length; i++) {
            if (SLOTS[i].equals(item)) {
                world.add(i == 1 ? "elixirs" : i == 6 ? "runes" : "money", world.getInt(SLOT_GAINS[i]));
            }
        }
        world.set("sm", SLOTS[new Random().nextInt(SLOTS.length)]);
        return world.withStatus(0);
    }

    /**
     * Players (target "", or "myguild": the player's guild mates) or guilds ("guilds") by the given
     * type, best first, with the player's own row (or guild) among them: its rank is range.
     */
    private static JsonObject leaderboard(World world, String target, String type) {
        JsonObject boards = data().getAsJsonObject("leaderboards");
        int guild = world.getInt("guild");
        boolean guilds = "guilds".equals(target);
        List<JsonObject> rows = new ArrayList<>();
        JsonObject own = null;
        for (JsonElement e : boards.getAsJsonArray(guilds ? "guilds" : "players")) {
            JsonObject row = e.getAsJsonObject();
            if (guilds && row.get("id").getAsInt() == guild) {
                own = row;
            }
            if (!"myguild".equals(target) || (guild != 0 && row.get("guild").getAsInt() == guild)) {
                rows.add(row);
            }
        }
        if (!guilds) {
            own = new JsonObject();
            own.add("pseudo", world.player.get("pseudo"));
            own.add("level", world.player.get("level"));
            own.add("attacks", world.player.get("stat_battles_won"));
            own.add("money", world.player.get("money"));
            own.add("tasks", world.player.get("stat_tasks_done"));
            rows.add(own);
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get(type).getAsLong()).reversed());
        JsonArray entries = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject entry = new JsonObject();
            entry.add("pseudo", row.get("pseudo"));
            entry.addProperty("value", row.get(type).getAsString());
            entries.add(entry);
        }
        JsonObject board = new JsonObject();
        board.addProperty("level", own == null ? 0 : own.get("level").getAsInt());
        board.addProperty("range", rows.indexOf(own) + 1);
        board.add("lb_entries", entries);
        JsonObject reply = GameServer.code(0);
        reply.add("leaderboard", board);
        return reply;
    }

    private static JsonObject data() {
        return JsonParser.parseString(World.read("work.json")).getAsJsonObject();
    }
}

/*
 * Part of the stand-in game server: the endpoints of the guild area of the game (create, search and
 * join guilds, the guild's event lists, wars and their reports, members and their rights, quests).
 * Guilds, their members (num_ids of players.json's players and of the player), events, wars, quest
 * reports and quests are plain data from stubs/server/guilds.json, loaded anew for each new player
 * record; the player's guild fields (guild, guild_info, rights, in_war_with) follow that data.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class GuildEndpoints {

    /** A refusal the client has no code of its own for. */
    static final int REFUSED = -1;
    static final int ALREADY_IN_WAR = -117;
    static final int PAGE_SIZE = 3;
    static final String[] RIGHTS = {"accept_members", "kick_members", "accept_wars", "engage_wars", "engage_quests",
            "manage_rights"};
    static final List<String> MEMBER_EVENTS = List.of("member_request", "new_member", "member_left", "promoted_master");
    /** The player fields a member row, a request or a profile reads. */
    static final String[] PLAYER_KEYS = {"pseudo", "level", "class", "human_kind", "is_girl", "hair", "hair_color",
            "skin", "eyes", "top_asset_id", "weapon1_asset_id", "weapon2_asset_id", "shield_asset_id",
            "helmet_asset_id", "shoes_asset_id", "pants_asset_id", "base_asset_id", "pet_id", "rare_items",
            "achievements", "life", "armor", "strength", "agility", "bravery", "stat_days_played", "stat_tasks_done",
            "stat_battles_won", "stat_battles_lost", "stat_wars_won", "stat_guild_size"};

    /** guilds.json as this account's calls have changed it, and the player record it belongs to. */
    private static JsonObject data;
    private static JsonObject owner;

    public static void register(GameServer server) {
        World world = server.world;
        server.on("create_guild", r -> createGuild(world, r));
        server.on("search_guilds", r -> searchGuilds(world, r));
        server.on("join_guild", r -> joinGuild(world, r));
        server.on("get_guild_events", r -> inGuild(world, g -> events(world, g, r.param("filter"))));
        server.on("guild_event_read", r -> inGuild(world, g -> eventRead(world, g, r)));
        server.on("accept_war", r -> inGuild(world, g -> acceptWar(world, g, r.intParam("event_id"))));
        server.on("decline_war", r -> inGuild(world, g -> answerEvent(world, g, r.intParam("event_id"),
                "war_declared_from", e -> war(world, e.get("target_war_id").getAsInt()).addProperty("state", "declined"))));
        server.on("accept_member", r -> inGuild(world, g -> acceptMember(world, g, r.intParam("event_id"))));
        server.on("decline_member", r -> inGuild(world, g -> answerEvent(world, g, r.intParam("event_id"),
                "member_request", e -> { })));
        server.on("get_new_war_report", r -> warReport(world, r.intParam("id_war")));
        server.on("get_quest_report", r -> questReport(world, r.intParam("id_quest")));
        server.on("quit_guild", r -> inGuild(world, g -> quitGuild(world, g)));
        server.on("get_members", r -> members(world, r.intParam("guild_id")));
        server.on("get_user_rights", r -> inGuild(world, g -> userRights(g, r.intParam("user_id"))));
        server.on("set_user_rights", r -> inGuild(world, g -> setUserRights(world, g, r)));
        server.on("give_guild_master", r -> inGuild(world, g -> giveMaster(world, g, r.intParam("user_id"))));
        server.on("kick_member", r -> inGuild(world, g -> kick(world, g, r.intParam("member_id"))));
        server.on("declare_war", r -> inGuild(world, g -> declareWar(world, g, r)));
        server.on("get_quest_status", r -> world.withStatus(0));
        server.on("get_quests", r -> inGuild(world, g -> quests(world, g, r.param("loc"), r.intParam("level"))));
        server.on("engage_quest", r -> inGuild(world, g -> engageQuest(world, g, r.param("loc"), r.intParam("level"))));
    }

    /** Makes the player a member of a guild of guilds.json (its master or not), as the tests start. */
    public static void enter(World world, int guildId, boolean master) {
        JsonObject g = guild(world, guildId);
        if (!has(g.getAsJsonArray("members"), world.getInt("num_id"))) {
            g.getAsJsonArray("members").add(world.getInt("num_id"));
        }
        if (master) {
            g.addProperty("master", world.getInt("num_id"));
        }
        world.set("guild", guildId);
        sync(world);
    }

    /** A guild of the data, or null. */
    public static JsonObject guild(World world, int id) {
        return find(data(world).getAsJsonArray("guilds"), "id", id);
    }

    /** A war of the data, or null. */
    public static JsonObject war(World world, int id) {
        return find(data(world).getAsJsonArray("wars"), "war_id", id);
    }

    private static JsonObject data(World world) {
        if (owner != world.player) {
            owner = world.player;
            data = JsonParser.parseString(World.read("guilds.json")).getAsJsonObject();
        }
        return data;
    }

    /** Answers a call that needs the player's guild; REFUSED without one. */
    private static JsonObject inGuild(World world, Function<JsonObject, JsonObject> call) {
        JsonObject g = guild(world, world.getInt("guild"));
        return g == null ? GameServer.code(REFUSED) : call.apply(g);
    }

    private static JsonObject createGuild(World world, GameServer.Request r) {
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.length() < 5) {
            return GameServer.code(-110);
        }
        for (JsonElement g : data(world).getAsJsonArray("guilds")) {
            if (g.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                return GameServer.code(-115);
            }
        }
        if (world.getInt("level") < 15 || world.getInt("guild") != 0) {
            return GameServer.code(-116);
        }
        JsonObject g = data(world).getAsJsonObject("new_guild").deepCopy();
        g.addProperty("id", nextId(data(world).getAsJsonArray("guilds"), "id"));
        g.addProperty("name", name);
        g.addProperty("headline", r.param("headline"));
        data(world).getAsJsonArray("guilds").add(g);
        enter(world, g.get("id").getAsInt(), true);
        world.set("stat_guild_size", 1);
        return world.withStatus(0);
    }

    private static JsonObject searchGuilds(World world, GameServer.Request r) {
        String search = r.param("search") == null ? "" : r.param("search").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : data(world).getAsJsonArray("guilds")) {
            if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) {
                found.add(e);
            }
        }
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(r.intParam("pg"), pages - 1);
        JsonArray shown = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            JsonObject g = found.get(i).getAsJsonObject();
            JsonObject part = pick(g, "id", "name", "headline", "level", "xp", "xp_max", "can_engage", "can_join");
            part.addProperty("nb_members", g.getAsJsonArray("members").size());
            shown.add(part);
        }
        JsonObject list = new JsonObject();
        list.addProperty("search", r.param("search"));
        list.add("found_guilds", shown);
        // The client pages forward while page_num < nb_pages: nb_pages is the last page's index.
        list.addProperty("page_num", String.valueOf(page));
        list.addProperty("nb_pages", String.valueOf(pages - 1));
        JsonObject reply = GameServer.code(0);
        reply.add("search_guilds", list);
        return reply;
    }

    private static JsonObject joinGuild(World world, GameServer.Request r) {
        JsonObject g = guild(world, r.intParam("guild_id"));
        if (g == null || g.get("can_join").getAsInt() == 0) {
            return GameServer.code(REFUSED);
        }
        addEvent(world, g, "member_request", world.player.get("pseudo").getAsString() + " asks to join")
                .addProperty("user", world.getInt("num_id"));
        return GameServer.code(0);
    }

    private static JsonObject events(World world, JsonObject g, String filter) {
        JsonObject reply = world.withStatus(0);
        reply.getAsJsonObject("user_status").add("guild_info", info(world, g, filter));
        return reply;
    }

    private static JsonObject eventRead(World world, JsonObject g, GameServer.Request r) {
        JsonArray events = g.getAsJsonArray("events");
        if (r.intParam("purge") == 1) {
            g.add("events", new JsonArray());
        } else {
            // Marked, not dropped: the client sends a decline and this read at once, in either order.
            JsonObject e = find(events, "id", r.intParam("event_id"));
            if (e != null) {
                e.addProperty("read", 1);
            }
        }
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject acceptWar(World world, JsonObject g, int eventId) {
        JsonObject e = event(g, eventId, "war_declared_from");
        if (e == null) {
            return GameServer.code(REFUSED);
        }
        if (g.get("in_war_with").getAsInt() != 0) {
            return world.withStatus(ALREADY_IN_WAR);
        }
        JsonObject enemy = guild(world, e.get("target_guild_id").getAsInt());
        g.addProperty("in_war_with", enemy.get("id").getAsInt());
        enemy.addProperty("in_war_with", g.get("id").getAsInt());
        war(world, e.get("target_war_id").getAsInt()).addProperty("state", "running");
        e.addProperty("type", "war_engaged");
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject acceptMember(World world, JsonObject g, int eventId) {
        JsonObject e = event(g, eventId, "member_request");
        if (e == null) {
            return GameServer.code(REFUSED);
        }
        if (g.getAsJsonArray("members").size() >= g.get("max_members").getAsInt()) {
            return world.withStatus(-119);
        }
        if (g.get("in_war_with").getAsInt() != 0) {
            return world.withStatus(-122);
        }
        g.getAsJsonArray("members").add(e.get("user"));
        e.addProperty("type", "new_member");
        sync(world);
        return world.withStatus(0);
    }

    /** Declines a request or a challenge: the event goes, after what the answer does. */
    private static JsonObject answerEvent(World world, JsonObject g, int eventId, String type,
            Consumer<JsonObject> answer) {
        JsonObject e = event(g, eventId, type);
        if (e == null) {
            return GameServer.code(REFUSED);
        }
        answer.accept(e);
        g.getAsJsonArray("events").remove(e);
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject warReport(World world, int warId) {
        JsonObject war = war(world, warId);
        if (war == null) {
            return GameServer.code(REFUSED);
        }
        JsonObject report = pick(war, "war_id", "attacker_id", "defender_id", "state", "time_left",
                "attacker_gained_xp", "defender_gained_xp", "war_members");
        for (String side : new String[] {"attacker", "defender"}) {
            JsonObject g = guild(world, war.get(side + "_id").getAsInt());
            report.add(side + "_name", g.get("name"));
            report.add(side + "_level", g.get("level"));
        }
        JsonObject reply = GameServer.code(0);
        reply.add("war_report", report);
        return reply;
    }

    private static JsonObject questReport(World world, int questId) {
        JsonObject report = find(data(world).getAsJsonArray("quest_reports"), "id", questId);
        if (report == null) {
            return GameServer.code(REFUSED);
        }
        JsonObject reply = GameServer.code(0);
        reply.add("quest_report", report);
        return reply;
    }

    private static JsonObject quitGuild(World world, JsonObject g) {
        if (isMaster(world, g)) {
            return world.withStatus(-121);
        }
        g.getAsJsonArray("members").remove(new JsonPrimitive(world.getInt("num_id")));
        world.set("guild", 0);
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject members(World world, int guildId) {
        JsonObject g = guild(world, guildId);
        if (g == null) {
            return GameServer.code(REFUSED);
        }
        JsonObject list = pick(g, "name", "level", "xp", "xp_max");
        JsonArray members = new JsonArray();
        for (JsonElement num : g.getAsJsonArray("members")) {
            JsonObject member = player(world, num.getAsInt());
            member.addProperty("guild", guildId);
            member.add("guild_name", g.get("name"));
            member.add("guild_level", g.get("level"));
            member.addProperty("can_kick", num.getAsInt() == g.get("master").getAsInt() ? 0 : 1);
            members.add(member);
        }
        list.add("members", members);
        JsonObject reply = GameServer.code(0);
        reply.add("members_list", list);
        return reply;
    }

    private static JsonObject userRights(JsonObject g, int userId) {
        if (!has(g.getAsJsonArray("members"), userId)) {
            return GameServer.code(REFUSED);
        }
        JsonObject reply = GameServer.code(0);
        reply.add("user_rights", rights(g, userId));
        return reply;
    }

    private static JsonObject setUserRights(World world, JsonObject g, GameServer.Request r) {
        if (!has(g.getAsJsonArray("members"), r.intParam("user_id"))) {
            return GameServer.code(REFUSED);
        }
        JsonObject rights = new JsonObject();
        for (String right : RIGHTS) {
            rights.addProperty(right, r.intParam(right));
        }
        g.getAsJsonObject("rights").add(r.param("user_id"), rights);
        sync(world);
        return GameServer.code(0);
    }

    private static JsonObject giveMaster(World world, JsonObject g, int userId) {
        if (!isMaster(world, g) || !has(g.getAsJsonArray("members"), userId)) {
            return GameServer.code(REFUSED);
        }
        g.addProperty("master", userId);
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject kick(World world, JsonObject g, int memberId) {
        boolean allowed = isMaster(world, g) || world.getInt("can_kick_members") == 1;
        if (!allowed || memberId == g.get("master").getAsInt() || !has(g.getAsJsonArray("members"), memberId)) {
            return world.withStatus(REFUSED);
        }
        g.getAsJsonArray("members").remove(new JsonPrimitive(memberId));
        g.getAsJsonObject("rights").remove(String.valueOf(memberId));
        sync(world);
        return world.withStatus(0);
    }

    private static JsonObject declareWar(World world, JsonObject g, GameServer.Request r) {
        JsonObject enemy = guild(world, r.intParam("guild_id"));
        if (enemy == null) {
            return GameServer.code(REFUSED);
        }
        if (g.get("in_war_with").getAsInt() != 0 || enemy.get("in_war_with").getAsInt() != 0) {
            return GameServer.code(ALREADY_IN_WAR);
        }
        JsonObject war = new JsonObject();
        war.addProperty("war_id", nextId(data(world).getAsJsonArray("wars"), "war_id"));
        war.add("attacker_id", g.get("id"));
        war.add("defender_id", enemy.get("id"));
        war.addProperty("type", r.param("type"));
        war.addProperty("invisibility", Boolean.parseBoolean(r.param("invisibility")) ? 1 : 0);
        war.addProperty("mercenaries", Boolean.parseBoolean(r.param("mercenaries")) ? 1 : 0);
        war.addProperty("state", "declared");
        war.add("war_members", new JsonArray());
        data(world).getAsJsonArray("wars").add(war);
        for (JsonObject[] sides : new JsonObject[][] {{g, enemy}, {enemy, g}}) {
            JsonObject e = addEvent(world, sides[0], sides[0] == g ? "war_declared_to" : "war_declared_from",
                    g.get("name").getAsString() + " declares war on " + enemy.get("name").getAsString());
            e.add("target_guild_id", sides[1].get("id"));
            e.add("target_war_id", war.get("war_id"));
        }
        sync(world);
        return GameServer.code(0);
    }

    /** The quest of a location at a level: the location's level 1, times the level. */
    private static JsonObject quest(World world, JsonObject g, String loc, int level) {
        JsonObject base = data(world).getAsJsonObject("quests").getAsJsonObject(loc);
        if (base == null || level < 1 || level > 5) {
            return null;
        }
        JsonObject quest = new JsonObject();
        quest.addProperty("id", level);
        quest.addProperty("duration", base.get("duration").getAsInt() * level);
        quest.addProperty("guild_xp_reward", base.get("guild_xp_reward").getAsInt() * level);
        quest.addProperty("level", level);
        quest.addProperty("location", loc);
        quest.add("levelup", base.get("levelup"));
        JsonElement unlocked = g.getAsJsonObject("quest_levels").get(loc);
        quest.addProperty("unlocked", level <= (unlocked == null ? 1 : unlocked.getAsInt()) ? 1 : 0);
        JsonArray actions = new JsonArray();
        for (JsonElement a : base.getAsJsonArray("actions")) {
            JsonObject action = a.getAsJsonObject().deepCopy();
            action.addProperty("qty", action.get("qty").getAsInt() * level);
            actions.add(action);
        }
        quest.add("actions", actions);
        return quest;
    }

    private static JsonObject quests(World world, JsonObject g, String loc, int level) {
        JsonObject quest = quest(world, g, loc, level);
        if (quest == null) {
            return GameServer.code(REFUSED);
        }
        JsonObject reply = GameServer.code(0);
        JsonArray quests = new JsonArray();
        quests.add(quest);
        reply.add("quests", quests);
        return reply;
    }

    private static JsonObject engageQuest(World world, JsonObject g, String loc, int level) {
        JsonObject quest = quest(world, g, loc, level);
        JsonElement running = world.player.get("cur_quest");
        boolean busy = running != null && running.isJsonObject()
                && running.getAsJsonObject().get("end_time").getAsLong() > now();
        boolean allowed = isMaster(world, g) || world.getInt("can_engage_quests") == 1;
        if (quest == null || busy || !allowed || quest.get("unlocked").getAsInt() == 0) {
            return world.withStatus(REFUSED);
        }
        JsonObject cur = new JsonObject();
        cur.addProperty("location", loc);
        cur.addProperty("level", level);
        cur.addProperty("end_time", now() + quest.get("duration").getAsInt());
        JsonArray done = new JsonArray();
        for (JsonElement ignored : quest.getAsJsonArray("actions")) {
            JsonObject action = new JsonObject();
            action.addProperty("done", 0);
            done.add(action);
        }
        cur.add("cur_quest_actions", done);
        world.set("cur_quest", cur);
        JsonObject e = addEvent(world, g, "quest_engaged", "Quest started");
        e.addProperty("target_quest_name", loc);
        e.addProperty("target_quest_level", level);
        sync(world);
        return world.withStatus(0);
    }

    /** Writes the player's guild fields from the data: guild_info, rights, war. */
    private static void sync(World world) {
        JsonObject g = guild(world, world.getInt("guild"));
        world.set("guild_info", g == null ? JsonNull.INSTANCE : info(world, g, null));
        world.set("is_guild_master", g != null && isMaster(world, g) ? 1 : 0);
        JsonObject rights = g == null ? null : rights(g, world.getInt("num_id"));
        for (String right : RIGHTS) {
            world.set("can_" + right, rights == null ? 0 : rights.get(right).getAsInt());
        }
        world.set("in_war_with", g == null ? 0 : g.get("in_war_with").getAsInt());
    }

    /** The guild_info the client reads, with the events of one list (wars or members), or all. */
    private static JsonObject info(World world, JsonObject g, String filter) {
        JsonObject info = pick(g, "id", "name", "headline", "level", "battle_points", "xp", "xp_max", "stats_wars_won",
                "stats_wars_lost", "stats_money_earned", "can_engage", "can_join");
        info.addProperty("nb_members", g.getAsJsonArray("members").size());
        JsonArray events = new JsonArray();
        for (JsonElement stored : g.getAsJsonArray("events")) {
            JsonObject e = stored.getAsJsonObject().deepCopy();
            if (e.remove("read") != null) {
                continue;
            }
            boolean member = MEMBER_EVENTS.contains(e.get("type").getAsString());
            if (filter == null || member == "members".equals(filter)) {
                JsonElement user = e.remove("user");
                if (user != null) {
                    e.add("info_user", player(world, user.getAsInt()));
                    e.add("pseudo", e.getAsJsonObject("info_user").get("pseudo"));
                }
                events.add(e);
            }
        }
        info.addProperty("nb_events", events.size());
        info.add("events", events);
        return info;
    }

    /** The rights of a member: all for the master, else what was set (none at first). */
    private static JsonObject rights(JsonObject g, int num) {
        JsonObject set = g.getAsJsonObject("rights").getAsJsonObject(String.valueOf(num));
        JsonObject rights = new JsonObject();
        for (String right : RIGHTS) {
            rights.addProperty(right, num == g.get("master").getAsInt() ? 1 : set == null ? 0 : set.get(right).getAsInt());
        }
        return rights;
    }

    /** A player as the client reads one (EnemyPart): the player, or one of players.json. */
    private static JsonObject player(World world, int num) {
        if (num == world.getInt("num_id")) {
            JsonObject me = pick(world.player, PLAYER_KEYS);
            me.addProperty("num", num);
            me.addProperty("guild", world.getInt("guild"));
            me.addProperty("online", 1);
            me.addProperty("can_attack", 0);
            return me;
        }
        return World.find(World.players(), "num", String.valueOf(num));
    }

    private static JsonObject addEvent(World world, JsonObject g, String type, String label) {
        JsonObject e = new JsonObject();
        e.addProperty("id", nextId(g.getAsJsonArray("events"), "id"));
        e.addProperty("type", type);
        e.addProperty("label", label);
        e.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        g.getAsJsonArray("events").add(e);
        return e;
    }

    private static JsonObject event(JsonObject g, int id, String type) {
        JsonObject e = find(g.getAsJsonArray("events"), "id", id);
        return e != null && e.get("type").getAsString().equals(type) ? e : null;
    }

    private static boolean isMaster(World world, JsonObject g) {
        return g.get("master").getAsInt() == world.getInt("num_id");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonArray nums, int num) {
        for (JsonElement e : nums) {
            if (e.getAsInt() == num) {
                return true;
            }
        }
        return false;
    }

    private static int nextId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.get(key) == null ? null : from.get(key).deepCopy());
        }
        return to;
    }
}

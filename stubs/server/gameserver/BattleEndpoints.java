/*
 * Part of the stand-in game server: the endpoints of the battle area of the game (tournaments,
 * monster battles and the mailbox). Their data is plain JSON beside player.json
 * (monster_battles.json, tournaments.json, mails.json), read anew for each new account; times in
 * those files are seconds from now ("time") or seconds ago ("date", "datetime"). Other players
 * are the ones of players.json, by num.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

public class BattleEndpoints {

    static final int CANT_ATTACK = -111;
    static final int NOT_ENOUGH = -113;
    static final int LOCKED = -127;
    static final int TOO_MANY_ENGAGEMENTS = -130;
    static final int CANT_JOIN = -132;
    static final int MAILS_PER_PAGE = 5;
    static final String[] AVATAR = {"pseudo", "level", "class", "human_kind", "is_girl", "hair", "hair_color", "skin", "eyes",
            "top_asset_id", "weapon1_asset_id", "weapon2_asset_id", "helmet_asset_id", "show_xmas_items", "xmas_hat", "rare_items"};

    private static JsonObject owner;
    private static JsonObject battles, tournaments, mails;

    public static void register(GameServer server) {
        World w = server.world;
        on(server, "get_active_battles", r -> list("active_battles", battles, b -> active(w, b)));
        on(server, "join_battle", r -> joinBattle(w, battle(r)));
        on(server, "battle_attack", r -> attack(w, battle(r), r.param("type")));
        on(server, "invite_to_battle", r -> invite(battle(r), r.intParam("user_id")));
        on(server, "get_battle_invites", r -> withBattle(r, "battle_invites", battle(r).getAsJsonArray("invited"), i -> {
            JsonObject item = i.deepCopy();
            item.add("avatar", avatar(w, i.get("num").getAsInt()));
            return item;
        }));
        on(server, "get_battle_logs", r -> withBattle(r, "battle_logs", newestFirst(battle(r).getAsJsonArray("logs")), l -> l));
        on(server, "get_battle_leaderboard", r -> withBattle(r, "battle_leaderboard", leaderboard(battle(r)), e -> {
            e.add("avatar", avatar(w, e.get("num").getAsInt()));
            return e;
        }));
        on(server, "summon_monster", r -> summon(w, r));
        on(server, "get_tournaments", r -> list("tournaments", tournaments, t -> t));
        on(server, "join_tournament", r -> entry(w, tournament(r), true));
        on(server, "leave_tournament", r -> entry(w, tournament(r), false));
        on(server, "get_tourn_war_report", r -> report(w, tournament(r), r.intParam("round_num"), r.intParam("line_num")));
        on(server, "get_team_members", r -> team(w, tournament(r), r.intParam("team_id")));
        on(server, "get_mb_contacts", r -> contacts(w, GameServer.code(0)));
        on(server, "get_mb_messages", r -> page(w, r.intParam("user_id"), r.intParam("pg")));
        on(server, "send_mb_message", r -> send(w, r));
        on(server, "block_mb_contact", r -> block(contact(r.intParam("user_id")), 1));
        on(server, "unblock_mb_contact", r -> block(contact(r.intParam("user_id")), 0));
        on(server, "delete_mb_contact", r -> {
            int user = r.intParam("user_id");
            mails.getAsJsonArray("contacts").remove(contact(user));
            messages(user).forEach(m -> mails.getAsJsonArray("messages").remove(m));
            return contacts(w, GameServer.code(0));
        });
        on(server, "delete_mb_message", r -> {
            JsonObject message = find(mails.getAsJsonArray("messages"), "id", r.intParam("msg_id"));
            mails.getAsJsonArray("messages").remove(message);
            return page(w, message.get("with").getAsInt(), r.intParam("pg"));
        });
    }

    /** Registers an endpoint that works on this area's data of the current account. */
    private static void on(GameServer server, String name, GameServer.Endpoint endpoint) {
        server.on(name, r -> {
            load(server.world);
            return endpoint.answer(r);
        });
    }

    /** Reads the data files again when the account is new, with their times made absolute. */
    private static void load(World world) {
        if (owner == world.player) {
            return;
        }
        owner = world.player;
        battles = data("monster_battles.json");
        tournaments = data("tournaments.json");
        mails = data("mails.json");
        JsonArray engaged = new JsonArray();
        for (JsonElement b : battles.getAsJsonArray("list")) {
            if (b.getAsJsonObject().getAsJsonArray("players").contains(world.player.get("num_id"))) {
                engaged.add(b.getAsJsonObject().get("num_id").getAsString());
            }
        }
        world.set("engaged_battles", engaged);
    }

    private static JsonObject data(String file) {
        JsonObject data = JsonParser.parseString(World.read(file)).getAsJsonObject();
        absolute(data);
        return data;
    }

    private static void absolute(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(BattleEndpoints::absolute);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : o.keySet()) {
                if (key.equals("time")) {
                    o.addProperty(key, now() + o.get(key).getAsLong());
                } else if (key.equals("date") || key.equals("datetime")) {
                    o.addProperty(key, now() - o.get(key).getAsLong());
                } else {
                    absolute(o.get(key));
                }
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int me(World world) {
        return world.getInt("num_id");
    }

    private static JsonObject avatar(World world, int num) {
        JsonObject p = world.person(num);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("num", num);
        for (String key : AVATAR) {
            if (p.has(key)) {
                avatar.add(key, p.get(key));
            }
        }
        return avatar;
    }

    static JsonObject find(JsonArray list, String key, int value) {
        return World.find(list, key, String.valueOf(value));
    }

    private static JsonObject list(String member, JsonObject data, Function<JsonObject, JsonObject> item) {
        JsonArray out = new JsonArray();
        data.getAsJsonArray("list").forEach(e -> out.add(item.apply(e.getAsJsonObject())));
        JsonObject reply = GameServer.code(0);
        reply.add(member, out);
        return reply;
    }

    // ---- Monster battles

    private static JsonObject battle(GameServer.Request r) {
        return find(battles.getAsJsonArray("list"), "num_id", r.intParam("battle_id"));
    }

    private static JsonObject definition(String name) {
        JsonArray list = JsonParser.parseString(World.read("battles.json")).getAsJsonObject().getAsJsonArray("battles");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean finished(JsonObject b) {
        return b.get("life").getAsLong() + b.get("armor").getAsLong() == 0 || b.get("time").getAsLong() <= now();
    }

    private static boolean has(JsonObject b, String list, int num) {
        return find(b.getAsJsonArray(list), "num", num) != null;
    }

    /** A battle as the list and the detail read it, seen by the account. */
    private static JsonObject active(World world, JsonObject b) {
        JsonObject def = definition(b.get("type").getAsString());
        int me = me(world);
        boolean engaged = b.getAsJsonArray("players").contains(world.player.get("num_id"));
        boolean invited = has(b, "invited", me);
        boolean guild = b.get("guild_battle").getAsInt() == 1 && b.get("guild_id").getAsInt() == world.getInt("guild");
        boolean canJoin = !engaged && !finished(b) && b.getAsJsonArray("players").size() < def.get("max_players").getAsInt()
                && (b.get("public").getAsInt() == 1 || invited || guild);
        JsonObject a = new JsonObject();
        for (String key : new String[] {"num_id", "type", "creator_id", "guild_id", "life", "armor", "public", "guild_battle"}) {
            a.add(key, b.get(key));
        }
        a.add("creator", world.person(b.get("creator_id").getAsInt()).get("pseudo"));
        a.add("max_players", def.get("max_players"));
        a.addProperty("nb_players", b.getAsJsonArray("players").size());
        a.add("max_life", def.get("life"));
        a.add("max_armor", def.get("armor"));
        a.addProperty("time", b.get("time").getAsLong() - now());
        a.addProperty("engaged", engaged ? 1 : 0);
        a.addProperty("invited", invited ? 1 : 0);
        a.addProperty("finished", finished(b) ? 1 : 0);
        a.addProperty("can_join", canJoin ? 1 : 0);
        return a;
    }

    private static JsonObject joinBattle(World world, JsonObject b) {
        if (active(world, b).get("can_join").getAsInt() == 0) {
            return GameServer.code(CANT_JOIN);
        }
        b.getAsJsonArray("players").add(me(world));
        world.player.getAsJsonArray("engaged_battles").add(b.get("num_id").getAsString());
        JsonObject reply = world.withStatus(0);
        reply.add("cur_battle", active(world, b));
        return reply;
    }

    /** Bravery 1, 5 or 10 for 10 damage a point, on the armor first; a finished battle takes none. */
    private static JsonObject attack(World world, JsonObject b, String type) {
        int cost = "epic".equals(type) ? 10 : "raid".equals(type) ? 5 : 1;
        if (!b.getAsJsonArray("players").contains(world.player.get("num_id")) || world.getInt("bravery") < cost) {
            return GameServer.code(CANT_ATTACK);
        }
        long damage = 0;
        if (!finished(b)) {
            long armor = b.get("armor").getAsLong();
            long life = b.get("life").getAsLong();
            damage = Math.min(cost * 10, armor + life);
            b.addProperty("armor", Math.max(0, armor - damage));
            b.addProperty("life", life - Math.max(0, damage - armor));
            world.set("bravery", world.getInt("bravery") - cost);
            world.add("money", damage);
            world.set("xp", world.getInt("xp") + cost);
            JsonObject log = new JsonObject();
            log.addProperty("num", b.getAsJsonArray("logs").size() + 1);
            log.add("pseudo", world.player.get("pseudo"));
            log.addProperty("damages", damage);
            log.addProperty("special", "");
            log.addProperty("datetime", now());
            b.getAsJsonArray("logs").add(log);
            JsonObject damages = b.getAsJsonObject("damages");
            String key = String.valueOf(me(world));
            damages.addProperty(key, (damages.has(key) ? damages.get(key).getAsLong() : 0) + damage);
        }
        JsonObject reply = world.withStatus(0);
        reply.addProperty("success", damage > 0 ? 1 : 0);
        reply.addProperty("gain_money", damage);
        reply.addProperty("gain_xp", damage > 0 ? cost : 0);
        reply.add("cur_battle", active(world, b));
        reply.add("battle_logs", newestFirst(b.getAsJsonArray("logs")));
        return reply;
    }

    private static JsonArray newestFirst(JsonArray list) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    private static JsonArray leaderboard(JsonObject b) {
        List<JsonObject> entries = new ArrayList<>();
        JsonObject rewards = b.getAsJsonObject("rewards");
        for (String num : b.getAsJsonObject("damages").keySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("num", Integer.parseInt(num));
            e.add("damages", b.getAsJsonObject("damages").get(num));
            e.addProperty("reward", rewards.has(num) ? rewards.get(num).getAsString() : "");
            entries.add(e);
        }
        entries.sort((x, y) -> Long.compare(y.get("damages").getAsLong(), x.get("damages").getAsLong()));
        JsonArray out = new JsonArray();
        entries.forEach(out::add);
        return out;
    }

    private static JsonObject withBattle(GameServer.Request r, String member, JsonArray items, Function<JsonObject, JsonObject> item) {
        JsonArray out = new JsonArray();
        items.forEach(e -> out.add(item.apply(e.getAsJsonObject())));
        JsonObject reply = GameServer.code(0);
        reply.addProperty("battle_id", r.intParam("battle_id"));
        reply.add(member, out);
        return reply;
    }

    private static JsonObject invite(JsonObject b, int user) {
        if (!has(b, "invited", user)) {
            JsonObject invite = new JsonObject();
            invite.addProperty("num", user);
            invite.addProperty("replied", 0);
            b.getAsJsonArray("invited").add(invite);
        }
        return GameServer.code(0);
    }

    /** A new battle of the account, its keys spent, while it is engaged in fewer than its maximum. */
    private static JsonObject summon(World world, GameServer.Request r) {
        JsonObject def = definition(r.param("battle_name"));
        JsonArray engaged = world.player.getAsJsonArray("engaged_battles");
        if (engaged.size() >= world.getInt("max_engaged_battles")) {
            return GameServer.code(TOO_MANY_ENGAGEMENTS);
        }
        for (JsonElement key : world.player.getAsJsonArray("battle_keys")) {
            if (key.getAsJsonObject().get("name").equals(def.get("req_key_name"))) {
                key.getAsJsonObject().addProperty("nb_owned", key.getAsJsonObject().get("nb_owned").getAsInt() - def.get("req_keys").getAsInt());
            }
        }
        JsonArray list = battles.getAsJsonArray("list");
        int id = 1;
        for (JsonElement e : list) {
            id = Math.max(id, e.getAsJsonObject().get("num_id").getAsInt() + 1);
        }
        boolean guild = "1".equals(r.param("is_guild"));
        JsonObject b = JsonParser.parseString("{\"players\":[],\"invited\":[],\"logs\":[],\"damages\":{},\"rewards\":{}}").getAsJsonObject();
        b.addProperty("num_id", id);
        b.add("type", def.get("name"));
        b.addProperty("creator_id", me(world));
        b.addProperty("guild_id", guild ? world.getInt("guild") : 0);
        b.addProperty("public", "1".equals(r.param("is_public")) ? 1 : 0);
        b.addProperty("guild_battle", guild ? 1 : 0);
        b.add("life", def.get("life"));
        b.add("armor", def.get("armor"));
        b.addProperty("time", now() + def.get("time").getAsLong());
        b.getAsJsonArray("players").add(me(world));
        list.add(b);
        engaged.add(String.valueOf(id));
        return world.withStatus(0);
    }

    // ---- Tournaments

    private static JsonObject tournament(GameServer.Request r) {
        return find(tournaments.getAsJsonArray("list"), "id", r.intParam("tourn_id"));
    }

    /** Join or leave a coming tournament while its registration is open; the buy-in is paid or given back. */
    private static JsonObject entry(World world, JsonObject t, boolean join) {
        if (!"coming".equals(t.get("state").getAsString())
                || t.get("time").getAsLong() - now() <= t.get("end_registration").getAsLong()) {
            return GameServer.code(LOCKED);
        }
        int buyin = t.get("buyin").getAsInt();
        if (join && world.getInt("elixirs") < buyin) {
            return GameServer.code(NOT_ENOUGH);
        }
        if (t.get("registered").getAsInt() != (join ? 1 : 0)) {
            world.set("elixirs", world.getInt("elixirs") + (join ? -buyin : buyin));
            t.addProperty("registered", join ? 1 : 0);
        }
        return world.withStatus(0);
    }

    private static JsonObject round(JsonObject t, int round, int line) {
        for (JsonElement e : t.getAsJsonArray("tourn_rounds")) {
            JsonObject part = e.getAsJsonObject();
            if (part.get("num_round").getAsInt() == round && part.get("num_line").getAsInt() == line) {
                return part;
            }
        }
        return null;
    }

    private static JsonObject report(World world, JsonObject t, int round, int line) {
        JsonObject part = round(t, round, line);
        int current = t.get("cur_round").getAsInt();
        JsonObject report = new JsonObject();
        report.addProperty("tourn_id", t.get("id").getAsString());
        report.addProperty("num_team1", part.get("num_team1").getAsString());
        report.addProperty("num_team2", part.get("num_team2").getAsString());
        report.addProperty("round_num", String.valueOf(round));
        report.addProperty("line_num", String.valueOf(line));
        report.addProperty("nb_rounds", t.get("nb_rounds").getAsString());
        report.addProperty("state", "finished".equals(t.get("state").getAsString()) || round < current ? "finished"
                : round == current ? "running" : "coming");
        JsonArray members = new JsonArray();
        for (JsonElement e : part.has("members") ? part.getAsJsonArray("members") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.add("name", world.person(m.get("num").getAsInt()).get("pseudo"));
            members.add(m);
        }
        report.add("tourn_war_members", members);
        JsonObject reply = GameServer.code(0);
        reply.add("tourn_war_report", report);
        return reply;
    }

    /** A team's players and where it stands: in its last match, running, lost, won (the final) or waiting. */
    private static JsonObject team(World world, JsonObject t, int team) {
        String state = "waiting";
        for (JsonElement e : t.getAsJsonArray("tourn_rounds")) {
            JsonObject part = e.getAsJsonObject();
            int side = part.get("num_team1").getAsInt() == team ? 1 : part.get("num_team2").getAsInt() == team ? 2 : 0;
            int winner = part.get("num_winner").getAsInt();
            if (side != 0) {
                state = winner == 0 ? "running" : winner != side ? "lost"
                        : part.get("num_round").getAsInt() == t.get("nb_rounds").getAsInt() ? "won" : "waiting";
            }
        }
        JsonArray members = new JsonArray();
        JsonElement nums = t.getAsJsonObject("teams").get(String.valueOf(team));
        if (nums != null) {
            nums.getAsJsonArray().forEach(n -> members.add(world.person(n.getAsInt())));
        }
        JsonObject list = new JsonObject();
        list.add("tourn_id", t.get("id"));
        list.addProperty("team_id", team);
        list.addProperty("state", state);
        list.add("team_members", members);
        JsonObject reply = GameServer.code(0);
        reply.add("team_members_list", list);
        return reply;
    }

    // ---- Mailbox

    private static JsonObject contact(int user) {
        return find(mails.getAsJsonArray("contacts"), "user_id", user);
    }

    /** The messages exchanged with a contact, newest first. */
    private static List<JsonObject> messages(int user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : newestFirst(mails.getAsJsonArray("messages"))) {
            if (e.getAsJsonObject().get("with").getAsInt() == user) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Who a contact is: the contact's own record (e.g. "Admin") or the player of that num. */
    private static JsonObject look(World world, JsonObject contact) {
        return contact.has("pseudo") ? contact : world.person(contact.get("user_id").getAsInt());
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static int unread() {
        int unread = 0;
        for (JsonElement e : mails.getAsJsonArray("messages")) {
            unread += e.getAsJsonObject().get("mine").getAsInt() == 0 && e.getAsJsonObject().get("read").getAsInt() == 0 ? 1 : 0;
        }
        return unread;
    }

    /** The contact list, most recent conversation first, on the given reply. */
    private static JsonObject contacts(World world, JsonObject reply) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mails.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int user = c.get("user_id").getAsInt();
            JsonObject p = look(world, c);
            for (String key : new String[] {"pseudo", "class", "human_kind", "is_girl", "hair", "hair_color", "skin", "eyes"}) {
                c.add(key, p.get(key));
            }
            c.add("top", p.get("top_asset_id"));
            List<JsonObject> messages = messages(user);
            c.addProperty("count", messages.size());
            c.addProperty("unread", messages.stream().filter(m -> m.get("mine").getAsInt() == 0 && m.get("read").getAsInt() == 0).count());
            c.addProperty("last_msg", messages.isEmpty() ? "" : base64(messages.get(0).get("text").getAsString()));
            c.addProperty("last", messages.isEmpty() ? 0 : messages.get(0).get("datetime").getAsLong());
            list.add(c);
        }
        list.sort((x, y) -> Long.compare(y.get("last").getAsLong(), x.get("last").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        reply.addProperty("nb_unread", unread());
        reply.add("mb_contacts", out);
        return reply;
    }

    /** One page of a conversation (1 = the newest messages; 0 or past the end = the nearest page), read. */
    private static JsonObject page(World world, int user, int pg) {
        List<JsonObject> all = messages(user);
        int pages = Math.max(1, (all.size() + MAILS_PER_PAGE - 1) / MAILS_PER_PAGE);
        int page = Math.min(Math.max(pg, 1), pages);
        JsonArray out = new JsonArray();
        int maxId = 0;
        for (JsonObject m : all.subList((page - 1) * MAILS_PER_PAGE, Math.min(all.size(), page * MAILS_PER_PAGE))) {
            m.addProperty("read", 1);
            JsonObject message = new JsonObject();
            message.add("id", m.get("id"));
            message.addProperty("from_user", m.get("mine").getAsInt() == 1 ? me(world) : user);
            message.addProperty("to_user", m.get("mine").getAsInt() == 1 ? user : me(world));
            message.addProperty("type", "message");
            message.add("datetime", m.get("datetime"));
            message.add("pseudo", (m.get("mine").getAsInt() == 1 ? world.player : look(world, contact(user))).get("pseudo"));
            message.addProperty("message", base64(m.get("text").getAsString()));
            message.addProperty("read", 1);
            message.addProperty("link", "");
            out.add(message);
            maxId = Math.max(maxId, m.get("id").getAsInt());
        }
        JsonObject part = new JsonObject();
        part.addProperty("nb_pages", pages);
        part.addProperty("page_num", page);
        part.addProperty("max_id", maxId);
        part.add("mb_messages", out);
        JsonObject reply = GameServer.code(0);
        reply.addProperty("nb_unread", unread());
        reply.add("mb_page_messages", part);
        return reply;
    }

    /** Stores a message (Base64 text); a new contact joins the list. */
    private static JsonObject send(World world, GameServer.Request r) {
        int user = r.intParam("user_id");
        JsonObject c = contact(user);
        if (c == null) {
            c = JsonParser.parseString("{\"is_blocked\":0,\"can_send\":1,\"can_block\":1,\"can_delete\":1}").getAsJsonObject();
            c.addProperty("user_id", user);
            mails.getAsJsonArray("contacts").add(c);
        }
        JsonArray messages = mails.getAsJsonArray("messages");
        int id = 1;
        for (JsonElement e : messages) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("with", user);
        m.addProperty("mine", 1);
        m.addProperty("read", 1);
        m.addProperty("datetime", now());
        m.addProperty("text", new String(Base64.getDecoder().decode(r.param("msg")), StandardCharsets.UTF_8));
        messages.add(m);
        return "1".equals(r.param("reply")) ? page(world, user, 1) : contacts(world, GameServer.code(0));
    }

    private static JsonObject block(JsonObject contact, int blocked) {
        contact.addProperty("is_blocked", blocked);
        return GameServer.code(0);
    }
}

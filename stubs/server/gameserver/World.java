/*
 * Part of the stand-in game server: what it keeps in memory. One plain player record (the
 * user_status the client reads, every field present), made from stubs/server/player.json when an
 * account is created, and the login challenge handed to each device.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class World {

    /** The app's item data files. */
    static final String[] ITEM_FILES = {"top", "base", "pants", "shoes", "weapons", "animal", "rare", "specials"};

    /** The player's user_status, or null while no account exists. */
    public JsonObject player;

    private final Map<String, String> challenges = new HashMap<>();

    /** Drops the account; the device's login challenge stays the same. */
    public synchronized void reset() {
        player = null;
    }

    /** A new account's record: the template's values for every field. */
    public static JsonObject newPlayer() {
        return JsonParser.parseString(read("player.json")).getAsJsonObject();
    }

    /** A data file of the stand-in (stubs/server, or the folder gameserver.dir names). */
    public static String read(String file) {
        try {
            return Files.readString(Path.of(System.getProperty("gameserver.dir", "stubs/server"), file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** A data file of the app (src/main/res/raw), which the client reads too. */
    public static String appData(String name) {
        try {
            return Files.readString(Path.of("src/main/res/raw", name + ".json"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the app's " + name, e);
        }
    }

    /** An item of the app's item data by its id, or null. */
    public static JsonObject item(String id) {
        for (String file : ITEM_FILES) {
            JsonObject item = find(JsonParser.parseString(appData(file)).getAsJsonObject().getAsJsonArray("items"), "id", id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The first object of the list whose key has the given value, or null. */
    public static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The other players of the game (players.json). */
    public static JsonArray players() {
        return JsonParser.parseString(read("players.json")).getAsJsonObject().getAsJsonArray("players");
    }

    /** A player by num as the client reads one: this account (online, not attackable), or one of players.json. */
    public JsonObject person(int num) {
        if (num == getInt("num_id")) {
            JsonObject self = status();
            self.addProperty("num", num);
            self.addProperty("online", 1);
            self.addProperty("can_attack", 0);
            return self;
        }
        return find(players(), "num", String.valueOf(num));
    }

    /** The challenge a device must sign its key with; made once per device. */
    public String challenge(String device) {
        return challenges.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
    }

    /** The player's user_status as it goes on the wire, with the server's time. */
    public JsonObject status() {
        JsonObject status = player.deepCopy();
        status.addProperty("time", System.currentTimeMillis() / 1000);
        return status;
    }

    /** A reply with code 0 and the player's user_status. */
    public JsonObject withStatus(int code) {
        JsonObject reply = GameServer.code(code);
        reply.add("user_status", status());
        return reply;
    }

    public void set(String key, JsonElement value) {
        player.add(key, value);
    }

    public void set(String key, Number value) {
        player.addProperty(key, value);
    }

    public void set(String key, String value) {
        player.addProperty(key, value);
    }

    /** Adds to a number of the player's record. */
    public void add(String key, long amount) {
        set(key, player.get(key).getAsLong() + amount);
    }

    public int getInt(String key) {
        return player.get(key).getAsInt();
    }
}

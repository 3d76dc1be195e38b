/*
 * Part of the stand-in game server: what it keeps in memory. One plain player record (the
 * user_status the client reads, every field present), made from stubs/server/player.json when an
 * account is created, and the login challenge handed to each device.
 */
package gameserver;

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

    public int getInt(String key) {
        return player.get(key).getAsInt();
    }
}

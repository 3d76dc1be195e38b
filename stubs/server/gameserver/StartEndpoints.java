/*
 * Part of the stand-in game server: sign-in, account creation and the data sent at start
 * (login, create_user, get_user_status, get_fabnetwork, get_battles, change_user, reset_account,
 * save_restore_password).
 */
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

public class StartEndpoints {

    static final int CHALLENGE_MISSING = 100;
    static final int USER_NOT_FOUND = 101;
    static final int BAD_CREDENTIALS = -996;
    static final int PSEUDO_TAKEN = -109;
    static final int PSEUDO_BAD = -110;

    /** Names the other players of the game already have. */
    static final Set<String> TAKEN_PSEUDOS = Set.of("Gorion", "Bjorn", "Morgana", "Skarn");

    static final String[] CLASSES = {"unknown", "human", "skeleton", "troll"};

    public static void register(GameServer server) {
        World world = server.world;
        server.on("login", r -> login(world, r));
        server.on("create_user", r -> createUser(world, r));
        server.on("get_user_status", r -> world.player == null ? GameServer.code(USER_NOT_FOUND) : world.withStatus(0));
        server.on("get_fabnetwork", r -> data("fabnetwork", "fnet_plist", "fab.json", r.intParam("version")));
        server.on("get_battles", r -> data("battles", "bat_plist", "battles.json", r.intParam("version")));
        server.on("change_user", r -> changeUser(world, r));
        server.on("reset_account", r -> {
            world.reset();
            return GameServer.code(0);
        });
        server.on("save_restore_password", r -> {
            world.set("pwd_saved", 1);
            return GameServer.code(0);
        });
    }

    private static JsonObject login(World world, GameServer.Request r) {
        String challenge = world.challenge(r.device());
        if (r.param("key") == null) {
            JsonObject reply = GameServer.code(CHALLENGE_MISSING);
            reply.addProperty("challenge", challenge);
            return reply;
        }
        if (!r.param("key").equals(md5(challenge + r.device()))) {
            return GameServer.code(BAD_CREDENTIALS);
        }
        if (world.player == null) {
            return GameServer.code(USER_NOT_FOUND);
        }
        JsonObject reply = GameServer.code(0);
        JsonObject info = new JsonObject();
        info.addProperty("server", r.host);
        reply.add("info_login", info);
        return reply;
    }

    private static JsonObject createUser(World world, GameServer.Request r) {
        String pseudo = r.param("pseudo");
        if (pseudo == null || pseudo.trim().length() < 5) {
            return GameServer.code(PSEUDO_BAD);
        }
        if (TAKEN_PSEUDOS.contains(pseudo) || (world.player != null && pseudo.equals(world.player.get("pseudo").getAsString()))) {
            return GameServer.code(PSEUDO_TAKEN);
        }
        world.player = World.newPlayer();
        world.set("pseudo", pseudo);
        setLook(world, r);
        return GameServer.code(0);
    }

    private static JsonObject changeUser(World world, GameServer.Request r) {
        setLook(world, r);
        world.set("in_class_change", 0);
        return GameServer.code(0);
    }

    /** Stores the class and look the client sent: class as an ordinal, girl as y/n. */
    private static void setLook(World world, GameServer.Request r) {
        world.set("class", CLASSES[r.intParam("class")]);
        world.set("is_girl", "y".equals(r.param("girl")) ? 1 : 0);
        world.set("hair", r.intParam("hair"));
        world.set("hair_color", r.intParam("haircolor"));
        world.set("skin", r.intParam("skin"));
        world.set("eyes", r.intParam("eyes"));
        String kind = r.param("human_kind");
        world.player.add("human_kind", null);
        if (kind != null && !kind.isEmpty()) {
            world.set("human_kind", kind);
        }
    }

    /** A data file of stubs/server as a JSON string, or "" when the client's version is current. */
    private static JsonObject data(String member, String listKey, String file, int clientVersion) {
        String list = World.read(file);
        int version = JsonParser.parseString(list).getAsJsonObject().get("version").getAsInt();
        JsonObject content = new JsonObject();
        content.addProperty(listKey, clientVersion >= version ? "" : list);
        JsonObject reply = GameServer.code(0);
        reply.add(member, content);
        return reply;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

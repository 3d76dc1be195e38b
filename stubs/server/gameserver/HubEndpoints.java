/*
 * Part of the stand-in game server: the endpoints of the hub area of the game (the main screen's
 * start-up popups, the tutorial's end, the push registration and Play purchase receipts).
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HubEndpoints {

    static final int UNKNOWN = -1;
    static final int RECEIPT_NOT_VERIFIED = -2;

    public static void register(GameServer server) {
        World world = server.world;
        server.on("did_tuto", r -> {
            world.set("do_tuto", 0);
            return GameServer.code(0);
        });
        server.on("gift_retrieved", r -> giftRetrieved(world, r.intParam("gift_id")));
        server.on("achievement_reward_warned", r -> achievementWarned(world, r.param("ach_type")));
        server.on("did_kicked_warning", r -> {
            world.set("warn_kicked", 0);
            return GameServer.code(0);
        });
        server.on("set_push_token_android", r -> {
            world.set("push_token", r.param("token"));
            return GameServer.code(0);
        });
        // A receipt counts only with the Play Store's signature. The Play Store stand-in takes no
        // payment and signs nothing, so no receipt verifies and nothing is credited.
        server.on("buy_market_iap_gplay", r -> GameServer.code(RECEIPT_NOT_VERIFIED));
    }

    /** The player has seen the gift they received: the current gift becomes "none". */
    private static JsonObject giftRetrieved(World world, int giftId) {
        JsonObject gift = world.player.getAsJsonObject("cur_gift");
        if (giftId == 0 || gift.get("gift_id").getAsInt() != giftId) {
            return GameServer.code(UNKNOWN);
        }
        gift.keySet().forEach(key -> gift.addProperty(key, ""));
        gift.addProperty("gift_id", 0);
        gift.addProperty("from_id", 0);
        return world.withStatus(0);
    }

    /** The player has seen the reward of an achievement: its warning is cleared. */
    private static JsonObject achievementWarned(World world, String type) {
        for (JsonElement element : world.player.getAsJsonArray("achievements")) {
            JsonObject achievement = element.getAsJsonObject();
            if (achievement.get("type").getAsString().equals(type) && !achievement.get("warn").getAsString().isEmpty()) {
                achievement.addProperty("warn", "");
                return world.withStatus(0);
            }
        }
        return GameServer.code(UNKNOWN);
    }
}

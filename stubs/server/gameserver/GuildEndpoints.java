/*
 * Part of the stand-in game server: the endpoints of the guild area of the game.
 */
package gameserver;

public class GuildEndpoints {

    public static void register(GameServer server) {
    }
}

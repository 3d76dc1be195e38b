/*
 * Part of the stand-in game server: the endpoints of the hub area of the game.
 */
package gameserver;

public class HubEndpoints {

    public static void register(GameServer server) {
    }
}

/*
 * Part of the stand-in game server: the endpoints of the work area of the game.
 */
package gameserver;

public class WorkEndpoints {

    public static void register(GameServer server) {
    }
}

/*
 * Part of the stand-in game server: the endpoints of the battle area of the game.
 */
package gameserver;

public class BattleEndpoints {

    public static void register(GameServer server) {
    }
}

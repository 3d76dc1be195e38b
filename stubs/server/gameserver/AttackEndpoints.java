/*
 * Part of the stand-in game server: the endpoints of the attack area of the game.
 */
package gameserver;

public class AttackEndpoints {

    public static void register(GameServer server) {
    }
}

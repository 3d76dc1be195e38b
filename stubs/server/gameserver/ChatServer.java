/*
 * Stand-in for the game's chat server (an XMPP server whose chatbot relays the game's channels),
 * started with the game server on its address, port 5222; the player's xmpp_domain
 * (chat.game-backend.example) is pointed there by the hosts file. It speaks a plain line protocol
 * instead of XMPP: the client sends "LOGIN <num_id>@<xmpp_domain> <xmpp_pass>", answered "OK" or
 * "FAIL not-authorized", then one message to the chatbot per line. The chatbot relays "[M]text"
 * (village), "[G]text" (guild) and "[C]text" (team) to that channel as the line
 * "[<channel>|<time s>|1|<pseudo>|<class>|<is_girl>|<hair>|<hair_color>|<skin>|<eyes>|<top>|<num_id>|<xmas_hat>|<xmas_boots>|<helmet>[|<human_kind>]]text"
 * with the sender's pseudo and look from the player record (an empty field is sent as a space).
 * The world has one player, alone in each channel, so a message goes back to the sender only,
 * and a guild message of a player in no guild goes nowhere.
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ChatServer {

    static final int PORT = 5222;

    private static final String[] LOOK = {"pseudo", "class", "is_girl", "hair", "hair_color", "skin", "eyes",
            "top_asset_id", "num_id", "xmas_hat", "xmas_boots", "helmet_asset_id"};

    public static void start(World world) throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(System.getProperty("gameserver.address", "127.0.0.1"), PORT));
        daemon(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(world, client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "chat-server");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(World world, Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
            String[] login = String.valueOf(in.readLine()).split(" ");
            synchronized (world) {
                JsonObject p = world.player;
                boolean ok = p != null && login.length == 3 && login[0].equals("LOGIN")
                        && login[1].equals(p.get("num_id").getAsString() + "@" + p.get("xmpp_domain").getAsString())
                        && login[2].equals(p.get("xmpp_pass").getAsString());
                out.println(ok ? "OK" : "FAIL not-authorized");
                if (!ok) {
                    return;
                }
            }
            for (String line; (line = in.readLine()) != null; ) {
                String relayed;
                synchronized (world) {
                    relayed = relay(world.player, line);
                }
                if (relayed != null) {
                    out.println(relayed);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The chatbot's line for a message of the player, or null when it goes to no channel. */
    static String relay(JsonObject p, String message) {
        if (p == null || !message.matches("\\[[MGC]\\].*")
                || (message.charAt(1) == 'G' && p.get("guild").getAsInt() == 0)) {
            return null;
        }
        StringBuilder line = new StringBuilder("[").append(message.charAt(1))
                .append('|').append(System.currentTimeMillis() / 1000).append("|1");
        for (String key : LOOK) {
            String value = p.get(key).getAsString();
            line.append('|').append(value.isEmpty() ? " " : value);
        }
        JsonElement kind = p.get("human_kind");
        if (kind != null && !kind.isJsonNull()) {
            line.append('|').append(kind.getAsString());
        }
        return line.append(']').append(message.substring(3)).toString();
    }
}

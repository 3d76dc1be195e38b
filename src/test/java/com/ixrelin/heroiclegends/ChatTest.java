/*
 * Drives the chat screen end to end under Robolectric: each test seeds a player, launches the app,
 * opens chat from the main tab and then types, sends or injects server lines before checking the
 * chat list and the preview strip on the character tab. Outgoing text goes through the screen's
 * send button, while incoming lines are faked by broadcasting them on the app context with the
 * chat action and a "body" extra. The village test also checks that closing the app leaves no
 * bound service connection behind.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.main.ChatActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The chat tab: posting on the village and guild channels through the chat server. */
@RunWith(HostRunner.class)
public class ChatTest extends AppTest {

    /** Types and sends the text, goes to the character tab and waits for the text in the preview strip. */
    private void sendAndSeePreview(MainTabActivity main, ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat)).setText(text);
        host.click(chat.findViewById(R.id.btn_chat_send));
        // The screen empties the field once a message goes out, so an empty field shows the send
        // was taken.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
        // The preview strip lives on the character tab, so the test switches there before polling
        // it.
        host.click(main.findViewById(R.id.mycharactertab));
        TextView preview = main.findViewById(R.id.tv_chatpreview);
        host.waitFor("the preview strip", () -> preview.isShown() && text.equals(preview.getText().toString()));
    }

    /** A line of the chat server, as the chat service hands it on. */
    private static void receive(String line) {
        // Sent on the application context, so whichever receiver the chat screen registered for
        // this action gets it without any network.
        Host.app().sendBroadcast(new Intent("com.heroiclegends.ixrelin.chatreceive").putExtra("body", line));
    }

    @Test
    public void aVillageMessageShowsInTheListAndThePreviewStrip() {
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.btn_chat));
        ChatActivity chat = host.waitForScreen(ChatActivity.class);
        // A player with no guild gets no guild channel button.
        assertFalse(chat.findViewById(R.id.btn_chat_guild).isShown());
        ((EditText) chat.findViewById(R.id.et_chat)).setText("   ");
        // A whitespace-only message is sent first; the count of 1 checked below proves it was
        // never posted.
        host.click(chat.findViewById(R.id.btn_chat_send));

        sendAndSeePreview(main, chat, "Hello village");

        // Reopening chat brings back the same ChatActivity instance held in chat, so its list can
        // be read directly.
        host.click(main.findViewById(R.id.btn_chat));
        ListView list = chat.findViewById(R.id.lv_chat);
        host.waitFor("the message in the list", () -> host.shows().contains("Aldric | just now | Hello village"));
        // Exactly one row: the blank message was dropped and only the real one was listed.
        assertEquals(1, list.getCount());
        host.close();
        // After close the app's shadow holds no bound connections, so the chat service was
        // unbound.
        assertEquals(List.of(), shadowOf(Host.app()).getBoundServiceConnections()); // the chat service let go
    }

    @Test
    public void aGuildMessageShowsOnTheGuildChannelOnly() {
        JsonObject player = Host.newPlayer("Aldric");
        // Guild id 7 plus a full guild_info block is what makes the guild channel button appear.
        player.addProperty("guild", 7);
        player.add("guild_info", JsonParser.parseString("{\"id\":7,\"name\":\"Wolves\",\"headline\":\"\",\"level\":1,"
                + "\"battle_points\":0,\"xp\":0,\"xp_max\":100,\"nb_members\":1,\"stats_wars_won\":0,\"stats_wars_lost\":0,"
                + "\"stats_money_earned\":0,\"can_engage\":1,\"can_join\":0,\"nb_events\":0,\"events\":[]}"));
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.btn_chat));
        ChatActivity chat = host.waitForScreen(ChatActivity.class);
        // Switching to the guild channel before sending routes the message there.
        host.click(chat.findViewById(R.id.btn_chat_guild));

        sendAndSeePreview(main, chat, "Hello guild");

        host.click(main.findViewById(R.id.btn_chat));
        // On reopening, the village channel is selected again by default.
        assertTrue(chat.findViewById(R.id.btn_chat_village).isSelected());
        // The guild message must not leak into the village list.
        assertFalse(host.shows().contains("Hello guild"));
        host.click(chat.findViewById(R.id.btn_chat_guild));
        host.waitFor("the message in the guild list", () -> host.shows().contains("Aldric | just now | Hello guild"));
    }

    @Test
    public void olderLinesShowTheirAgeAndEachSendersLook() {
        Host.newPlayer("Aldric");
        host.launch();
        MainTabActivity main = host.waitForScreen(MainTabActivity.class);
        host.click(main.findViewById(R.id.btn_chat));
        host.waitForScreen(ChatActivity.class);
        // Seconds since the epoch, the unit the server lines carry.
        long now = System.currentTimeMillis() / 1000;
        // Lines as the chat server sends them, from a troll three hours ago and a skeleton two days ago.
        receive("[M|" + (now - 3 * 3600 - 60) + "|1|Bjorn|troll|0|2|1|2|3| |2001|0|0| ]Hi from the tavern");
        // The extra 60 seconds puts each age just past a whole unit: 3 h 1 min shows as "3 hours
        // ago", 2 d 1 min as "2 days ago".
        receive("[M|" + (now - 2 * 86400 - 60) + "|1|Skarn|skeleton|0|1|1|1|2| |2002|0|0| ]Old news");

        // waitFor hands back the first non-null value, here the whole shown text once the later
        // line has arrived.
        String shows = host.waitFor("both lines", () -> host.shows().contains("Old news") ? host.shows() : null);
        // Lines keep the order they were received in: Skarn's older line still follows Bjorn's.
        assertTrue(shows, shows.contains("Bjorn | 3 hours ago | Hi from the tavern | Skarn | 2 days ago | Old news"));
    }
}

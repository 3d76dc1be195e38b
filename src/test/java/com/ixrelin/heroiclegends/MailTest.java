/*
 * Opens the mailbox from the character sheet before each test, then checks the contact list, a
 * conversation paged two ways, replying, writing to a searched player, blocking and deleting.
 * setUp leaves mail and contacts set, with three contact rows laid out. The helpers reach rows
 * through getChildAt, so a row number is an index among the laid-out children. advanced and open
 * wait for their buttons or messages to show before the test goes on.
 */
package com.ixrelin.heroiclegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.host.AppTest;
import com.ixrelin.heroiclegends.host.Host;
import com.ixrelin.heroiclegends.host.HostRunner;
import com.ixrelin.heroiclegends.views.main.MailActivity;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.ixrelin.heroiclegends.views.main.MyCharacterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The mailbox (the stand-in's mails.json): contacts, conversations, writing, blocking, deleting. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MailTest extends AppTest {

    /**
     * mail and contacts are set in setUp and read by the helpers and every test.
     */
    private MailActivity mail;
    private ListView contacts;

    @Before
    public void setUp() {
        Host.newPlayer("Aldric");
        host.launch();
        host.waitForScreen(MainTabActivity.class);
        host.click(host.waitForScreen(MyCharacterActivity.class).findViewById(R.id.ib_mailbox));
        mail = host.waitForScreen(MailActivity.class);
        contacts = mail.findViewById(R.id.lv_mails);
        // This counts laid-out children, not adapter items, so it depends on the screen size set
        // by the Config qualifiers leaving room for all three rows.
        host.waitFor("the contacts", () -> contacts.getChildCount() == 3);
    }

    /**
     * A child index equals the adapter position only while the list is scrolled to the top, which
     * it is in these tests.
     */
    private View contact(int row) {
        return contacts.getChildAt(row);
    }

    /** Long-presses a row for its block, unblock and delete buttons, and taps one of them. */
    private void advanced(ListView list, int row, int button) {
        list.getChildAt(row).performLongClick();
        // The row's block, unblock and delete buttons show only after the long press; the lambda
        // returns null until the wanted one is visible, and waitFor then hands it back to be
        // tapped.
        View shown = host.waitFor("the row's buttons", () -> {
            View b = list.getChildAt(row).findViewById(button);
            return b.isShown() ? b : null;
        });
        host.click(shown);
    }

    /** Opens the conversation of a contact row and waits for its first page. */
    private ListView open(int row) {
        host.click(contact(row).findViewById(R.id.btn_go));
        ListView messages = mail.findViewById(R.id.lv_mail_details);
        // Waits until the message list is both visible and holds a row, so a test can read or tap
        // it at once.
        host.waitFor("the messages", () -> messages.isShown() && messages.getChildCount() > 0);
        return messages;
    }

    @Test
    public void theContactsAndAConversationPageByPage() {
        // The contacts come in this order: Morgana, Bjorn, then Admin, with the Admin row showing
        // no number.
        assertTrue(host.shows(), host.shows().contains("Morgana | 1 | Thanks for the help in the tournament! | Open"
                + " | Bjorn | 2 | Are you in? | Open | Admin | Welcome to Heroic Legends! | Open"));
        open(1);
        assertTrue(host.shows(), host.shows().contains("Bjorn | 25 minutes ago | Are you in? | Bjorn | 1 hour ago"
                + " | We fight the Troll King tonight. | Bjorn | 2 hours ago | Any news? | Aldric | 20 hours ago | Let me think about it."));
        View previous = mail.findViewById(R.id.ib_mail_previous);
        View next = mail.findViewById(R.id.ib_mail_next);
        // On the first page Previous is disabled, and on the last page Next is disabled, as
        // checked after paging.
        assertFalse(previous.isEnabled());

        host.click(next);
        host.waitFor("page 2", () -> host.shows().contains("Aldric | 22 hours ago | Which guild? | Bjorn | 23 hours ago | Hi, want to join my guild?"));
        assertFalse(next.isEnabled());
        host.click(previous);
        host.waitFor("page 1", () -> host.shows().contains("Are you in?") && !previous.isEnabled());

        host.click(mail.findViewById(R.id.ib_back));
        // Once read, Bjorn's row loses its number while Morgana's keeps hers.
        host.waitFor("the contacts read", () -> host.shows().contains("Morgana | 1 | Thanks for the help in the tournament! | Open"
                + " | Bjorn | Are you in? | Open"));
    }

    @Test
    public void replyOnlyWithTextAndNotToTheAdmin() {
        // Row 2, the Admin conversation, has its field disabled with a hint instead of accepting
        // text.
        open(2);
        EditText text = mail.findViewById(R.id.et_sendmail);
        assertFalse(text.isEnabled());
        assertEquals("You can't write to this player.", String.valueOf(text.getHint()));
        host.click(mail.findViewById(R.id.ib_back));
        host.waitFor("the contacts", () -> contacts.isShown() && contacts.getChildCount() == 3);

        ListView messages = open(1);
        View send = mail.findViewById(R.id.ib_sendmail);
        // Send stays disabled until the field holds text.
        assertFalse(send.isEnabled());
        text.setText("Yes, count me in >>>");
        assertTrue(send.isEnabled());
        host.click(send);

        // After sending, the field is cleared and the reply appears first, marked "just now",
        // above Bjorn's last message.
        host.waitFor("the reply", () -> text.length() == 0 && messages.isShown()
                && host.shows().contains("Aldric | just now | Yes, count me in >>> | Bjorn | 25 minutes ago | Are you in?"));
    }

    @Test
    public void writeToAPlayerChosenFromASearch() {
        host.click(mail.findViewById(R.id.ib_write));
        chooseContact("Gorion");

        host.waitForScreen(MailActivity.class);
        // After Gorion is picked, the mail screen comes back with an empty conversation addressed
        // to him.
        host.waitFor("the empty message", () -> host.shows().contains("New message to Gorion"));
        EditText text = mail.findViewById(R.id.et_sendmail);
        text.setText("Good game!");
        host.click(mail.findViewById(R.id.ib_sendmail));
        // Sending the first message adds Gorion to the contact list with that message as his last
        // one.
        host.waitFor("the new contact", () -> contacts.isShown() && host.shows().contains("Gorion | Good game! | Open"));
    }

    @Test
    public void blockThenUnblockAContact() {
        advanced(contacts, 1, R.id.btn_block);
        host.click(host.waitForDialogView(R.id.btn_yes));
        advanced(contacts, 1, R.id.btn_unblock);
        host.click(host.waitForDialogView(R.id.btn_yes));
        // Unblocking brings back the block button on row 1.
        host.waitFor("the block button", () -> contact(1).findViewById(R.id.btn_block).isShown());
    }

    @Test
    public void deleteAWholeConversation() {
        advanced(contacts, 1, R.id.btn_delete);
        // The confirmation asks about the whole conversation, and confirming takes the count from
        // 3 to 2, with Bjorn's row gone.
        assertEquals("Delete the whole conversation?", ((TextView) host.waitForDialogView(R.id.text)).getText().toString());
        host.click(Host.dialog().findViewById(R.id.btn_yes));
        host.waitFor("the contacts left", () -> contacts.getCount() == 2);
        assertTrue(host.shows(), host.shows().contains("Morgana | 1 | Thanks for the help in the tournament! | Open"
                + " | Admin | Welcome to Heroic Legends!"));
    }

    @Test
    public void deleteOneMessage() {
        ListView messages = open(1);
        // Deleting the top message of the first page leaves the page starting at the next message,
        // with the paging buttons still there.
        advanced(messages, 0, R.id.btn_delete);
        host.waitFor("the page without it", () -> host.shows().contains("Back | Previous | Next | Bjorn | 1 hour ago | We fight the Troll King tonight."));
    }
}

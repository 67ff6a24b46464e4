/*
 * Tests the inbox note lists and the note send screen, using openInbox, showPage, row and confirm
 * from InboxActivityTest. showPage selects a page of the inbox and returns its note list; the
 * variable names mark page 2 as all notes, 3 as received and 4 as sent. The first test follows one
 * flow: it checks the counts and the unread flag, sends a reply, deletes a received note, checks
 * the server boxes and finally deletes all notes. The second test sends a note with no text and
 * expects it to be refused.
 */
package com.lanbelor.acropolis.mobile.view.note;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;
import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.repository.NoteRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.inbox.InboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanbelor.acropolis.mobile.view.inbox.InboxActivityTest.confirm;
import static com.lanbelor.acropolis.mobile.view.inbox.InboxActivityTest.openInbox;
import static com.lanbelor.acropolis.mobile.view.inbox.InboxActivityTest.row;
import static com.lanbelor.acropolis.mobile.view.inbox.InboxActivityTest.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest extends StandInTest {
    @Test
    public void notesAreListedRepliedToSentAndDeleted() {
        InboxActivity inbox = openInbox("kim.minsu", "test1234!");
        RecyclerView all = showPage(inbox, 2, R.id.noteRecyclerView);
        // The member starts with three notes in all, one of them sent.
        assertTrue(StandIns.settle(() -> all.getAdapter().getItemCount() == 3, 5000));
        RecyclerView sent = showPage(inbox, 4, R.id.noteRecyclerView);
        assertTrue(StandIns.settle(() -> sent.getAdapter().getItemCount() == 1, 5000));
        // Sent notes show no reply button.
        assertEquals(android.view.View.GONE, row(sent, 0).findViewById(R.id.replyButton).getVisibility());
        // The flag is set just before leaving the sent page, so the assertion checks that this
        // switch alone clears it.
        AppPreferences.INSTANCE.setNoteUnread(true);
        RecyclerView received = showPage(inbox, 3, R.id.noteRecyclerView);
        // Leaving a note list that was shown marks the notes read for the alarm.
        assertFalse(AppPreferences.INSTANCE.isNoteUnread());
        assertTrue(StandIns.settle(() -> received.getAdapter().getItemCount() == 2, 5000));

        // Reply to the newest received note (from yuna), and send it.
        row(received, 0).findViewById(R.id.replyButton).performClick();
        // The reply intent carries the sender as a MemberDisplay, here U0004.
        Intent reply = shadowOf(inbox).getNextStartedActivity();
        assertEquals("U0004", ((MemberDisplay) reply.getParcelableExtra("extra.MEMBER_COMPAT")).getUserId());
        NoteSendActivity send = Robolectric.buildActivity(NoteSendActivity.class, reply).setup().get();
        ((EditText) send.findViewById(R.id.noteEditText)).setText("Here is the shelf plan for the new season, see the attachment.");
        send.findViewById(R.id.sendButton).performClick();
        // A successful send finishes the send screen and shows a toast.
        assertTrue(StandIns.settle(send::isFinishing, 5000));
        assertEquals("Your note was sent.", ShadowToast.getTextOfLatestToast());
        RecyclerView sentAgain = showPage(inbox, 4, R.id.noteRecyclerView);
        // The sent list grows from one note to two.
        assertTrue(StandIns.settle(() -> sentAgain.getAdapter().getItemCount() == 2, 5000));

        // A received note is deleted from the received list and from the list of all.
        RecyclerView receivedAgain = showPage(inbox, 3, R.id.noteRecyclerView);
        // Sending does not change the received list, which still has two rows.
        assertTrue(StandIns.settle(() -> receivedAgain.getAdapter().getItemCount() == 2, 5000));
        row(receivedAgain, 0).findViewById(R.id.deleteButton).performClick();
        confirm();
        assertTrue(StandIns.settle(() -> receivedAgain.getAdapter().getItemCount() == 1, 5000));
        // The server's incoming first page agrees with the screen after the deletion.
        assertEquals(1, NoteRepository.INSTANCE.fetchNoteList(Note.DIRECTION_INCOMING, 1).blockingFirst().getItems().size());

        // The note is in the receiver's box; the sender's title is the text's first 20 characters.
        assertEquals("Here is the shelf plan for the new season, see the attachment.", StandIns.api.receivedNotes("U0004").get(0));
        // The first 20 characters of the text are "Here is the shelf pl", which is the sent note's
        // title.
        assertEquals("Here is the shelf pl", NoteRepository.INSTANCE.fetchNoteList(Note.DIRECTION_OUTGOING, 1).blockingFirst().getItems().get(0).getTitle());

        // Delete all empties every note list, and the member's boxes on the server.
        RecyclerView allAgain = showPage(inbox, 2, R.id.noteRecyclerView);
        ((android.view.View) allAgain.getParent().getParent()).findViewById(R.id.deleteAllButton).performClick();
        confirm();
        // Both the all list and the received list reach zero, so deleting all also empties the
        // lists of other pages.
        assertTrue(StandIns.settle(() -> allAgain.getAdapter().getItemCount() == 0 && receivedAgain.getAdapter().getItemCount() == 0, 5000));
        // The server's combined first page is empty afterwards.
        assertTrue(NoteRepository.INSTANCE.fetchNoteList(Note.DIRECTION_ALL, 1).blockingFirst().getItems().isEmpty());
    }

    @Test
    public void anEmptyNoteIsRefused() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The note goes to U0002; no text is typed before sending.
        Intent intent = NoteSendActivity.launcher.createIntent(org.robolectric.RuntimeEnvironment.getApplication(),
            new MemberDisplay("U0002", "jiyoung", true, "", false, 1, "", "", null));
        NoteSendActivity send = Robolectric.buildActivity(NoteSendActivity.class, intent).setup().get();
        send.findViewById(R.id.sendButton).performClick();
        assertTrue(StandIns.settle(() -> "Could not send the note. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused note leaves the send screen open.
        assertFalse(send.isFinishing());
    }
}

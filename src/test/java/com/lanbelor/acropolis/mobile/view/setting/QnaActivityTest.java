/*
 * Walks the question-and-answer screens end to end, using the list screen QnaActivity and
 * QnaDetailActivity as both form and detail. The first test asks, opens, edits and deletes a
 * question, following the list count from 3 to 4 and back to 3. The second test searches the list
 * and opens another member's question. A screen launched by an intent is built with open from the
 * intent the previous screen queued. The rows and title helpers force a layout so that view
 * holders exist.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QnaActivityTest extends StandInTest {
    /**
     * Lays the list out at 1000 by 2000 pixels so the first rows have bound holders.
     */
    private static RecyclerView rows(QnaActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.qnaRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /**
     * Lays the list out again before each read, because the adapter may have changed since the
     * last pass and left the requested position unbound.
     */
    private static String title(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    /**
     * Looks up a toolbar item by id; the result is null until the menu is inflated.
     */
    private static MenuItem item(AppCompatActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The screen an intent of the app starts, set up as the phone would. */
    private static QnaDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(QnaDetailActivity.class, intent).setup().get();
    }

    /**
     * Fills the form, saves, and asserts that it closes with the saved toast. The test waits on
     * save because save enables only once the form is filled.
     */
    private static void write(QnaDetailActivity form, String title, String content) {
        ((EditText) form.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) form.findViewById(R.id.contentEditText)).setText(content);
        StandIns.settle(() -> item(form, R.id.action_save) != null && item(form, R.id.action_save).isEnabled(), 5000);
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Finishing marks a save that succeeded, and the toast then confirms it.
        StandIns.settle(form::isFinishing, 5000);
        assertTrue(form.isFinishing());
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askOpenEditAndDeleteAQuestion() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        QnaActivity list = Robolectric.buildActivity(QnaActivity.class).setup().get();
        RecyclerView rows = rows(list);
        // The list starts with three questions; its first row is the reference for later checks.
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals("Where do I find my certificates?", title(rows, 0));

        // Ask: the form saves and closes, and the list reloads with the question first.
        shadowOf(list).clickMenuItem(R.id.action_question);
        // The ask action only queues an intent, and open builds the form from it.
        QnaDetailActivity form = open(shadowOf(list).getNextStartedActivity());
        StandIns.settle(() -> item(form, R.id.action_save) != null, 5000);
        // The save item exists but stays disabled while the fields are blank.
        assertFalse("a blank form cannot be saved", item(form, R.id.action_save).isEnabled());
        write(form, "Can I download videos?", "I would like to watch on the train.");
        // Saving the form makes the list reload: the count goes from 3 to 4 and the new question
        // sorts first.
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 4, 5000);
        assertEquals("Can I download videos?", title(rows, 0));

        // Detail: the member's own question can be edited; a saved edit reloads it.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping row 0 queues the detail intent for the question just asked.
        QnaDetailActivity detail = open(shadowOf(list).getNextStartedActivity());
        TextView detailTitle = detail.findViewById(R.id.titleTextView);
        // The detail loads in the background, and the title appearing is the signal that it has.
        StandIns.settle(() -> "Can I download videos?".equals(detailTitle.getText().toString()), 5000);
        assertEquals("Waiting for an answer", ((TextView) detail.findViewById(R.id.answerStateTextView)).getText().toString());
        // Edit is shown because the signed-in member wrote this question.
        assertTrue(item(detail, R.id.action_edit).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // The edit action starts a prefilled form from the intent that the detail screen queued.
        QnaDetailActivity edit = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("Can I download videos?", ((EditText) edit.findViewById(R.id.titleEditText)).getText().toString());
        write(edit, "Can I download videos offline?", "I would like to watch on the train.");
        // After the edit, both the open detail and the list behind it reload.
        StandIns.settle(() -> "Can I download videos offline?".equals(detailTitle.getText().toString()), 5000);
        StandIns.settle(() -> "Can I download videos offline?".equals(title(rows, 0)), 5000);

        // Delete after the confirmation: the screen closes and the list is back to the seeded three.
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        // The delete action asks first, and the dialog's positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.settle(detail::isFinishing, 5000);
        assertEquals("The question was deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting drops the count from 4 back to 3, and the first row is the original first
        // question again.
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals("Where do I find my certificates?", title(rows, 0));
    }

    @Test
    public void searchAndOthersQuestions() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        QnaActivity list = Robolectric.buildActivity(QnaActivity.class).setup().get();
        RecyclerView rows = rows(list);
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 3, 5000);

        // A search matches title or text; nothing found shows the search message.
        ((EditText) list.findViewById(R.id.queryEditText)).setText("RANKING");
        list.findViewById(R.id.searchButton).performClick();
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals("How are ranking points counted?", title(rows, 0));
        ((EditText) list.findViewById(R.id.queryEditText)).setText("nothing like this");
        list.findViewById(R.id.searchButton).performClick();
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 0, 5000);
        // When no rows match, the progress view's text carries the empty-search message.
        assertEquals("Nothing matches your search.", ((TextView) list.findViewById(R.id.progressView).findViewById(R.id.textView)).getText().toString());

        // Another member's question shows its answer, and offers no edit or delete.
        QnaDetailActivity detail = open(QnaDetailActivity.Companion.newViewIntent(list, "1"));
        TextView answer = detail.findViewById(R.id.answerTextView);
        // The answer text fills in after loading, so the test waits for any text to appear.
        StandIns.settle(() -> answer.getText().length() > 0, 5000);
        assertEquals("Yes: views, likes, contents and comments all add points.", answer.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answerLayout).getVisibility());
        // Neither edit nor delete is offered for a question the member did not write.
        assertFalse(item(detail, R.id.action_edit).isVisible());
        assertFalse(item(detail, R.id.action_delete).isVisible());
    }
}

/*
 * Exercises the idea-contest screens under Robolectric for contests I0001, I0002 and I9999,
 * signing in as the same member in every test. The contest screen's list is addressed by position:
 * the header row with its nested attachments, then an add row while the member has not entered an
 * open contest, then the entries. Positions therefore shift as entries are added or removed, and
 * the tests poll for expected titles with settle instead of fixed delays. Screens are opened
 * either from the main tab or straight from intents, and each later screen is taken from the
 * launch the earlier one recorded. Refusals are checked through IdeasViewModel streams and the
 * error code ErrorMapperKt derives from the failure.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdeasTest extends StandInTest {
    /**
     * Returns null when no view is bound at that position, so a settle condition keeps polling
     * instead of throwing while the list is still loading.
     */
    private static String textAt(RecyclerView list, int position, int id) {
        View item = itemAt(list, position);
        return item == null ? null : ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the contest screen straight from its intent, skipping the main screen and its tabs.
     */
    private static IdeasDetailActivity contest(String ideasId) {
        return start(IdeasDetailActivity.class, IdeasDetailActivity.Companion.newIntent(
            RuntimeEnvironment.getApplication(), ideasId));
    }

    @Test
    public void memberEntersAnOpenContestWithAFileAndViewsEditsAndDeletesTheEntry() throws Exception {
        // blockingFirst waits for the sign-in to complete, so the main screen is built signed in.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        // Selects the tab by its label; if no tab reads "Event", nothing is selected and the waits
        // below time out.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Event".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // Pulled to refresh: the login stream of AppPreferences stays bound to the first test's
        // preferences when several test classes share this JVM.
        assertTrue(StandIns.settle(() -> main.findViewById(R.id.ideasSwipeRefreshLayout) != null, 5000));
        // The refresh listener has no public getter, so reflection reads the private field and
        // onRefresh is called directly, as a pull gesture would call it.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(main.findViewById(R.id.ideasSwipeRefreshLayout))).onRefresh();
        // The list view may exist before its data arrives, so both its presence and the first
        // row's title are polled.
        assertTrue(StandIns.settle(() -> main.findViewById(R.id.ideasRecyclerView) != null
            && "Ideas for a greener store".equals(textAt(main.findViewById(R.id.ideasRecyclerView), 0, R.id.titleTextView)), 5000));
        itemAt(main.findViewById(R.id.ideasRecyclerView), 0).performClick();
        // Tapping the first contest records a launch of its detail screen, which next turns into a
        // running activity.
        IdeasDetailActivity detail = next(main, IdeasDetailActivity.class);

        // The contest, its attachment, the add row (not entered yet, open), then the entries.
        RecyclerView list = detail.findViewById(R.id.entryRecyclerView);
        // Waiting on position 3 means the header, the add row and the entry at position 2 are
        // bound as well.
        assertTrue(StandIns.settle(() -> "Switch the fridges to night mode".equals(textAt(list, 3, R.id.titleTextView)), 5000));
        assertEquals("Ideas for a greener store", textAt(list, 0, R.id.titleTextView));
        // The attachments are a nested list inside the header row at position 0.
        RecyclerView attachments = itemAt(list, 0).findViewById(R.id.attachRecyclerView);
        attachments.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped attachment starts ContentViewActivity directly, with the file's URL as an
        // extra.
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra(ContentViewActivity.extra.URL).endsWith("/files/guide.pdf"));

        // Enter the contest with a file picked from the documents app.
        itemAt(list, 1).findViewById(R.id.addButton).performClick();
        // The add row at position 1, present while the member has no entry in this open contest,
        // opens the editor.
        IdeasEntryDetailActivity write = next(detail, IdeasEntryDetailActivity.class);
        ((EditText) write.findViewById(R.id.titleEditText)).setText("LED shelves");
        ((EditText) write.findViewById(R.id.contentEditText)).setText("Replace the shelf lights with LEDs.");
        // Attaching goes through the system document picker, which is started for a result.
        write.findViewById(R.id.attachFileAddButton).performClick();
        Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A real file in the cache directory gives the returned Uri something to read; its bytes
        // only need to exist.
        File plan = new File(write.getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write("%PDF-1.4 plan".getBytes());
        }
        // Hands back the file Uri with RESULT_OK, as the picker would.
        shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        // The shown name is the file name taken from the Uri.
        assertEquals("plan.pdf", text(write, R.id.attachFileNameTextView));
        shadowOf(write).clickMenuItem(R.id.action_save);
        // Saving closes the editor once the entry is stored.
        assertTrue(StandIns.settle(write::isFinishing, 5000));

        // The contest reloads its entries: the new one comes first and the add row is gone.
        assertTrue(StandIns.settle(() -> "LED shelves".equals(textAt(list, 1, R.id.titleTextView)), 5000));
        // After the reload the add row is gone, so the new entry sits at position 1, just below
        // the header.
        itemAt(list, 1).performClick();
        IdeasEntryDetailActivity view = next(detail, IdeasEntryDetailActivity.class);
        assertTrue(StandIns.settle(() -> "LED shelves".equals(text(view, R.id.titleTextView)), 5000));
        assertEquals("plan.pdf", text(view, R.id.attach_file));
        // The more menu is shown for the member's own entry in an open contest.
        assertTrue(shadowOf(view).getOptionsMenu().findItem(R.id.action_more).isVisible());
        // The entry screen hosts its content in a fragment under R.id.container, reached here to
        // call its edit and delete actions directly.
        IdeasEntryDetailFragment entry = (IdeasEntryDetailFragment) view.getSupportFragmentManager().findFragmentById(R.id.container);

        // Edit: the entry screen shows the change once saved.
        entry.openEdit();
        // openEdit starts a second entry screen in edit mode, prefilled with the current title.
        IdeasEntryDetailActivity edit = next(view, IdeasEntryDetailActivity.class);
        assertEquals("LED shelves", text(edit, R.id.titleEditText));
        ((EditText) edit.findViewById(R.id.titleEditText)).setText("LED shelves everywhere");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(StandIns.settle(edit::isFinishing, 5000));
        // The entry screen that is still open refreshes once the editor closes.
        assertTrue(StandIns.settle(() -> "LED shelves everywhere".equals(text(view, R.id.titleTextView)), 5000));
        // The contest's list reloads on the change too; that reload lands before the delete.
        assertTrue(StandIns.settle(() -> "LED shelves everywhere".equals(textAt(list, 1, R.id.titleTextView)), 5000));

        // Delete: confirmed, the entry screen closes and the contest drops the entry.
        entry.confirmDelete();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // confirmDelete only asks first; the positive button performs the delete, and the entry
        // screen then closes.
        assertTrue(StandIns.settle(view::isFinishing, 5000));
        // With the entry gone, the add row returns at position 1 and the private entry moves back
        // to position 2.
        assertTrue(StandIns.settle(() -> itemAt(list, 1) != null && itemAt(list, 1).findViewById(R.id.addButton) != null, 5000));
        assertEquals("Private entry", textAt(list, 2, R.id.titleTextView));
    }

    private static void assertRefused(io.reactivex.observers.BaseTestConsumer<?, ?> call) {
        // awaitDone waits up to five seconds for the call to end, and assertError then requires an
        // error whose mapped code is "100403".
        call.awaitDone(5, java.util.concurrent.TimeUnit.SECONDS);
        call.assertError(error -> "100403".equals(ErrorMapperKt.toErrorCode(error)));
    }

    @Test
    public void privateEntriesOfOthersAreHiddenAndRefused() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        IdeasDetailActivity detail = contest("I0001");
        RecyclerView list = detail.findViewById(R.id.entryRecyclerView);
        assertTrue(StandIns.settle(() -> "Private entry".equals(textAt(list, 2, R.id.titleTextView)), 5000));
        // Another member's private entry is listed but not clickable, while the public entry below
        // it is.
        assertFalse(itemAt(list, 2).isClickable());
        assertTrue(itemAt(list, 3).isClickable());

        IdeasViewModel viewModel = ViewModelProviders.of(detail).get(IdeasViewModel.class);
        // Fetching the private entry by id is refused even though the list never opens it, while
        // the public one loads.
        assertRefused(viewModel.fetchIdeasEntry("P0002").test());
        assertEquals("Switch the fridges to night mode", viewModel.fetchIdeasEntry("P0001").blockingFirst().getTitle());
    }

    @Test
    public void aClosedContestTakesNoEntriesOrChangesAndOpensItsResults() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // I0002 is over, has its results out and already holds this member's entry.
        IdeasDetailActivity detail = contest("I0002");
        RecyclerView list = detail.findViewById(R.id.entryRecyclerView);
        // Results out and entered already: no add row, the member's own entry among the others.
        assertTrue(StandIns.settle(() -> "Little Bites".equals(textAt(list, 1, R.id.titleTextView)), 5000));
        // With no add row, the entries start right at position 1.
        assertEquals("Crunch Time", textAt(list, 2, R.id.titleTextView));
        // The header's open button is visible because results exist, and tapping it opens the
        // results file.
        View results = itemAt(list, 0).findViewById(R.id.openButton);
        assertEquals(View.VISIBLE, results.getVisibility());
        results.performClick();
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals("results.pdf", pdf.getStringExtra(ContentViewActivity.extra.FILE_NAME));

        // The member's own entry has no edit menu once the contest is over, and the server refuses changes.
        itemAt(list, 2).performClick();
        IdeasEntryDetailActivity view = next(detail, IdeasEntryDetailActivity.class);
        assertTrue(StandIns.settle(() -> "Crunch Time".equals(text(view, R.id.titleTextView)), 5000));
        // Once the contest is over, the more menu of the member's own entry is hidden.
        assertFalse(shadowOf(view).getOptionsMenu().findItem(R.id.action_more).isVisible());
        IdeasViewModel viewModel = ViewModelProviders.of(view).get(IdeasViewModel.class);
        Ideas.Entry own = viewModel.fetchIdeasEntry("P0003").blockingFirst();
        // isSelf marks the entry as the signed-in member's, so the refusals below are not about
        // ownership.
        assertTrue(own.isSelf());
        assertRefused(viewModel.deleteIdeasEntry("I0002", "P0003").test());
        // A new blank entry made by newer("I0002") is refused the same way as the delete.
        assertRefused(viewModel.saveEntry(Ideas.EntryEditable.CREATOR.newer("I0002")).test());
    }

    @Test
    public void anEntryNeedsATitleAndTextOfAtMostTheCounterLength() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // Opens the editor directly in insert mode for contest I0001.
        IdeasEntryDetailActivity write = start(IdeasEntryDetailActivity.class, IdeasEntryDetailActivity.Companion.newInsertIntent(
            RuntimeEnvironment.getApplication(), "I0001"));
        shadowOf(write).clickMenuItem(R.id.action_save);
        // Saving with an empty title stops at a dialog with this message.
        assertEquals("Please enter a title.", dialogMessage());
        ((EditText) write.findViewById(R.id.titleEditText)).setText("Too long");
        ((EditText) write.findViewById(R.id.contentEditText)).setText(new String(new char[1001]).replace('\0', 'a'));
        // The body has 1001 characters: new char[1001] is all '\0', and each one is replaced with
        // 'a'. The title is filled, so only the length can fail.
        shadowOf(write).clickMenuItem(R.id.action_save);
        assertEquals("The text is too long.", dialogMessage());
        // Neither refusal closes the editor.
        assertFalse(write.isFinishing());
    }

    @Test
    public void aFailedEntryPageDoesNotStopLaterPages() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        IdeasDetailActivity detail = contest("I9999");
        IdeasDetailFragment fragment = (IdeasDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        // The stand-in knows no such contest: the entry page fails with a toast, and the next
        // page asked for is fetched (and fails) again instead of being dropped.
        assertTrue(StandIns.settle(() -> ShadowToast.shownToastCount() == 1, 5000));
        // Page 2 is requested by hand, and a second toast shows that the failed first page did not
        // end paging.
        fragment.loadPage(2);
        assertTrue(StandIns.settle(() -> ShadowToast.shownToastCount() == 2, 5000));
    }

    private static String dialogMessage() {
        // The dialog is shown from queued work, so the looper runs first; the message view is
        // AlertDialog's standard android.R.id.message.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

/*
 * Tests the inbox's two pager pages, notifications and notices, signing in first and opening the
 * inbox the way the main screen's alarm item does. The public static helpers are the shared steps.
 * showPage switches the pager and finds that page's own list through the fragment marked visible.
 * row scrolls before reading a holder, so rows off screen are laid out. After deletes, counts are
 * checked both in the adapter and through NotificationRepository, so the change is shown to last
 * beyond the screen.
 */
package com.lanbelor.acropolis.mobile.view.inbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.repository.NotificationRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest extends StandInTest {
    /** Signs in and taps the main screen's alarm, then starts the inbox it asked for. */
    public static InboxActivity openInbox(String loginId, String password) {
        // blockingFirst completes the sign-in before the main screen is built, so the screen
        // starts signed in.
        UserRepository.INSTANCE.signInWithLogin(loginId, password).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_alarm);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
        // The inbox is built with the very intent the main screen recorded, so any extras it set
        // arrive.
        return Robolectric.buildActivity(InboxActivity.class, next).setup().get();
    }

    public static RecyclerView showPage(InboxActivity inbox, int page, int listId) {
        ((ViewPager) inbox.findViewById(R.id.inboxViewPager)).setCurrentItem(page);
        // Switching pages only queues fragment work; running the main looper creates and attaches
        // the page's view.
        shadowOf(Looper.getMainLooper()).idle();
        return visible(inbox, listId);
    }

    /** The list of that id on the page the pager shows (each note page has its own). */
    private static RecyclerView visible(InboxActivity inbox, int listId) {
        ViewPager pager = inbox.findViewById(R.id.inboxViewPager);
        // Each page fragment has its own list with the same id, so the visible hint picks the
        // current page's list; the pager is read only for the failure message.
        for (androidx.fragment.app.Fragment fragment : inbox.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().findViewById(listId) != null) {
                return fragment.getView().findViewById(listId);
            }
        }
        throw new AssertionError("no list on page " + pager.getCurrentItem());
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled in and a layout pass is run first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps OK on the most recent dialog, which must be an AlertDialog or the cast throws.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void notificationsOpenTheirContentAndAreDeletedOneOrAll() {
        InboxActivity inbox = openInbox("kim.minsu", "test1234!");
        RecyclerView list = showPage(inbox, 0, R.id.notificationRecyclerView);
        // Three notifications are expected for this member.
        assertTrue(StandIns.settle(() -> list.getAdapter().getItemCount() == 3, 5000));
        assertEquals("jiyoung posted \"Coaching a new part-timer\".",
            ((TextView) row(list, 0).findViewById(R.id.contentTextView)).getText().toString());

        // A knowledge opens through the main screen, as a pushed content does.
        row(list, 0).performClick();
        // A knowledge notification does not open its screen itself; it restarts the main screen,
        // which then launches the detail.
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The main screen launches the detail during its own startup, so the test polls briefly
        // for that launch.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        Intent knowledge = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), knowledge.getComponent().getClassName());
        // The knowledge arrives as a Parcelable extra under the key "knowledge".
        assertEquals("K0007", ((Knowledge) knowledge.getParcelableExtra("knowledge")).getContentId());
        // A notice opens its page in the inbox.
        row(list, 2).performClick();
        // A notice notification opens NoticeDetailActivity from the inbox itself.
        assertEquals(NoticeDetailActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());

        row(list, 1).findViewById(R.id.deleteButton).performClick();
        assertTrue(StandIns.settle(() -> list.getAdapter().getItemCount() == 2, 5000));
        // The repository's first page agrees that one notification is gone.
        assertEquals(2, NotificationRepository.INSTANCE.fetchNotifications(1).blockingFirst().getItems().size());

        inbox.findViewById(R.id.deleteAllButton).performClick();
        confirm();
        // Delete all needs the dialog's confirmation; afterwards the list is empty and the
        // progress view is expected to be visible.
        assertTrue(StandIns.settle(() -> list.getAdapter().getItemCount() == 0, 5000));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.progressView).getVisibility());
        assertEquals(0, NotificationRepository.INSTANCE.fetchNotifications(1).blockingFirst().getItems().size());
    }

    @Test
    public void noticesAreSearchedAndOpenTheirPage() {
        InboxActivity inbox = openInbox("kim.minsu", "test1234!");
        // Page 1 holds the notices, two of them before any search.
        RecyclerView list = showPage(inbox, 1, R.id.noticeRecyclerView);
        assertTrue(StandIns.settle(() -> list.getAdapter().getItemCount() == 2, 5000));

        // The search field and button sit on the page view two levels above the list.
        View page = (View) list.getParent().getParent();
        ((EditText) page.findViewById(R.id.noticeQueryEditText)).setText("  MAINTENANCE ");
        // The query has padding and upper case yet matches one notice, so the search is expected
        // to trim it and ignore case.
        page.findViewById(R.id.noticeSearchButton).performClick();
        assertTrue(StandIns.settle(() -> list.getAdapter().getItemCount() == 1, 5000));
        View notice = row(list, 0);
        // List titles carry a leading number that the detail page's title lacks.
        assertEquals("1. Service maintenance on Saturday", ((TextView) notice.findViewById(R.id.titleTextView)).getText().toString());

        notice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the row is rebound with the notice's view count, read back as "13".
        assertEquals("13", ((TextView) row(list, 0).findViewById(R.id.viewCountTextView)).getText().toString());
        Intent open = shadowOf(inbox).getNextStartedActivity();
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.titleTextView);
        // The detail loads its title asynchronously, so the test waits until it is not empty.
        assertTrue(StandIns.settle(() -> title.getText().length() > 0, 5000));
        assertEquals("Service maintenance on Saturday", title.getText().toString());
    }
}

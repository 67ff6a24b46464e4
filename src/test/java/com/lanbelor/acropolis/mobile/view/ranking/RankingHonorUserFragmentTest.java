/*
 * Checks the hall-of-fame dialog that the ranking screen opens by itself. The test waits for the
 * dialog fragment and its list, then asserts a single row of three honour users, each slot visible
 * with its nickname and honour badge. Tapping the first slot must open a profile sheet inside the
 * dialog's own child fragment manager.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankingHonorUserFragmentTest extends StandInTest {
    @Test
    public void honourUsersShowInRowsOfThreeAtTheOwnRowAndAProfileTapOpensItsSheet() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The ranking screen shows the hall of fame when it starts.
        RankingActivity host = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // The dialog is added after the activity starts, so the test waits for its tag before
        // reading it.
        StandIns.settle(() -> host.getSupportFragmentManager().findFragmentByTag("ranking_honor_user_monthly") != null, 2000);
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("ranking_honor_user_monthly");
        // The list lives in the dialog's view, not the activity's, so it is found through
        // requireView.
        RecyclerView rows = dialog.requireView().findViewById(R.id.honorUserRecyclerView);
        // Waits for both the data and a bound first row, because the row's child views are read
        // next.
        StandIns.settle(() -> rows.getAdapter().getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null, 5000);

        // jiyoung (1280), minsu (940), yuna (620) are at or above the line: one row of three.
        assertEquals(1, RankingHonorUserAdapter.itemsOf((RankingHonorUserAdapter) rows.getAdapter()).size());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // Slots and names line up by index: slot i must show names[i], in rank order.
        int[] slots = {R.id.firstUserProfileView, R.id.secondUserProfileView, R.id.thirdUserProfileView};
        String[] names = {"jiyoung", "minsu", "yuna"};
        for (int i = 0; i < 3; i++) {
            View slot = row.findViewById(slots[i]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals(names[i], ((TextView) slot.findViewById(R.id.userNicknameTextView)).getText().toString());
            assertEquals(View.VISIBLE, slot.findViewById(R.id.userHonorImageView).getVisibility());
        }
        // The own row is the one the list shows.
        assertEquals(0, ((RankingHonorUserAdapter) rows.getAdapter()).findSelfIndex());

        // The first slot holds the top-ranked honour user.
        row.findViewById(R.id.firstUserProfileView).performClick();
        // The sheet is added to the dialog's child fragment manager, not to the activity's, so the
        // lookup goes through the dialog.
        StandIns.settle(() -> dialog.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0002") != null, 2000);
        // Only the type is checked here: the sheet must implement MyPageNavigator.
        assertTrue(dialog.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0002") instanceof MyPageNavigator);
    }
}

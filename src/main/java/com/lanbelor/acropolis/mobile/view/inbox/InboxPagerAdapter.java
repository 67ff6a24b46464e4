package com.lanbelor.acropolis.mobile.view.inbox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanbelor.acropolis.mobile.view.note.NoteListFragment;

/**
 * The inbox's pages: the notifications, the notices, then the note lists of type 0, 1 and 2 (all,
 * received, sent). Each page is told when it is shown (setUserVisibleHint), which the note lists
 * load and mark read by.
 */
final class InboxPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    InboxPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NotificationListFragment();
            case 1:
                return new NoticeListFragment();
            default:
                return NoteListFragment.Companion.newInstance(position - 2);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

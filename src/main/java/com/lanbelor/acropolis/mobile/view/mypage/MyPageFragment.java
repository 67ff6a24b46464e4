package com.lanbelor.acropolis.mobile.view.mypage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The member page that MyPageActivity puts in R.id.content, for a user id (null: the signed-in
 * member). Minimal for now: it carries its argument only; the page itself (MyPageViewModel's
 * fetchMyPage) comes with the my-page screens.
 */
public final class MyPageFragment extends Fragment {
    public static final Factory companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final MyPageFragment newInstance(String userId) {
            MyPageFragment fragment = new MyPageFragment();
            Bundle arguments = new Bundle();
            arguments.putString("user_id", userId);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}

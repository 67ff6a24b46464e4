package com.lanbelor.acropolis.mobile.view.note;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;

/**
 * The note form that NoteSendActivity puts in R.id.container, addressed to one member. Minimal for
 * now: it carries its argument only; the form comes with the note screens.
 */
public final class NoteSendFragment extends Fragment {
    public static final Factory companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final NoteSendFragment newInstance(MemberDisplay member) {
            NoteSendFragment fragment = new NoteSendFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("member", member);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}

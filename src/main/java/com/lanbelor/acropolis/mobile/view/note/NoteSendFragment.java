/*
 * Shows a note form for one member and sends the note. The member comes from the fragment
 * arguments and is shown in the profile view. A tap on send reads the text and sends it through
 * NoteViewModel, with a progress dialog open until the send ends either way. On success the host
 * activity shows a toast and finishes. On failure the error is logged and a toast is shown, and
 * the typed text stays in the field. Pending sends are kept in one CompositeDisposable, which is
 * cleared when the view goes away.
 */
package com.lanbelor.acropolis.mobile.view.note;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The note form that NoteSendActivity puts in R.id.container, addressed to one member: the
 * member's profile, the text and the send button. A sent note closes the screen; the note lists
 * reload through the repository's send event.
 */
public final class NoteSendFragment extends Fragment {
    /**
     * Java callers reach the factory through this static field, as in
     * NoteSendFragment.companion.newInstance(member).
     */
    public static final Factory companion = new Factory();

    private static final String TAG = "NoteSendFragment";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static final class Factory {
        private Factory() {
        }

        /**
         * The member is stored under "member", the key that onViewCreated reads back.
         * requireArguments throws if the fragment was created without arguments.
         */
        public final NoteSendFragment newInstance(MemberDisplay member) {
            NoteSendFragment fragment = new NoteSendFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("member", member);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_send, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MemberDisplay member = requireArguments().getParcelable("member");
        ((UserProfileView) view.findViewById(ViewIds.userProfileView)).bindMember(member, false);
        view.findViewById(ViewIds.sendButton).setOnClickListener(v -> sendNote(member));
    }

    @Override
    public void onDestroyView() {
        // clear() stops a send that is still running, so its callbacks do not reach a view that is
        // gone. The container stays usable for the next view, which would not be true after
        // dispose().
        compositeDisposable.clear();
        super.onDestroyView();
    }

    private void sendNote(MemberDisplay member) {
        String content = ((EditText) requireView().findViewById(ViewIds.noteEditText)).getText().toString();
        AlertDialog progress = ProgressDialogHelper.INSTANCE.showDialogFromId(requireContext(), R.string.note_sending);
        // The view model is scoped to this fragment. doFinally closes the progress dialog on
        // success, on error and on disposal.
        compositeDisposable.add(ViewModelProviders.of(this).get(NoteViewModel.class)
            .sendNote(member.getUserId(), content)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(progress::dismiss)
            .subscribe(() -> {
                FragmentUtilsKt.showToast(this, R.string.note_sent);
                // Finishing the host activity closes the whole note screen, not only this
                // fragment.
                requireActivity().finish();
            }, error -> {
                DebugLog.INSTANCE.errorWithThrowable(TAG, "Failed send note.", error);
                FragmentUtilsKt.showToast(this, R.string.note_send_failed);
            }));
    }
}

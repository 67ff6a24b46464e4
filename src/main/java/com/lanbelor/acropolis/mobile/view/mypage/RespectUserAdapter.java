/*
 * Lists respected members, each row showing a profile and a respect check box. Row clicks go to
 * the listener to open a profile. Check-box clicks ask the listener to confirm adding or removing
 * respect, without changing the box itself. The screen then reports the outcome through
 * addRespect, removeRespect or refreshRespect, which edit the shared item list and notify only the
 * affected row. setRespectVisible hides or shows the check box on every row.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * 존중하는 회원 리스트 Adapter
 */
public final class RespectUserAdapter extends LoadMoreAdapter<RespectUser> {

    private final RespectUserListView listener;

    /**
     * Defaults to shown; changing it rebinds every row because onBindItem sets each row's box
     * visibility from this flag.
     */
    private boolean respectVisible = true;

    public final void setRespectVisible(boolean visible) {
        this.respectVisible = visible;
        notifyDataSetChanged();
    }

    public RespectUserAdapter(@NonNull RespectUserListView listener) {
        super(listener);

        this.listener = listener;
    }

    @Override
    public int getBaseItemViewType(int position) {
        // The layout id doubles as the only view type, and it is matched again in
        // onCreateItemViewHolder and onBindItem.
        return R.layout.item_respect_user_list;
    }

    @Override
    public void onBindItem(@NotNull BaseViewHolder<RespectUser> holder, int position) {
        if (holder.getLayoutId() == R.layout.item_respect_user_list) {
            RespectUser respectUser = getItems().get(position);
            ((UserProfileView) holder.findCachedView(ViewIds.userProfileView)).bindMember(respectUser.getTargetMember(), false);
            // 존중
            CheckedTextView respectCheckTextView = (CheckedTextView) holder.findCachedView(ViewIds.respectCheckTextView);
            respectCheckTextView.setChecked(respectUser.isRespected());
            respectCheckTextView.setVisibility(respectVisible ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<RespectUser> onCreateItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case R.layout.item_respect_user_list:
                BaseViewHolder baseViewHolder = BaseViewHolder.Companion.create(R.layout.item_respect_user_list, parent, R.layout.item_respect_user_list, null);
                baseViewHolder.itemView.setOnClickListener(v -> {
                    int adapterPosition = baseViewHolder.getAdapterPosition();
                    // -1 means the holder no longer maps to a row, for example while it is being
                    // removed, so the click is ignored.
                    if (adapterPosition == -1) {
                        return;
                    }

                    listener.openProfile(getItems().get(adapterPosition));
                });
                // 존중하는 회원 체크
                CheckedTextView respectCheckTextView = (CheckedTextView) baseViewHolder.findCachedView(ViewIds.respectCheckTextView);
                respectCheckTextView.setOnClickListener(v -> {
                    int adapterPosition = baseViewHolder.getAdapterPosition();
                    if (adapterPosition == -1) {
                        return;
                    }
                    // The state read here is the one last bound from isRespected, since a
                    // CheckedTextView does not toggle itself on click.
                    onRespectToggled(respectCheckTextView.isChecked(), adapterPosition);
                });
                return baseViewHolder;
            default:
                throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
    }

    private void onRespectToggled(boolean isCurrentlyRespected, int position) {
        applyRespectToggle(isCurrentlyRespected, position);
    }

    private void applyRespectToggle(boolean isCurrentlyRespected, int position) {
        // Example: a checked box leads to the remove confirmation and an unchecked one to the add
        // confirmation.
        if (isCurrentlyRespected) {
            listener.showRemoveConfirm(getItems().get(position));
        } else {
            listener.showAddConfirm(getItems().get(position));
        }
    }

    public final void addRespect(@NonNull RespectUser item) {
        // New entries go to the top, so the inserted row appears first.
        getItems().add(0, item);
        notifyItemInserted(0);
    }

    @Nullable
    public final RespectUser findRespectByUserId(@NonNull String userId) {
        // A linear scan that returns the first item whose target user id matches, or null when
        // none does.
        for (RespectUser t : getItems()) {
            if (Intrinsics.areEqual(t.getTargetUserId(), userId)) {
                return t;
            }
        }

        return null;
    }


    public final void removeRespect(@NotNull RespectUser item) {
        // The lookup uses RespectUser equality, and an item not in the list is ignored.
        int position = getItems().indexOf(item);
        if (position != -1) {
            getItems().remove(position);
            notifyItemRemoved(position);
        }
    }

    public final void refreshRespect(@NotNull RespectUser item) {
        int position = getItems().indexOf(item);
        if (position != -1) {
            // This only rebinds the row, so the caller must already have changed the item's state
            // for the check box to show it.
            notifyItemChanged(position);
        }
    }
}

/*
 * Shows a user's achievements as selectable rows and tracks one selected achievement by its code.
 * replaceItems loads a list and selects the first item flagged as activated, and a row click
 * selects that row instead. selectAchievement stores the new choice and asks the RecyclerView to
 * rebind the old and new rows. onBindItem then marks a row activated when its code matches the
 * stored selection, and getSelectedAchievement exposes the choice to callers.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.UserAchievement;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 업적 Adapter
 */
public final class AchievementAdapter extends LoadMoreAdapter<UserAchievement> {

    /**
     * Held as the item but compared only by code, so an item with the same code from a newer list
     * counts as the same selection; null until something is selected.
     */
    private UserAchievement selectedAchievement;

    public AchievementAdapter() {
        super(null, 1, null);
    }

    @Override
    public int getBaseItemViewType(int position) {
        // Only one view type exists: onCreateItemViewHolder builds holders only for 1, and
        // onBindItem's case 1 relies on the holder reporting that same value.
        return 1;
    }

    @Override
    public void onBindItem(@NonNull BaseViewHolder baseViewHolder, int position) {
        switch (baseViewHolder.getLayoutId()) {
            case 1:
                UserAchievement achievement = getItems().get(position);
                // When nothing is selected the left side is null, so a row is activated only if
                // its own code is also null.
                baseViewHolder.itemView.setActivated(Intrinsics.areEqual(selectedAchievement != null ? selectedAchievement.getCode() : null, achievement.getCode()));
                // Unobtained achievements render disabled and show the hidden-description text in
                // place of their description.
                baseViewHolder.itemView.setEnabled(achievement.isObtained());
                ((TextView) baseViewHolder.findCachedView(ViewIds.nameTextView)).setText(achievement.getName());
                ((TextView) baseViewHolder.findCachedView(ViewIds.descTextView)).setText(achievement.isObtained() ? achievement.getDesc() : baseViewHolder.itemView.getResources().getString(R.string.user_achievement_desc_hidden));
                break;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            BaseViewHolder baseViewHolder = BaseViewHolder.Companion.create(R.layout.item_user_achievement_setting, parent, viewType, null);
            // The position is read at click time rather than captured at creation, because holders
            // are reused for different rows.
            baseViewHolder.itemView.setOnClickListener(v ->
                    selectAchievement(baseViewHolder.getAdapterPosition()));
            return baseViewHolder;
        } else {
            throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
    }

    @Override
    public void replaceItems(@NonNull List<? extends UserAchievement> items) {
        super.replaceItems(items);

        // Example: items [A, B, C] with only B activated gives selectPosition 1. With none
        // activated the loop ends at -1, and selectAchievement(-1) then keeps the previous
        // selection.
        int selectPosition = 0;
        Iterator<?> it = getItems().iterator();

        while (true) {
            if (!it.hasNext()) {
                selectPosition = -1;
                break;
            } else if (((UserAchievement) it.next()).isActivated()) {
                break;
            }
            selectPosition++;
        }

        selectAchievement(selectPosition);
    }

    public final UserAchievement getSelectedAchievement() {
        return selectedAchievement;
    }

    // 업적 선택
    private void selectAchievement(int position) {
        UserAchievement selectedAchievement = this.selectedAchievement;
        String previousAchievementCode = selectedAchievement != null ? selectedAchievement.getCode() : null;
        UserAchievement currentSelectedAchievement = CollectionsKt.getOrNull(getItems(), position);

        // No item there (nothing activated, or a click on a row being removed): the selection stays.
        if (currentSelectedAchievement == null || Intrinsics.areEqual(previousAchievementCode, currentSelectedAchievement.getCode())) {
            return;
        }

        // Finds where the previously selected code sits in the current list, or -1 if it is absent
        // or nothing was selected.
        int previousSelectedIndex = 0;
        Iterator<?> it = getItems().iterator();

        while (true) {
            if (!it.hasNext()) {
                previousSelectedIndex = -1;
                break;
            }

            UserAchievement previousAchievement = this.selectedAchievement;
            String previousCode = previousAchievement != null ? previousAchievement.getCode() : null;

            if (Intrinsics.areEqual(((UserAchievement) it.next()).getCode(), previousCode)) {
                break;
            }
            previousSelectedIndex++;
        }

        // The field is set before the two notifications so that both rebinds compare against the
        // new code.
        this.selectedAchievement = getItems().get(position);
        notifyItemChanged(previousSelectedIndex);
        notifyItemChanged(position);
    }
}

/*
 * Callbacks that a content list item uses to open a talk by content id, a knowledge entry or an
 * open class, plus the paging callback inherited from LoadMoreListener.
 */
package com.lanbelor.acropolis.mobile.company;

import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import org.jetbrains.annotations.NotNull;

public abstract interface CompanyItemListener extends LoadMoreAdapter.LoadMoreListener {

    public abstract void openTalk(@NotNull String contentId);

    public abstract void openKnowledge(@NotNull Knowledge knowledge);

    public abstract void openOpenClass(@NotNull OpenClassPreview openClassPreview);
}

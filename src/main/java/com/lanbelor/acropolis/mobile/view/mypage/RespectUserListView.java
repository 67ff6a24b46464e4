package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * The host of a respect list's rows: a tapped member, and the confirmations before a respect is
 * added or removed.
 */
public interface RespectUserListView extends LoadMoreAdapter.LoadMoreListener {
    void openProfile(RespectUser respectUser);

    void showAddConfirm(RespectUser respectUser);

    void showRemoveConfirm(RespectUser respectUser);
}

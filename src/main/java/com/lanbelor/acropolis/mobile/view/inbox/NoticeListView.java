package com.lanbelor.acropolis.mobile.view.inbox;

import com.lanbelor.acropolis.mobile.model.data.Notice;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/** The inbox's notice list: taps on its rows, and the next page. */
public interface NoticeListView extends LoadMoreAdapter.LoadMoreListener {
    void onNoticeClicked(Notice notice);
}

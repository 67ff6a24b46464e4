package com.lanbelor.acropolis.mobile.view.talk.listener;

import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * A talk list's host: a tapped talk, on top of load-more requests.
 */
public interface TalkListener extends LoadMoreAdapter.LoadMoreListener {
    void onTalkSelected(Talk talk);
}

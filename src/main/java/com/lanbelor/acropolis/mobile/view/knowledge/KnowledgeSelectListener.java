/*
 * Callback for choosing a Knowledge item that also carries the load-more callbacks of
 * LoadMoreAdapter's listener.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public interface KnowledgeSelectListener extends LoadMoreAdapter.LoadMoreListener {
    void onKnowledgeSelected(Knowledge knowledge);
}

/*
 * Callback contract for a content list: besides the load-more events it inherits, it receives
 * requests to show a knowledge item, an open class preview, or content given only by id.
 */
package com.lanbelor.acropolis.mobile.home;

import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public interface ContentListener extends LoadMoreAdapter.LoadMoreListener {
    void showKnowledge(Knowledge knowledge);

    void showContentId(String contentId);

    void showOpenClass(OpenClassPreview openClass);
}

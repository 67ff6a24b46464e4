/*
 * Callback that receives a loaded Knowledge item together with its SplunkParams.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.query.SplunkParams;

public interface KnowledgeLoadListener {
    void onKnowledgeLoaded(Knowledge knowledge, SplunkParams splunkParams);
}

/*
 * Callbacks for a tapped history row and for its delete button, each given that row's item.
 */
package com.lanbelor.acropolis.mobile.view.search;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;

import org.jetbrains.annotations.NotNull;

public interface SearchHistoryListener {
    void onItemClick(@NotNull SearchHistory item);

    void onItemRemove(@NotNull SearchHistory item);
}

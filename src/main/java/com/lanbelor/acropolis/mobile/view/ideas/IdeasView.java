package com.lanbelor.acropolis.mobile.view.ideas;

import androidx.annotation.NonNull;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * These are callbacks from the ideas adapter. Load-more requests arrive through onLoadMore and are
 * forwarded to loadPage.
 */
public interface IdeasView extends LoadMoreAdapter.LoadMoreListener {
    void onEntryClicked(@NonNull Ideas.Entry item);
    void onOpenFirstAttachment();
    void openAttachment(@NonNull Ideas.Attachment attachment);
    void loadPage(int pageNo);
    void onOpenIdeasDetail();

    final class DefaultImpls {
        public static void onLoadMore(IdeasView receiver, int pageNo) {
            // Implementers put their paging logic in loadPage.
            receiver.loadPage(pageNo);
        }
    }
}

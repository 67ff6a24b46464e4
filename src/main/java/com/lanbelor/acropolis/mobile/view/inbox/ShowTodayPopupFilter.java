/*
 * Rejects popups whose content id the NoticeRepository reports as already shown today; the shared
 * INSTANCE serves as a stream filter.
 */
package com.lanbelor.acropolis.mobile.view.inbox;

import com.lanbelor.acropolis.mobile.model.data.Notice;
import com.lanbelor.acropolis.mobile.repository.NoticeRepository;

import io.reactivex.functions.Predicate;

final class ShowTodayPopupFilter<T> implements Predicate<Notice.Popup> {

    public static final ShowTodayPopupFilter INSTANCE = new ShowTodayPopupFilter<Notice.Popup>();

    @Override public boolean test(Notice.Popup popup) {
        return !NoticeRepository.INSTANCE.isShownToday(popup.getContentId());
    }
}

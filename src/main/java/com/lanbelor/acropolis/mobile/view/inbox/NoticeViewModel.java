/*
 * Supplies the notice screens by forwarding to the NoticeRepository singleton: notice detail,
 * keyword search by page, saved popups and a per-notice hidden flag. On its way through the
 * stream, detail content is wrapped into a complete HTML document. Popups are narrowed by
 * ShowTodayPopupFilter to those not yet shown today.
 */
package com.lanbelor.acropolis.mobile.view.inbox;

import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notice;
import com.lanbelor.acropolis.mobile.repository.NoticeRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import kotlin.text.StringsKt;

public final class NoticeViewModel extends ViewModel {

    /**
     * 공지사항 데이터로부터 html 페이지를 표시할 수 있도록 설정한다.
     */
    private String buildHtmlPage(String content) {
        // trimIndent removes the shared leading spaces and the blank first and last lines. The
        // stylesheet link is a root-relative path, so it resolves against the base URL the page is
        // loaded with.
        return StringsKt.trimIndent(
                        "\n" +
                        "            <html>\n" +
                        "            <head>\n" +
                        "            <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/css/style.css\">\n" +
                        "            <meta charset=\"utf-8\">\n" +
                        "            <meta http-equiv=\"Cache-Control\" content=\"no-cache\">\n" +
                        "            <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">\n" +
                        "            </head>\n" +
                        "            <body style=\"min-width: 0px; padding: 0px\">\n" +
                        "            <div class=\"viewWrap\"><div class=\"cont\">" + content + "</div></div>\n" +
                        "            </body>\n" +
                        "            </html>\n" +
                        "        ");
    }

    public Observable<Notice> fetchNotice(String noticeId) {
        return NoticeRepository.INSTANCE.fetchNotice(noticeId).doOnNext(new Consumer<Notice>() {
            @Override public void accept(Notice notice) {
                String content = notice.getContent();

                // The emitted notice is rewritten in place; null content stays null instead of
                // becoming an empty page.
                notice.setContent(content != null ? buildHtmlPage(content) : null);
            }
        });
    }

    public Observable<ListResult<Notice>> searchNotices(String keyword, int pageNum) {
        return NoticeRepository.INSTANCE.searchNotices(keyword, pageNum);
    }

    /**
     * 오늘 이미 표시된 팝업을 제외한 팝업 정보를 반환한다.
     */
    public Observable<Notice.Popup> fetchPopupsToShow() {
        // A saved popup passes only when the repository reports that its content id was not shown
        // today.
        return NoticeRepository.INSTANCE.loadSavedPopup().filter(ShowTodayPopupFilter.INSTANCE);
    }

    public void setNoticeFlag(String noticeId, boolean newFlag) {
        NoticeRepository.INSTANCE.setNoticeHidden(noticeId, newFlag);
    }
}

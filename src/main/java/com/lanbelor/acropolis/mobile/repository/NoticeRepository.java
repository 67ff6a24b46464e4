/*
 * Fetches notice details, searches notices and checks the current notice popup through a lazily
 * created NoticeService, unwrapping each DefaultResponse to its result. checkPopup also saves the
 * received popup in AppPreferences and clears it on failure. loadSavedPopup reads that saved value
 * back as a stream that skips empty entries. The last two methods read and write a per-notice
 * preference keyed by notice id, and isShownToday tests whether its stored time falls on today.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.text.format.DateUtils;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notice;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.NoticeService;
import com.lanbelor.acropolis.mobile.util.Optional;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

import java.util.Map;

public final class NoticeRepository {
    public static final NoticeRepository INSTANCE = new NoticeRepository();
    
    private static final Lazy<NoticeService>
        noticeService = LazyKt.lazy(() -> ApiFactory.INSTANCE.createService(NoticeService.class, false, false));
    
    private NoticeService getNoticeService() {
        return noticeService.getValue();
    }
    
    private NoticeRepository() {
    }
    
    public final Observable<Notice> fetchNotice(String noticeId) {
        // The notice id is sent under contentId. The detail payload is nested, so the notice is
        // taken from the DetailResult's item.
        Map map = MapsKt.mapOf(new Pair("contentId", noticeId));
        
        Observable<Notice> observable = getNoticeService()
            .getNoticeDetail(map)
            .map(new Function<Response<DefaultResponse<Notice.DetailResult>>, Notice>() {
                @Override
                public Notice apply(Response<DefaultResponse<Notice.DetailResult>> it) {
                    DefaultResponse<Notice.DetailResult> body = it.body();
                    // A missing body throws here, and the returned Observable errors instead of
                    // emitting.
                    Intrinsics.checkNotNull(body);
                    return body.getResult().getItem();
                }
            });
        return observable;
    }
    
    public final Observable<ListResult<Notice>> searchNotices(String query, int pageNo) {
        // searchType is fixed to all for every query. As with notes, the page size is fixed at 15.
        Map map = MapsKt.mapOf(
            new Pair("searchType", "all"),
            new Pair("searchVal", query),
            new Pair("pageNo", pageNo),
            new Pair("pageInqCnt", 15));
        Observable<ListResult<Notice>> observable = getNoticeService().getNoticeList(map).map(
            new Function<Response<DefaultResponse<ListResult<Notice>>>, ListResult<Notice>>() {
                @Override
                public ListResult<Notice> apply(Response<DefaultResponse<ListResult<Notice>>> it) {
                    DefaultResponse<ListResult<Notice>> body = it.body();
                    Intrinsics.checkNotNull(body);
                    return body.getResult();
                }
            });
        return observable;
    }
    
    public final Observable<Notice.Popup> checkPopup() {
        Map map = MapsKt.emptyMap();
        Observable<Notice.Popup> observable = getNoticeService()
            .checkNoticePopup(map)
            .map(new Function<Response<DefaultResponse<Notice.Popup>>, Notice.Popup>() {
                @Override
                public Notice.Popup apply(Response<DefaultResponse<Notice.Popup>> it) {
                    DefaultResponse<Notice.Popup> body = it.body();
                    Intrinsics.checkNotNull(body);
                    return body.getResult();
                }
            })
            .doOnNext((Consumer<Notice.Popup>) (new Consumer<Notice.Popup>() {
                @Override
                public final void accept(Notice.Popup popup) {
                    // The detail link is built on the client from the acropolis.portal.url system
                    // property, or a built-in default when it is unset, plus the popup's
                    // contentId. It is set before saving, so the stored popup already carries it.
                    popup.setDetailWebUrl(
                        System.getProperty("acropolis.portal.url", "https://portal.example") + "/mb/v1/notice/noticePopupDetailMobile?contentId="
                            + popup.getContentId());
                    
                    // Saving here lets loadSavedPopup return the popup later without another
                    // request.
                    AppPreferences.setNoticePopupLatest(popup);
                }
            }))
            .doOnError((Consumer<Throwable>) (new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable it) {
                    // Any error, including a missing body, clears the saved popup so a stale one
                    // is not reused. The error still reaches the subscriber afterwards.
                    AppPreferences.setNoticePopupLatest((Notice.Popup) null);
                }
            }));
        return observable;
    }
    
    public final Observable<Notice.Popup> loadSavedPopup() {
        Observable<Notice.Popup> observable = AppPreferences.getNoticePopupObservable()
            .filter(new Predicate<Optional<Notice.Popup>>() {
                @Override
                public boolean test(Optional<Notice.Popup> it) {
                    // Optionals holding null are dropped, so subscribers never receive a null
                    // popup and the checkNotNull below cannot fail.
                    return it.getValue() != null;
                }
            })
            .map(new Function<Optional<Notice.Popup>, Notice.Popup>() {
                @Override
                public Notice.Popup apply(Optional<Notice.Popup> it) {
                    Notice.Popup popup = it.getValue();
                    Intrinsics.checkNotNull(popup);
                    return popup;
                }
            });
        return observable;
    }
    
    public final boolean isShownToday(String noticeId) {
        // Returns true only when the time stored for this notice id falls on the current day in
        // the device's time zone.
        return DateUtils.isToday(AppPreferences.getNoticeNotShow(noticeId));
    }
    
    public final void setNoticeHidden(String noticeId, boolean hidden) {
        // Delegates to AppPreferences with the same notice id that isShownToday passes to
        // getNoticeNotShow.
        AppPreferences.setNoticeNotShow(noticeId, hidden);
    }
}

/*
 * Sets a bookmark on a piece of content by sending its class type and id to a bookmark service
 * that is built lazily on first use, then unwraps the reply to its Bookmark result with
 * BookmarkExtractor.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Bookmark;
import com.lanbelor.acropolis.mobile.api.BookmarkService;

import io.reactivex.Observable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class BookmarkRepository {

    public static final BookmarkRepository instance = new BookmarkRepository();

    /**
     * Built by BookmarkServiceProvider the first time getBookmarkService is called, not at class
     * load.
     */
    private static final Lazy bookmarkService = LazyKt.lazy(BookmarkServiceProvider.instance);

    private BookmarkRepository() {}

    public final Observable<Bookmark> setBookmark(AcroContent.ClassType type, String contentId) {
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("classType", type), TuplesKt.to("brdId", contentId));
        Observable setBookmark = this.getBookmarkService().setBookmark(param).map(BookmarkExtractor.instance);
        return setBookmark;
    }

    private final BookmarkService getBookmarkService() {
        return (BookmarkService) bookmarkService.getValue();
    }
}

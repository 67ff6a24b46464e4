/*
 * Zero-argument function that builds the bookmark service for BookmarkRepository's lazy field,
 * which invokes it once, when the service is first needed; it passes createService the same flags
 * as the appraisal, file and forbidden-word services.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.BookmarkService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BookmarkServiceProvider extends Lambda<BookmarkService> implements Function0<BookmarkService> {
    public static final BookmarkServiceProvider instance = new BookmarkServiceProvider();

    BookmarkServiceProvider() {
        super(0);
    }

    @Override
    public final BookmarkService invoke() {
        return ApiFactory.INSTANCE.createService(BookmarkService.class, false, false);
    }
}

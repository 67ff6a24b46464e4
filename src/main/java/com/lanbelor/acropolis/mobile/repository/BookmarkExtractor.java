/*
 * Unwraps the Bookmark result of a set-bookmark reply for BookmarkRepository.setBookmark.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Bookmark;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Function;

import retrofit2.Response;

final class BookmarkExtractor<T, R> implements Function<Response<DefaultResponse<Bookmark>>, Bookmark> {
    public static final BookmarkExtractor instance = new BookmarkExtractor();

    @Override
    public final Bookmark apply(Response<DefaultResponse<Bookmark>> it) {
        DefaultResponse<Bookmark> body = it.body();
        // Unlike the other extractors, a missing body returns null here rather than throwing at a
        // not-null check.
        return body != null ? body.getResult() : null;
    }
}

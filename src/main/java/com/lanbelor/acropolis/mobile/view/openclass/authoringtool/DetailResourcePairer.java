/*
 * Combines a fetched video detail with the resource the server created for it: the detail is fixed
 * at construction, and each incoming resource is emitted as a Pair of both.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;

final class DetailResourcePairer<T, R> implements io.reactivex.functions.Function<OpenClassResource, kotlin.Pair<? extends VideoDetail, ? extends OpenClassResource>> {
    final VideoDetail detail;

    DetailResourcePairer(VideoDetail videoDetail) {
        this.detail = videoDetail;
    }

    @Override
    public final kotlin.Pair<VideoDetail, OpenClassResource> apply(OpenClassResource openClassResource) {
        return new kotlin.Pair<>(this.detail, openClassResource);
    }
}

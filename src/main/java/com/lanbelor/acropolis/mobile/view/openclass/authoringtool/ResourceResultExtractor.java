/*
 * Unwraps the resource from an add-video-resource response: the parsed body's result is returned
 * as is, or null when there is no body. Unlike the local-file mapper, it attaches no local Uri to
 * the result.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;

final class ResourceResultExtractor<T, R> implements io.reactivex.functions.Function<retrofit2.Response<DefaultResponse<OpenClassResource>>, OpenClassResource> {
    public static final ResourceResultExtractor INSTANCE = new ResourceResultExtractor();

    ResourceResultExtractor() {
    }

    @Override
    public final OpenClassResource apply(retrofit2.Response<DefaultResponse<OpenClassResource>> response) {
        DefaultResponse<OpenClassResource> body = response.body();
        if (body != null) {
            return body.getResult();
        }
        return null;
    }
}

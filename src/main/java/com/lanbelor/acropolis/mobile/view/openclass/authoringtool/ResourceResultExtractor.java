package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;

/**
 * Returns the body's result, or null when the response has no body.
 */
final class ResourceResultExtractor<T, R> implements d.a.v.i_2<l.m<DefaultResponse<OpenClassResource>>, OpenClassResource> {
    public static final ResourceResultExtractor INSTANCE = new ResourceResultExtractor();

    ResourceResultExtractor() {
    }

    @Override
    public final OpenClassResource a(l.m<DefaultResponse<OpenClassResource>> response) {
        DefaultResponse<OpenClassResource> body = response.a();
        if (body != null) {
            return body.getResult();
        }
        return null;
    }
}

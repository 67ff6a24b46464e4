package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;

import d.a.v.i_2;
import g.z.d.k_2;
import l.m;

/**
 * Returns the body's result, or null when the response has no body; no other response state is
 * checked.
 */
final class OpenClassListMapper<T, R> implements i_2<m<DefaultResponse<ListResult<OpenClass>>>, ListResult<OpenClass>> {
    public static final OpenClassListMapper INSTANCE = new OpenClassListMapper();

    OpenClassListMapper() {
    }

    @Override
    public final ListResult<OpenClass> a(m<DefaultResponse<ListResult<OpenClass>>> response) {
        k_2.e(response, "it");
        DefaultResponse<ListResult<OpenClass>> body = response.a();
        return body != null ? body.getResult() : null;
    }
}

package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;

import d.a.v.i_2;
import g.z.d.k_2;
import l.m;

/**
 * Same body as OpenClassListMapper; a response with no body yields null.
 */
final class OpenClassPageMapper<T, R> implements i_2<m<DefaultResponse<ListResult<OpenClass>>>, ListResult<OpenClass>> {
    public static final OpenClassPageMapper INSTANCE = new OpenClassPageMapper();

    OpenClassPageMapper() {
    }

    @Override
    public final ListResult<OpenClass> a(m<DefaultResponse<ListResult<OpenClass>>> response) {
        k_2.e(response, "it");
        DefaultResponse<ListResult<OpenClass>> body = response.a();
        return body != null ? body.getResult() : null;
    }
}

/*
 * Fetches one page of in-house content from MainListService by fixing the type name to MyCompany
 * and passing the requested page number. The caller receives the raw Response that wraps the paged
 * list. The service is built once as a static field, and the class is a singleton with a private
 * constructor.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.MainListService;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import retrofit2.Response;

import java.util.Map;

public final class MyCompanyContentRepository {
    private static final MainListService service
        = ApiFactory.INSTANCE.createService(MainListService.class, false, false);

    public static final MyCompanyContentRepository INSTANCE = new MyCompanyContentRepository();
    private MyCompanyContentRepository() {}

    /**
     * 사내컨텐츠를 조회한다.
     */
    public final Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMyCompanyContents(int pageNo) {
        // Only pageNo varies between calls. It is passed unchecked, and typeName always narrows
        // the shared main-list endpoint to one type.
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("typeName", AcroContent.TypeName.MyCompany), TuplesKt.to("pageNo", pageNo));
        return service.getMainAllList(params);
    }
}

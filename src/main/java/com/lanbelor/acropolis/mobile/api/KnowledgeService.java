/*
 * Declares the Retrofit endpoints for knowledge posts. They load a post and its comments, add, set
 * and remove comments, call setKnowledgeStudent, and fetch the main list. Comment add and set go
 * out as multipart part lists and return a Comment. The other calls post a map body, and every
 * call emits the full HTTP Response around a DefaultResponse.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeDetail;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;
import java.util.Map;

public interface KnowledgeService {

    @POST("/mb/v1/knowledge/removeKnowledgeComment")
    Observable<Response<DefaultResponse<Unit>>> removeKnowledgeComment(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/setKnowledgeStudent")
    Observable<Response<DefaultResponse<Unit>>> setKnowledgeStudent(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/getKnowledgeDetail")
    Observable<Response<DefaultResponse<KnowledgeDetail>>> getKnowledgeDetail(@Body Map<String, Object> parameters);

    /**
     * The caller supplies fully named parts, and add differs from set only in the path it posts
     * to.
     */
    @Multipart
    @POST("/mb/v1/knowledge/setKnowledgeComment")
    Observable<Response<DefaultResponse<Comment>>> setKnowledgeComment(@Part List<MultipartBody.Part> partList);

    @Multipart
    @POST("/mb/v1/knowledge/addKnowledgeComment")
    Observable<Response<DefaultResponse<Comment>>> addKnowledgeComment(@Part List<MultipartBody.Part> partList);

    /**
     * The method name says reply list, but the request goes to the comment pick list path, and
     * each element decodes as Comment.
     */
    @POST("/mb/v1/knowledge/getKnowledgeCommentPickList")
    Observable<Response<DefaultResponse<ListResult<Comment>>>> getKnowledgeReplyList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/getKnowledgeCommentList")
    Observable<Response<DefaultResponse<ListResult<Comment>>>> getKnowledgeCommentList(@Body Map<String, Object> parameters);

    /**
     * This uses the same path as getMainAllList in MainService and MainListService, but each
     * element decodes as Knowledge instead of AcroContent, so which fields get filled depends on
     * the interface used.
     */
    @POST("/mb/v1/main/getMainAllList")
    Observable<Response<DefaultResponse<ListResult<Knowledge>>>> getKnowledgeMainList(@Body Map<String, Object> parameters);
}

package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeDetail;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import d.a.j_2;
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
    j_2<Response<DefaultResponse<Unit>>> removeKnowledgeComment(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/setKnowledgeStudent")
    j_2<Response<DefaultResponse<Unit>>> setKnowledgeStudent(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/getKnowledgeDetail")
    j_2<Response<DefaultResponse<KnowledgeDetail>>> getKnowledgeDetail(@Body Map<String, Object> parameters);

    /**
     * Both comment writes are multipart, with each part named by itself, and both return a Comment
     * in the data.
     */
    @Multipart
    @POST("/mb/v1/knowledge/setKnowledgeComment")
    j_2<Response<DefaultResponse<Comment>>> setKnowledgeComment(@Part List<MultipartBody.Part> partList);

    @Multipart
    @POST("/mb/v1/knowledge/addKnowledgeComment")
    j_2<Response<DefaultResponse<Comment>>> addKnowledgeComment(@Part List<MultipartBody.Part> partList);

    /**
     * The pick list and the full list share the Comment item type and differ only by route.
     */
    @POST("/mb/v1/knowledge/getKnowledgeCommentPickList")
    j_2<Response<DefaultResponse<ListResult<Comment>>>> getKnowledgeCommentPickList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/knowledge/getKnowledgeCommentList")
    j_2<Response<DefaultResponse<ListResult<Comment>>>> getKnowledgeCommentList(@Body Map<String, Object> parameters);

    /**
     * Posts to the main route, not a knowledge one, and parses items as Knowledge; the same route
     * elsewhere parses AcroContent, so the reply must fit both.
     */
    @POST("/mb/v1/main/getMainAllList")
    j_2<Response<DefaultResponse<ListResult<Knowledge>>>> getKnowledgeMainList(@Body Map<String, Object> parameters);
}

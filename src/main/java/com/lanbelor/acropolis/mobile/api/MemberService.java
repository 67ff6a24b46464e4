/*
 * Declares the Retrofit endpoints for member data. These cover profile info and editing, profile
 * images, achievements, member and favorit lists, notification settings, new counts, claims, the
 * member's own content and comment lists, and talk login checks. Most calls post a map body.
 * Notification settings, profile edits and claims send typed objects, and profile image upload
 * sends multipart parts. Every call emits the full HTTP Response around a DefaultResponse, so
 * callers check both the status and the envelope.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Claim;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.model.data.NewCount;
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting;
import com.lanbelor.acropolis.mobile.model.data.ProfileEdit;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.model.data.TalkFirstLoginCheck;
import com.lanbelor.acropolis.mobile.model.data.TalkPwdCheck;
import com.lanbelor.acropolis.mobile.model.data.UserAchievement;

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

public interface MemberService {

    @POST("/mb/v1/member/getMemberInfo")
    Observable<Response<DefaultResponse<MemberInfo>>> getMemberInfo(@Body Map<String, Object> parameters);

    /**
     * This posts to the same path as getMemberInfo and decodes the same MemberInfo type. It
     * differs only by the NoRetry marker, so callers pick the variant by how a failure should be
     * handled.
     */
    @com.lanbelor.acropolis.mobile.network.NoRetry
    @POST("/mb/v1/member/getMemberInfo")
    Observable<Response<DefaultResponse<MemberInfo>>> getMemberInfoPublic(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getMemberAchievementList")
    Observable<Response<DefaultResponse<ListResult<UserAchievement>>>> getMemberAchievementList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/setMemberAchievement")
    Observable<Response<DefaultResponse<Unit>>> setMemberAchievement(@Body Map<String, Object> parameters);

    /**
     * getRespectMemberList posts to this same path but decodes each element as RespectUser instead
     * of Member. The same server response therefore fills different client types depending on
     * which method is called.
     */
    @POST("/mb/v1/member/getMemberList")
    Observable<Response<DefaultResponse<ListResult<Member>>>> getMemberList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/setPassword")
    Observable<Response<DefaultResponse<Unit>>> setPassword(@Body Map<String, Object> parameters);

    /**
     * The body is a NotificationSetting object serialized by the converter, not a map.
     */
    @POST("/mb/v1/member/setNotification")
    Observable<Response<DefaultResponse<Unit>>> setNotification(@Body NotificationSetting notificationSetting);

    @POST("/mb/v1/member/getNewCount")
    Observable<Response<DefaultResponse<NewCount>>> getNewCount(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getMemberList")
    Observable<Response<DefaultResponse<ListResult<RespectUser>>>> getRespectMemberList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getTalkMemberList")
    Observable<Response<DefaultResponse<ListResult<Member>>>> getTalkMemberList(@Body Map<String, Object> parameters);

    /**
     * ProfileEdit is sent as the whole body, so each of its serialized fields reaches the server
     * as one request property.
     */
    @POST("/mb/v1/member/setProfile")
    Observable<Response<DefaultResponse<Unit>>> setProfile(@Body ProfileEdit profile);

    /**
     * Upload goes through named multipart parts built by the caller, while removeProfileImage
     * below takes a plain map.
     */
    @Multipart
    @POST("/mb/v1/member/addProfileImage")
    Observable<Response<DefaultResponse<Unit>>> addProfileImage(@Part List<MultipartBody.Part> partList);

    @POST("/mb/v1/member/removeProfileImage")
    Observable<Response<DefaultResponse<Unit>>> removeProfileImage(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getMyContentsList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMyContentsList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getCreditContentsList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getCreditContentsList(@Body Map<String, Object> parameters);

    /**
     * Elements decode as MyPage.Comment, while getCommentList below uses the shared Comment type,
     * so the two lists are not interchangeable.
     */
    @POST("/mb/v1/member/getMyContentsCommentList")
    Observable<Response<DefaultResponse<ListResult<MyPage.Comment>>>> getMyContentsCommentList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getCommentList")
    Observable<Response<DefaultResponse<ListResult<Comment>>>> getCommentList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getMyContentsHistoryList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMyContentsHistoryList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getBookmarkList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getBookmarkList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getMyContentsTalkList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMyContentsTalkList(@Body Map<String, Object> parameters);

    /**
     * The body is a Claim.Request object rather than a map.
     */
    @POST("/mb/v1/member/setClaim")
    Observable<Response<DefaultResponse<Unit>>> setClaim(@Body Claim.Request claim);

    /**
     * This is the only call here whose map is typed String to String, so every parameter value
     * must already be a string. The answer decodes as RespectUser.RespectYn.
     */
    @POST("/mb/v1/member/getFavoritYn")
    Observable<Response<DefaultResponse<RespectUser.RespectYn>>> getFavoritYn(@Body Map<String, String> parameters);

    @POST("/mb/v1/member/getFavoritList")
    Observable<Response<DefaultResponse<ListResult<RespectUser>>>> getFavoritList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/member/getFavoritFollowerList")
    Observable<Response<DefaultResponse<ListResult<RespectUser>>>> getFavoritFollowerList(@Body Map<String, Object> parameters);

    /**
     * These three talk calls post under the talk path even though they are declared in this
     * interface.
     */
    @POST("/mb/v1/talk/talkFirstLoginCheck")
    Observable<Response<DefaultResponse<TalkFirstLoginCheck>>> talkFirstLoginCheck(@Body Map<String, Object> parameters);

    @POST("/mb/v1/talk/talkPwdCheck")
    Observable<Response<DefaultResponse<TalkPwdCheck>>> talkPwdCheck(@Body Map<String, Object> parameters);

    @POST("/mb/v1/talk/talkLogOut")
    Observable<Response<DefaultResponse<Unit>>> talkLogOut(@Body Map<String, Object> parameters);
}

/*
 * Singleton gateway to the knowledge API. Each method builds a parameter map or a multipart body,
 * calls KnowledgeService and shapes the resulting stream. Comment and reply lists pass through
 * helpers that unwrap the body and flag the user's own entries. Write calls also emit events on
 * static PublishSubjects for added replies, updated comments, removed comment ids and saved study
 * states, so other screens can react without refetching. A listener gets only the events emitted
 * after it subscribes. An event fires only when the request stream is subscribed and emits.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.ContentResolver;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.CommentSort;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.DeviceType;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeDetail;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.KnowledgeService;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import okhttp3.MultipartBody;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Map;

/**
 * 지식 관련
 */
public final class KnowledgeRepository {
    /**
     * Created once at class load and shared by all methods.
     */
    private static final KnowledgeService service
        = ApiFactory.INSTANCE.createService(KnowledgeService.class, false, false);

    /**
     * 댓글 삭제 알림
     */
    private static final PublishSubject<String> removedCommentIdSubject = PublishSubject.create();
    /**
     * 댓글 생성 알림
     */
    private static final PublishSubject<Comment> commentAddedSubject = PublishSubject.create();
    /**
     * 댓글 변경 알림
     */
    private static final PublishSubject<Comment> commentUpdatedSubject = PublishSubject.create();
    /**
     * 재생상태 알림
     */
    private static final PublishSubject<KnowledgeViewState> studyStateSubject = PublishSubject.create();

    /**
     * The only instance, since the constructor is private. The subjects are static, so every
     * caller shares the same event streams.
     */
    public static final KnowledgeRepository INSTANCE = new KnowledgeRepository();

    private KnowledgeRepository() {}

    /**
     * The argument is not used, and the method returns the shared study-state subject.
     * StudyStateAction publishes through it, while getStudyStates hands out the same subject only
     * as an Observable.
     */
    public static final PublishSubject getStudyStateSubject(KnowledgeRepository repository) {
        return studyStateSubject;
    }

    /**
     * 지식 목록을 가져온다.
     */
    public final Observable<Response<DefaultResponse<ListResult<Knowledge>>>> getKnowledgeList(AcroContent.TypeName typeName, int pageNo) {
        // pageNo is passed as given, with no bounds check here.
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("typeName", typeName), TuplesKt.to("pageNo", pageNo));
        return service.getKnowledgeMainList(params);
    }

    /**
     * 지식 상세정보를 가져온다.
     */
    public final Observable<Response<DefaultResponse<KnowledgeDetail>>> getKnowledgeDetail(String contentId, SplunkParams query) {
        // A mutable map is used so the optional query pairs can be merged in after contentId. With
        // a null query, only contentId is sent. A pair keyed contentId would overwrite the value
        // set here.
        Map<String, Object> params = MapsKt.mutableMapOf(TuplesKt.to("contentId", contentId));
        if (query != null) {
            MapsKt.putAll(params, query.toQueryPairs());
        }
        return service.getKnowledgeDetail(params);
    }

    /**
     * 댓글 목록을 로드한다.
     */
    public final Observable<ListResult<Comment>> getComments(String contentId, int pageNo, CommentSort sort) {
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("contentId", contentId),
            TuplesKt.to("pageNo", pageNo), TuplesKt.to("sortValue", sort));
        // The order matters. map first unwraps the body to the ListResult, then doOnNext marks own
        // comments on that same object, so subscribers receive items with self already set.
        return service.getKnowledgeCommentList(params)
            .map(CommentListMapper.INSTANCE)
            .doOnNext(CommentListSelfMarker.INSTANCE);
    }

    /**
     * 답글목록을 로드한다.
     */
    public final Observable<ListResult<Comment>> getReplies(String contentId, String commentId) {
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("contentId", contentId), TuplesKt.to("commentId", commentId));
        // Same pipeline as getComments but with the reply helpers and no page or sort parameters,
        // so one request loads the whole thread under commentId.
        return service.getKnowledgeReplyList(params)
            .map(ReplyListMapper.INSTANCE)
            .doOnNext(ReplyListSelfMarker.INSTANCE);
    }

    /**
     * 첨부이미지를 선택적으로 추가해서 새 댓글을 추가한다.
     */
    public final Completable addComment(String contentId, String comment, Uri selectedFileUri) {
        // The application's content resolver lets MultipartFactory read the picked image from its
        // Uri.
        ContentResolver contentResolver = AcropolisApplication.Companion.getInstance().getContentResolver();
        ArrayList<MultipartBody.Part> multiParts = new ArrayList<>();

        // The image part is added only when a Uri was picked. A text-only comment sends just the
        // three text parts.
        if (selectedFileUri != null) {
            MultipartBody.Part uploadImagePart = MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", selectedFileUri);
            multiParts.add(uploadImagePart);
        }

        multiParts.add(MultipartFactory.INSTANCE.createTextPart("contentId", contentId));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("deviceType", DeviceType.Android.toString()));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("comment", comment));

        // ignoreElements drops the response, so callers learn only success or error. No event is
        // published on commentAddedSubject here, unlike in addReply.
        return service.addKnowledgeComment(multiParts)
                .ignoreElements();
    }

    /**
     * 첨부이미지를 선택적으로 추가해서 새 답글을 추가한다.
     */
    public final Observable<Response<DefaultResponse<Comment>>> addReply(String contentId, String comment, String commentId, Uri selectedImageUri) {
        ContentResolver contentResolver = AcropolisApplication.Companion.getInstance().getContentResolver();
        ArrayList<MultipartBody.Part> multiParts = new ArrayList<>();

        if (selectedImageUri != null) {
            MultipartBody.Part uploadImagePart = MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", selectedImageUri);
            multiParts.add(uploadImagePart);
        }

        multiParts.add(MultipartFactory.INSTANCE.createTextPart("contentId", contentId));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("deviceType", DeviceType.Android.toString()));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("comment", comment));
        // refId links the new entry to its parent comment. It is the only part that sets this call
        // apart from addComment on the shared endpoint.
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("refId", commentId));

        // doOnNext hands each response to AddCommentConsumer, which flags ownership and publishes
        // the reply. The response itself still reaches the caller.
        return service.addKnowledgeComment(multiParts)
                .doOnNext(AddCommentConsumer.INSTANCE);
    }

    /**
     * 첨부이미지를 선택적으로 추가해서 댓글/답글을 수정한다.
     */
    public final Observable<Response<DefaultResponse<Comment>>> updateComment(String commentId, String comment, boolean imageDeleted, Uri selectedImageUri) {
        ContentResolver contentResolver = AcropolisApplication.Companion.getInstance().getContentResolver();
        ArrayList<MultipartBody.Part> multiParts = new ArrayList<>();

        if (selectedImageUri != null) {
            MultipartBody.Part uploadImagePart = MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", selectedImageUri);
            multiParts.add(uploadImagePart);
        }

        multiParts.add(MultipartFactory.INSTANCE.createTextPart("commentId", commentId));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("deviceType", DeviceType.Android.toString()));
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("comment", comment));
        // The flag is sent as the text Y or N. It is sent whether or not a new image part was
        // added above.
        multiParts.add(MultipartFactory.INSTANCE.createTextPart("imageDelYn", imageDeleted ? "Y" : "N"));

        // UpdateCommentConsumer republishes the comment returned by the server on
        // commentUpdatedSubject.
        return service.setKnowledgeComment(multiParts)
            .doOnNext(UpdateCommentConsumer.INSTANCE);
    }

    /**
     * 댓글/답글을 삭제한다.
     */
    public final Completable removeComment(String commentId) {
        // deviceType goes in as the enum value here, not as its toString text as in the multipart
        // methods.
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("commentId", commentId), TuplesKt.to("deviceType", DeviceType.Android));
        // A new consumer captures commentId on each call. It does not read the response, so any
        // emitted response publishes that id on removedCommentIdSubject before ignoreElements
        // hides it.
        return service.removeKnowledgeComment(params)
            .doOnNext(new RemovedCommentIdConsumer<>(commentId))
            .ignoreElements();
    }

    /**
     * 지식 상태 정보를 저장한다.
     */
    public final Completable saveStudyState(String contentId, Knowledge.ContentType contentType, float playTime, Float totalTime, boolean firstStudied, boolean maxPlayTimeYn) {
        // A mutable map is used so lastEduTime can be added only when totalTime is non-null.
        Map<String, Object> params = MapsKt.mutableMapOf(TuplesKt.to("contentId", contentId),
            TuplesKt.to("fileType", contentType),
            TuplesKt.to("eduTime", playTime),
            TuplesKt.to("eduDevice", DeviceType.Android),
            TuplesKt.to("firstEndYn", firstStudied));
        if (totalTime != null) {
            params.put("lastEduTime", totalTime);
        }

        // The request runs on the io scheduler. Only after it completes does StudyStateAction
        // publish a view state. On an error nothing is published.
        return service.setKnowledgeStudent(params)
            .subscribeOn(Schedulers.io())
            .ignoreElements()
            .doOnComplete(new StudyStateAction(contentId, playTime, firstStudied, maxPlayTimeYn));
    }

    public final PublishSubject<String> getRemovedCommentIdSubject() {
        return removedCommentIdSubject;
    }

    public final PublishSubject<Comment> getCommentAddedSubject() {
        return commentAddedSubject;
    }

    public final PublishSubject<Comment> getCommentUpdatedSubject() {
        return commentUpdatedSubject;
    }

    /**
     * Returned as an Observable, so callers can only listen here. The other getters return the
     * subjects themselves, which callers can also push into.
     */
    public final Observable<KnowledgeViewState> getStudyStates() {
        return studyStateSubject;
    }
}

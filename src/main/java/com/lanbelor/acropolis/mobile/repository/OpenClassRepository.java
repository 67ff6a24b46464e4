/*
 * Builds request parameters for the open-class API, either as multipart parts or as
 * insertion-ordered maps, and returns the service's reactive calls. Several calls attach doOnNext
 * consumers that push results onto static PublishSubjects, so other subscribers learn about added
 * replies, edited or removed comments and changed open classes. Those side effects run only when
 * the returned stream is subscribed and a response arrives. The subjects are shared across the
 * whole app through the single INSTANCE, and a PublishSubject gives late subscribers no earlier
 * items.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.CommentSort;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.DeviceType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.OpenClassApi;
import com.lanbelor.acropolis.mobile.util.MimeUtils;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import okhttp3.MultipartBody;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OpenClassRepository {
    /**
     * Sole instance; the constructor is private and all state lives in static fields.
     */
    public static final OpenClassRepository INSTANCE = new OpenClassRepository();

    /**
     * Built once at class initialization; every request method here goes through this one service.
     */
    private static final OpenClassApi service =
            ApiFactory.INSTANCE.createService(OpenClassApi.class);

    /**
     * Fed only by AddReplyConsumer in this code; addComment publishes nothing to it.
     */
    private static final PublishSubject<Comment> commentAddedSubject = PublishSubject.create();

    /**
     * Fed by CommentUpdatedNotifier after each updateComment response with a result.
     */
    private static final PublishSubject<Comment> commentUpdatedSubject = PublishSubject.create();

    // Emits the id of each removed comment
    private static final PublishSubject<String> removedCommentIdSubject = PublishSubject.create();

    // Emits after an open class is created, updated or removed
    private static final Lazy<PublishSubject<Unit>> changedSubject =
            LazyKt.lazy(ChangedSubjectFactory.INSTANCE);

    private OpenClassRepository() {}

    /**
     * Package-private so the notifier classes can emit on it; the first call creates the subject.
     */
    PublishSubject<Unit> getChangedSubject() {
        return changedSubject.getValue();
    }

    /**
     * Posts a top-level comment as multipart: an optional image part under imageFiles, then
     * contentId, deviceType and comment text parts.
     */
    public Completable addComment(String contentId, String comment, Uri uri) {
        Application application = AcropolisApplication.Companion.getInstance();
        ContentResolver contentResolver = application.getContentResolver();
        ArrayList<MultipartBody.Part> multipartList = new ArrayList<>();
        if (uri != null) {
            multipartList.add(MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", uri));
        }
        MultipartFactory factory = MultipartFactory.INSTANCE;
        multipartList.add(factory.createTextPart("contentId", contentId));
        multipartList.add(factory.createTextPart("deviceType", DeviceType.Android.toString()));
        multipartList.add(factory.createTextPart("comment", comment));
        // ignoreElements drops the response, so callers only see completion or failure, and no
        // subject is notified.
        return service.addOpenClassComment(multipartList)
                .ignoreElements();
    }

    public Observable<Response<DefaultResponse<OpenClassResource>>> addOpenClassVideoResource(
            String contentId,
            Uri fileUri,
            String fileKey,
            int videoTime,
            OpenClass.FileType fileType) {
        // The display name from the content resolver is sent both as fileName and fileSaveName.
        String fileName = MimeUtils.INSTANCE.getUriInfo(fileUri).getDisplayName();
        String fileSaveName = fileName;
        // Text after the last dot, or the whole name when there is none
        String fileExt = "." + StringsKt.substringAfterLast(fileName, ".", fileName);
        // LinkedHashMap keeps the keys in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fileType", fileType);
        params.put("fileName", fileName);
        params.put("fileSaveName", fileSaveName);
        params.put("fileExt", fileExt);
        // The content id travels under the key brdId in this request.
        params.put("brdId", contentId);
        params.put("fileKey", fileKey);
        params.put("videoTime", videoTime);
        return service.addExternalResource(params);
    }

    /**
     * Same parts as addComment plus refId naming the parent comment; the full response is returned
     * after AddReplyConsumer has validated and published the reply.
     */
    public Observable<Response<DefaultResponse<Comment>>> addReply(String contentId, String comment,
            String commentId, Uri uri) {
        Application application = AcropolisApplication.Companion.getInstance();
        ContentResolver contentResolver = application.getContentResolver();
        ArrayList<MultipartBody.Part> multipartList = new ArrayList<>();
        if (uri != null) {
            multipartList.add(MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", uri));
        }
        MultipartFactory factory = MultipartFactory.INSTANCE;
        multipartList.add(factory.createTextPart("contentId", contentId));
        multipartList.add(factory.createTextPart("deviceType", DeviceType.Android.toString()));
        multipartList.add(factory.createTextPart("comment", comment));
        multipartList.add(factory.createTextPart("refId", commentId));
        // doOnNext runs before the caller sees the item, so an AppError from an empty refId
        // reaches the caller as an error instead of the response.
        return service.addOpenClassComment(multipartList)
                .doOnNext(AddReplyConsumer.INSTANCE);
    }

    /**
     * Unlike the comment methods, the file part is added without a null check, under the key file,
     * followed by the fileType text; contentId is not put into the request.
     */
    public Observable<Response<DefaultResponse<OpenClassResource>>> addOpenClassResource(
            String contentId,
            Uri fileUri,
            OpenClass.FileType fileType) {
        Application application = AcropolisApplication.Companion.getInstance();
        ContentResolver contentResolver = application.getContentResolver();
        ArrayList<MultipartBody.Part> multipartList = new ArrayList<>();
        MultipartFactory factory = MultipartFactory.INSTANCE;
        multipartList.add(factory.createFilePart(contentResolver, "file", fileUri));
        multipartList.add(factory.createTextPart("fileType", fileType.toString()));
        return service.addResource(multipartList);
    }

    public PublishSubject<Comment> getCommentAddedSubject() {
        return commentAddedSubject;
    }

    public PublishSubject<Comment> getCommentUpdatedSubject() {
        return commentUpdatedSubject;
    }

    public PublishSubject<String> getCommentRemovedSubject() {
        return removedCommentIdSubject;
    }

    /**
     * contentId goes in first, then the Splunk pairs when given; a pair reusing a key would
     * overwrite the value while keeping its first position.
     */
    public Observable<Response<DefaultResponse<OpenClassDetail>>> getOpenClassDetail(String contentId,
            SplunkParams splunkParams) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("contentId", contentId);
        if (splunkParams != null) {
            MapsKt.putAll(params, splunkParams.toQueryPairs());
        }
        return service.getOpenClass(params);
    }

    /**
     * Fetches one page of comments, unwraps it and marks the login user's own comments before
     * emitting.
     */
    public Observable<ListResult<Comment>> getComments(String contentId, int pageNo, CommentSort sort) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("contentId", contentId);
        params.put("pageNo", pageNo);
        params.put("sortValue", sort);
        // map must come before doOnNext because CommentSelfMarker works on the unwrapped
        // ListResult.
        return service.getOpenClassCommentList(params)
                .map(CommentListMapper.INSTANCE)
                .doOnNext(CommentSelfMarker.INSTANCE);
    }

    /**
     * Same request as getOpenClassPage except for the extra listOrder value.
     */
    public Observable<Response<DefaultResponse<ListResult<OpenClass>>>> getOpenClassList(int pageNo) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("typeName", AcroContent.TypeName.OpenSpace);
        params.put("pageNo", pageNo);
        params.put("listOrder", "p");
        return service.getMainAllList(params);
    }

    /**
     * Public view of the lazily created changed subject.
     */
    public PublishSubject<Unit> getOpenClassChanged() {
        return getChangedSubject();
    }

    public Observable<Response<DefaultResponse<ListResult<OpenClass>>>> getOpenClassPage(int pageNo) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("typeName", AcroContent.TypeName.OpenSpace);
        params.put("pageNo", pageNo);
        return service.getMainAllList(params);
    }

    /**
     * Same unwrap-then-mark chain as getComments, for the replies under one comment.
     */
    public Observable<ListResult<Comment>> getReplies(String contentId, String commentId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("contentId", contentId);
        params.put("commentId", commentId);
        return service.getOpenClassReplyList(params)
                .map(ReplyListMapper.INSTANCE)
                .doOnNext(ReplySelfMarker.INSTANCE);
    }

    /**
     * The notifier runs on each response before ignoreElements reduces the stream to completion,
     * so subscribers to the changed subject hear of it before the caller completes.
     */
    public Completable removeOpenClass(String contentId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("contentId", contentId);
        params.put("deviceType", DeviceType.Android);
        return service.removeOpenClass(params)
                .doOnNext(OpenClassRemovedNotifier.INSTANCE)
                .ignoreElements();
    }

    /**
     * A fresh notifier per call carries the comment id, since the response body holds nothing to
     * identify it.
     */
    public Completable removeComment(String commentId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("commentId", commentId);
        params.put("deviceType", DeviceType.Android);
        return service.removeOpenClassComment(params)
                .doOnNext(new CommentRemovedNotifier(commentId))
                .ignoreElements();
    }

    /**
     * Mutates the caller's object: its OpenClass is set to the Android device type before sending.
     */
    public Completable createOpenClass(OpenClassDetail openClassDetail) {
        openClassDetail.getOpenClass().setDeviceType(DeviceType.Android);
        return service.setNewOpenClass(openClassDetail)
                .doOnNext(OpenClassSetNotifier.INSTANCE)
                .ignoreElements();
    }

    /**
     * Same as createOpenClass but through setOpenClass, with the change signalled by
     * OpenClassUpdatedNotifier.
     */
    public Completable updateOpenClass(OpenClassDetail openClassDetail) {
        openClassDetail.getOpenClass().setDeviceType(DeviceType.Android);
        return service.setOpenClass(openClassDetail)
                .doOnNext(OpenClassUpdatedNotifier.INSTANCE)
                .ignoreElements();
    }

    /**
     * Sends the edit as multipart with an optional new image; imageDelYn carries the flag as "Y"
     * or "N", and the full response returns after CommentUpdatedNotifier has run.
     */
    public Observable<Response<DefaultResponse<Comment>>> updateComment(String commentId, String comment,
            boolean isDeletingImage, Uri uri) {
        Application application = AcropolisApplication.Companion.getInstance();
        ContentResolver contentResolver = application.getContentResolver();
        ArrayList<MultipartBody.Part> multipartList = new ArrayList<>();
        if (uri != null) {
            multipartList.add(MultipartFactory.INSTANCE.createFilePart(contentResolver, "imageFiles", uri));
        }
        MultipartFactory factory = MultipartFactory.INSTANCE;
        multipartList.add(factory.createTextPart("commentId", commentId));
        multipartList.add(factory.createTextPart("deviceType", DeviceType.Android.toString()));
        multipartList.add(factory.createTextPart("comment", comment));
        multipartList.add(factory.createTextPart("imageDelYn", isDeletingImage ? "Y" : "N"));
        return service.setOpenClassComment(multipartList).doOnNext(CommentUpdatedNotifier.INSTANCE);
    }
}

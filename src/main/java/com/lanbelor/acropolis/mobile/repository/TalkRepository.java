/*
 * Central access point for talk data. It builds request bodies, calls the talk and main services,
 * and unwraps the responses into RxJava streams. Services are created lazily through the provider
 * singletons: adding and updating a talk go through the authenticated talk service, and the other
 * talk calls use the plain one. Static PublishSubjects carry events, fed by the package's small
 * callback classes through the static accessors, so subscribers see only events emitted after they
 * subscribe. Write calls return Completables that discard the response and report only completion
 * or an error.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DeviceType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.model.data.TalkDetail;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.api.MainService;
import com.lanbelor.acropolis.mobile.api.TalkApi;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MultipartBody;

import java.util.ArrayList;
import java.util.Map;

public final class TalkRepository {
    /**
     * Single shared instance. The static accessors take it as an argument, but apart from the
     * content resolver they read only static state.
     */
    public static final TalkRepository instance = new TalkRepository();

    /**
     * Each Lazy runs its provider once, on the first getValue, and keeps the result, so a service
     * is built only when a request first needs it.
     */
    private static final Lazy talkServicePlain = LazyKt.lazy(TalkServiceProvider.instance);
    private static final Lazy talkServiceAuthed = LazyKt.lazy(AuthedTalkServiceProvider.instance);
    private static final Lazy homeServiceHolder = LazyKt.lazy(HomeServiceProvider.instance);
    /**
     * Emits when a talk is added or updated successfully and is exposed through
     * observeTalkChanged.
     */
    private static final PublishSubject<Unit> talkChangedSubject = PublishSubject.create();
    /**
     * Emits when updateTalk fails.
     */
    private static final PublishSubject<Unit> talkErrorSubject = PublishSubject.create();
    /**
     * Carries (contentId, commentCount) pairs from getTalkDetail and notifyCommentCount;
     * observeCommentCount filters them by id.
     */
    private static final PublishSubject<Pair<String, Integer>> commentCountSubject = PublishSubject.create();
    private static final PublishSubject<String> messageSubject = PublishSubject.create();

    private TalkRepository() {}

    // Accessors used by the stream callbacks in this package.
    public static final ContentResolver getContentResolver(TalkRepository repository) {
        return repository.contentResolver();
    }

    public static final TalkApi getAuthedTalkService(TalkRepository repository) {
        return repository.authedTalkService();
    }

    public static final PublishSubject getCommentCountSubject(TalkRepository repository) {
        return commentCountSubject;
    }

    public static final PublishSubject getTalkChangedSubject(TalkRepository repository) {
        return talkChangedSubject;
    }

    public static final PublishSubject getTalkErrorSubject(TalkRepository repository) {
        return talkErrorSubject;
    }

    /**
     * Returns null when the application instance is not set; callers that attach files guard
     * against this with checkNotNull.
     */
    private final ContentResolver contentResolver() {
        Application application = AcropolisApplication.Companion.getInstance();
        return application != null ? application.getContentResolver() : null;
    }

    private final MainService homeService() {
        return (MainService) homeServiceHolder.getValue();
    }

    private final TalkApi authedTalkService() {
        return (TalkApi) talkServiceAuthed.getValue();
    }

    private final TalkApi talkService() {
        return (TalkApi) talkServicePlain.getValue();
    }

    /**
     * Nothing runs until subscription. The record is then turned into parts and sent through the
     * authenticated service, and a success broadcasts a talk change before completing; the
     * response body is discarded.
     */
    public final Completable addTalk(Talk.Application record){
        Completable completable = Observable.just(record)
            .map(TalkApplicationMapper.instance)
            .flatMap(AddTalkRequest.instance)
            .doOnNext(NotifyTalkChanged.instance)
            .ignoreElements();
        return completable;
    }

    /**
     * The part list is built when this method is called, not on subscription, and each optional
     * part is added only when its field is non-null.
     */
    public final Completable addTalkComment(Comment.Edit record) {
        ArrayList<MultipartBody.Part> list = new ArrayList<>();
        MultipartFactory multipartFactory = MultipartFactory.INSTANCE;
        list.add(multipartFactory.createTextPart("contentId", record.getContentId()));
        list.add(multipartFactory.createTextPart("comment", record.getComment()));
        // The thumbnail is held as a string and is parsed into a Uri before it becomes an
        // imageFiles part.
        String thumbnail = record.getThumbnail() ;
        if (thumbnail != null) {
            Uri uri = Uri.parse(thumbnail);
            if (uri != null) {
                ContentResolver resolver = contentResolver();
                Intrinsics.checkNotNull(resolver);
                MultipartBody.Part part = multipartFactory.createFilePart(resolver, "imageFiles", uri);
                list.add(part);
            }
        }

        Uri attachmentFileUri = record.getAttachmentFileUri();
        if (attachmentFileUri != null) {
            ContentResolver resolver = contentResolver();
            Intrinsics.checkNotNull(resolver);
            MultipartBody.Part part = multipartFactory.createFilePart(resolver, "files", attachmentFileUri);
            list.add(part);
        }
        list.add(multipartFactory.createTextPart("deviceType", DeviceType.Android.toString()));
        String boxId = record.getBoxId();
        if (boxId != null) {
            MultipartBody.Part part = multipartFactory.createTextPart("boxId", boxId);
            list.add(part);
        }
        // The key is sent as pUserid, with a lowercase i, unlike the getter name.
        String userId = record.getPUserId();
        if (userId != null) {
            MultipartBody.Part part = multipartFactory.createTextPart("pUserid", userId);
            list.add(part);
        }
        String comId = record.getPCommentId();
        if (comId != null) {
            MultipartBody.Part part = multipartFactory.createTextPart("pCommentId", comId);
            list.add(part);
        }
        // Goes through the plain talk service, unlike addTalk, and ignores the response, so only
        // completion or an error reaches the caller.
        Completable addTalkCommentCall = talkService().addTalkComment(list)
            .ignoreElements();
        return addTalkCommentCall;
    }

    /**
     * Edits a comment with at most one new file. A thumbnail wins over an attachment, so when both
     * are given only the image part is sent.
     */
    public final Completable setTalkComment(
        Comment.Edit record,
        Uri thumbnail,
        Uri attachmentFileUri
    ) {
        // Throws if the application instance is missing, even when no file is attached.
        Application application = AcropolisApplication.Companion.getInstance();
        Intrinsics.checkNotNull(application);
        ContentResolver contentResolver = application.getContentResolver();
        ArrayList<MultipartBody.Part> list = new ArrayList<>();
        if (thumbnail != null) {
            MultipartBody.Part part = MultipartFactory.INSTANCE.createFilePart(
                contentResolver, "imageFiles", thumbnail
            );
            list.add(part);
        } else if(attachmentFileUri != null){
            MultipartBody.Part part = MultipartFactory.INSTANCE.createFilePart(
                contentResolver, "files", attachmentFileUri
            );
            list.add(part);
        }

        list.add(
            MultipartFactory.INSTANCE.createTextPart(
                "commentId", record.getCommentId()
            )
        );
        list.add(
            MultipartFactory.INSTANCE.createTextPart(
                "deviceType", DeviceType.Android.toString()
            )
        );
        list.add(
            MultipartFactory.INSTANCE.createTextPart(
                "comment", record.getComment()
            )
        );
        // imageDelYn is Y when either the image or the attachment is marked deleted; for example,
        // deleting only the attachment still sends Y.
        list.add(
            MultipartFactory.INSTANCE.createTextPart(
                "imageDelYn", record.isImageDeleted() || record.isAttachmentDeleted() ? "Y" : "N"
            )
        );
    
        Completable completable = talkService().setTalkComment(list).ignoreElements();
        return completable;
    }

    public final Completable removeTalkComment(
        String contentId,
        String commentId
    ){
        // The device type goes into the map as the DeviceType.Android value itself, unlike the
        // multipart calls, which send its toString().
        Map map = MapsKt.mapOf(
            TuplesKt.to("contentId", contentId),
            TuplesKt.to("commentId", commentId),
            TuplesKt.to("deviceType", DeviceType.Android)
        );
        Completable completable =talkService()
            .removeTalkComment(map)
            .ignoreElements();
        return completable;
    }

    public final Completable changeTalkLock(
        String contentId,
        String talkLock
    ){
        // Sends the content id and the new lock value as a map through the plain talk service and
        // completes when the call succeeds.
        Map map = MapsKt.mapOf(
            TuplesKt.to("contentId", contentId),
            TuplesKt.to("talkLock", talkLock)
        );
        Completable completable = talkService()
            .modifyTalkLock(map)
            .ignoreElements();
        return completable;
    }

    public final Observable<ListResult<Talk.Comment>> getTalkComments(
        String contentId,
        int pageNo
    ) {
        // Requests one page of 15 comments, with pageNo passed as given. Each emitted page is
        // unwrapped, and its comments are tagged as COMMENT before subscribers see it.
        Map map = MapsKt.mapOf(
            TuplesKt.to("contentId", contentId),
            TuplesKt.to("pageNo", pageNo),
            TuplesKt.to("pageInqCnt", 15)
        );
        Observable listObservable = talkService().getTalkCommentList(map)
            .map(ExtractCommentsResult.instance)
            .doOnNext(MarkCommentContentType.instance);
        return listObservable;
    }

    public final Observable<Pair<String, Integer>> observeCommentCount(String contentId){
        // Shows only count events emitted after subscription that match contentId; with a null id,
        // every event passes.
        Observable<Pair<String, Integer>> countObservable = commentCountSubject
            .filter(new ContentIdMatcher(contentId));
        return countObservable;
    }

    public final Observable<ListResult<Talk.Comment>> getAllTalkComments(
        String contentId
    ) {
        // Fetches the whole list through getRankTalkCommentList in one request, with no paging
        // parameters and no content type tagging.
        Map map = MapsKt.mapOf(TuplesKt.to("contentId", contentId));
        Observable listObservable = talkService().getRankTalkCommentList(map)
            .map(ExtractCommentsFromBody.instance);
        return listObservable;
    }

    public final Observable<TalkDetail> getTalkDetail(
        String contentId,
        SplunkParams splunkParams
    ){
        // The map is mutable so that the optional extra parameters can be merged in; a contentId
        // key among them would replace the given id.
        Map paramMap = MapsKt.mutableMapOf(TuplesKt.to("contentId", contentId));
        if (splunkParams != null) {
            MapsKt.putAll(paramMap, splunkParams.toQueryPairs());
        }

        // Each detail also updates the displayed flag and broadcasts its comment count through
        // RecordCommentCount.
        Observable dObservable = talkService().getTalkDetail(paramMap)
            .map(ExtractTalkDetail.instance)
            .doOnNext(new RecordCommentCount(contentId));
        return dObservable;
    }

    public final Observable<ListResult<Talk.Comment>> getFoldedTalkComments(
        String contentId,
        int pageNo
    ) {
        // Folded comments send no page size parameter, unlike getTalkComments.
        Map map = MapsKt.mutableMapOf(
            TuplesKt.to("contentId", contentId),
            TuplesKt.to("pageNo", pageNo)
        );
        Observable listObservable = talkService().getTalkFolderList(map)
            .map(ExtractFoldedComments.instance);
        return listObservable;
    }

    public final Observable<ListResult<Talk>> getMainTalkList(int pageNo){
        // Asks the main service for Cafe-type content at 15 per page, then casts each item to
        // Talk; an item of another AcroContent subtype fails the stream with a ClassCastException.
        Map map = MapsKt.mapOf(
            TuplesKt.to("typeName", AcroContent.TypeName.Cafe),
            TuplesKt.to("pageNo", pageNo),
            TuplesKt.to("pageInqCnt", 15)
        );
        Observable listObservable = homeService().getMainAllList(map)
            .map(ExtractContentList.instance)
            .map(ToTalkList.instance);
        return listObservable;
    }

    public final Observable<Unit> observeTalkChanged(){
        return talkChangedSubject;
    }

    public final Completable updateTalk(Talk.Application record){
        // Same pipeline as addTalk, but with the update mapper and request. A success broadcasts a
        // talk change, and a failure emits on the error subject before the error reaches the
        // caller.
        Completable completable = Observable.just(record)
            .map(UpdateTalkMapper.instance)
            .flatMap(UpdateTalkRequest.instance)
            .doOnNext(NotifyTalkUpdated.instance)
            .doOnError(NotifyTalkError.instance)
            .ignoreElements();
        return completable;
    }

    public final void notifyCommentCount(
        String contentId,
        int commentCount
    ){
        // Publishes a count directly, reaching the same filtered subscribers as the count from
        // getTalkDetail.
        commentCountSubject
            .onNext(TuplesKt.to(contentId, commentCount));
    }
}

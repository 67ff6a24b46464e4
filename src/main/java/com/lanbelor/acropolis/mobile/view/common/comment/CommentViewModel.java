/*
 * Routes each comment operation to the repository for the content's class type (OpenClass or
 * Knowledge) and returns that repository's Rx stream, either unchanged or mapped to a Comment. Any
 * other class type gets a stream that fails with IllegalStateException when subscribed. The view
 * model also holds screen state. The selected sort index drives both the display name pushed
 * through a BehaviorSubject and the CommentSort read by getCurrentSort. triggerRefresh sends a
 * refresh signal to observeRefresh subscribers. Change notifications are merged from both
 * repositories, so one subscription covers both content kinds.
 */
package com.lanbelor.acropolis.mobile.view.common.comment;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.repository.AppraisalRepository;
import com.lanbelor.acropolis.mobile.repository.KnowledgeRepository;
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.CommentSort;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Completable;
import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

import java.util.List;

public final class CommentViewModel extends AndroidViewModel {
    /**
     * Loaded once from resources in the constructor and indexed by sortIndex.
     */
    private final String[] sortNames;
    /**
     * Replays the latest sort name to each new subscriber; it is seeded with the name for index 0.
     */
    private final BehaviorSubject<String> sortNameSubject;
    /**
     * Keeps no value, so only subscribers present at the time of triggerRefresh receive it.
     */
    private final PublishSubject<Unit> refreshSubject;
    /**
     * Defaults to 0, so the first sort is DateDescending until setSortIndex is called.
     */
    private int sortIndex;
    // Same order as the R.array.comment_sort_names entries
    private final List<CommentSort> sortOptions = kotlin.collections.CollectionsKt.listOf(new CommentSort[]{CommentSort.DateDescending, CommentSort.DateAscending, CommentSort.GoodDescending});

    private final String currentSortName() {
        return this.sortNames[this.sortIndex];
    }

    /**
     * The value must lie within sortNames and sortOptions, or an ArrayIndexOutOfBoundsException is
     * thrown. For example, setSortIndex(1) emits sortNames[1], and getCurrentSort then returns
     * DateAscending.
     */
    public final void setSortIndex(int value) {
        this.sortIndex = value;
        this.sortNameSubject.onNext(this.currentSortName());
    }

    /**
     * Goes to the appraisal repository for every class type, with no dispatch on classType.
     */
    public final Completable reportContent(AcroContent.ClassType classType, ContentType contentType, String contentId, String targetUserId) {
        return AppraisalRepository.instance.addAppraisal(classType, contentType, contentId, targetUserId);
    }

    public final Completable addComment(AcroContent.ClassType classType, String contentId, String comment, Uri photo) {
        Completable it;
        // Switching on a null classType throws NullPointerException at call time, before any
        // stream exists.
        switch (classType) {
            case OpenClass: {
                it = OpenClassRepository.INSTANCE.addComment(contentId, comment, photo);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.addComment(contentId, comment, photo);
                break;
            }
            // The failure is delivered as an error signal when subscribed, not thrown here.
            default: {
                it = Completable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    public final Observable<Comment> editComment(AcroContent.ClassType classType, String contentId, String comment, String commentId, Uri photo) {
        Observable it;
        switch (classType) {
            case OpenClass: {
                // Sends the text and photo through addReply under the given commentId and keeps
                // only the Comment from the response body.
                it = OpenClassRepository.INSTANCE.addReply(contentId, comment, commentId, photo).map(OpenClassAddResultMapper.INSTANCE);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.addReply(contentId, comment, commentId, photo).map(KnowledgeAddResultMapper.INSTANCE);
                break;
            }
            default: {
                it = Observable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    /**
     * Merges events from both repositories, so a subscriber sees additions for either content
     * kind, whatever the screen shows.
     */
    public final Observable<Comment> getCommentAdded() {
        return KnowledgeRepository.INSTANCE.getCommentAddedSubject().mergeWith(OpenClassRepository.INSTANCE.getCommentAddedSubject());
    }

    /**
     * Emits strings from the appraisal repository's update stream.
     */
    public final Observable<String> getCommentGoodChanged() {
        return AppraisalRepository.instance.getUpdates();
    }

    public final Observable<Comment> getCommentChanged() {
        return KnowledgeRepository.INSTANCE.getCommentUpdatedSubject().mergeWith(OpenClassRepository.INSTANCE.getCommentUpdatedSubject());
    }

    /**
     * Each emitted string is a removed comment's id, taken from either repository.
     */
    public final Observable<String> getCommentDeleted() {
        return KnowledgeRepository.INSTANCE.getRemovedCommentIdSubject().mergeWith(OpenClassRepository.INSTANCE.getCommentRemovedSubject());
    }

    /**
     * Subscribe before calling triggerRefresh, because earlier signals are not replayed.
     */
    public final Observable<Unit> observeRefresh() {
        return this.refreshSubject;
    }

    /**
     * The page and sort are passed through unchanged; callers usually pass getCurrentSort().
     */
    public final Observable<ListResult<Comment>> loadComments(AcroContent.ClassType classType, String contentId, int page, CommentSort sort) {
        Observable<ListResult<Comment>> it;
        switch (classType) {
            case OpenClass: {
                it = OpenClassRepository.INSTANCE.getComments(contentId, page, sort);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.getComments(contentId, page, sort);
                break;
            }
            default: {
                it = Observable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    /**
     * Unlike the other loaders, this one always uses UserRepository and hands it the class type
     * instead of switching on it.
     */
    public final Observable<ListResult<Comment>> loadReplies(AcroContent.ClassType classType, String contentId, String commentId, int page) {
        return UserRepository.INSTANCE.getCommentList(classType, contentId, commentId, page);
    }

    public final String[] getSortNames() {
        return this.sortNames;
    }

    public final BehaviorSubject<String> getCommentSortName() {
        return this.sortNameSubject;
    }

    /**
     * Uses the same index as the name, so sortOptions must stay aligned with the resource array.
     */
    public final CommentSort getCurrentSort() {
        return this.sortOptions.get(this.sortIndex);
    }

    /**
     * Maps each login user id to true when it is non-empty, so an empty id reads as logged out.
     */
    public final Observable<Boolean> getLoginStatus() {
        Observable it = UserRepository.INSTANCE.getLoginUserIdStream().map(NonEmptyLoginFilter.INSTANCE);
        return it;
    }

    /**
     * Loads the replies of one comment through the class-specific getReplies, with no paging
     * argument.
     */
    public final Observable<ListResult<Comment>> loadComment(AcroContent.ClassType classType, String contentId, String commentId) {
        Observable<ListResult<Comment>> it;
        switch (classType) {
            case OpenClass: {
                it = OpenClassRepository.INSTANCE.getReplies(contentId, commentId);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.getReplies(contentId, commentId);
                break;
            }
            default: {
                it = Observable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    /**
     * Like reportContent, this ignores the repositories for each class type and uses the appraisal
     * repository.
     */
    public final Completable blockContent(AcroContent.ClassType classType, ContentType contentType, String contentId) {
        return AppraisalRepository.instance.removeAppraisal(classType, contentType, contentId);
    }

    public final Completable deleteComment(AcroContent.ClassType classType, String commentId) {
        Completable it;
        switch (classType) {
            case OpenClass: {
                it = OpenClassRepository.INSTANCE.removeComment(commentId);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.removeComment(commentId);
                break;
            }
            default: {
                it = Completable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    /**
     * The edit flag and photo are forwarded to the repository, and the response body's Comment is
     * returned.
     */
    public final Observable<Comment> updateComment(AcroContent.ClassType classType, String commentId, String comment, boolean edit, Uri photo) {
        Observable it;
        switch (classType) {
            case OpenClass: {
                it = OpenClassRepository.INSTANCE.updateComment(commentId, comment, edit, photo).map(OpenClassSetResultMapper.INSTANCE);
                break;
            }
            case Knowledge: {
                it = KnowledgeRepository.INSTANCE.updateComment(commentId, comment, edit, photo).map(KnowledgeSetResultMapper.INSTANCE);
                break;
            }
            default: {
                it = Observable.error(new IllegalStateException("not implemented"));
            }
        }
        return it;
    }

    /**
     * Unit is only a signal; it carries no data.
     */
    public final void triggerRefresh() {
        this.refreshSubject.onNext(Unit.INSTANCE);
    }

    public CommentViewModel(Application application) {
        super(application);
        Application application1 = this.getApplication();
        // sortNames must be assigned before currentSortName is called below, because that method
        // reads it.
        String[] stringArray = application1.getResources().getStringArray(R.array.comment_sort_names);
        this.sortNames = stringArray;
        BehaviorSubject<String> sortNames = BehaviorSubject.create();
        // Seeding here lets the first subscriber get a name at once, without waiting for
        // setSortIndex.
        sortNames.onNext(this.currentSortName());

        this.sortNameSubject = sortNames;
        PublishSubject<Unit> refresh = PublishSubject.create();
        this.refreshSubject = refresh;
    }
}

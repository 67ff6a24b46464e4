/*
 * Backs the talk screens with a set of BehaviorSubjects that views push values into and subscribe
 * to: talk ids, talk user ids, hashtags, comment edits, added and removed comments, and load
 * errors. Most other actions go straight to the repository singletons. A cached comment count ties
 * the calls together. fetchTalkDetail seeds it from the server, and addComment and deleteComment
 * move it by one after the server call succeeds, then push the new value to
 * TalkRepository.notifyCommentCount. Comment pages pass through CommentListPostProcessor before
 * they reach subscribers.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.AppraisalRepository;
import com.lanbelor.acropolis.mobile.repository.BookmarkRepository;
import com.lanbelor.acropolis.mobile.repository.TalkRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.Optional;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Bookmark;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.model.data.TalkDetail;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TalkViewModel extends AndroidViewModel {
	/**
	 * Each BehaviorSubject replays its latest value to a new subscriber, so a view that subscribes
	 * late still gets the current talk id, hashtag or error.
	 */
	private final io.reactivex.subjects.BehaviorSubject<String> talkIdSubject;
	private final io.reactivex.subjects.BehaviorSubject<String> talkUserIdSubject;
	private final io.reactivex.subjects.BehaviorSubject<Comment.Edit> commentEditSubject;
	private final io.reactivex.subjects.BehaviorSubject<String> hashTagSubject;
	/**
	 * Carries either the last load failure or an empty Optional after a successful
	 * fetchCommentPage load.
	 */
	private final io.reactivex.subjects.BehaviorSubject<Optional<Throwable>> errorSubject;
	private final io.reactivex.subjects.BehaviorSubject<Talk.Comment> addedCommentSubject;
	private final io.reactivex.subjects.BehaviorSubject<Talk.Comment> removedCommentSubject;
	/**
	 * Applied to every page returned by fetchCommentPage and fetchComments, wrapped in
	 * FunctionAdapter so it fits Rx's map.
	 */
	private final Function1<ListResult<Talk.Comment>, ListResult<Talk.Comment>> commentListPostProcessor;

	/**
	 * Stays null until fetchTalkDetail emits. While it is null, addComment and deleteComment leave
	 * the count alone and send no count notification.
	 */
	private Integer commentCount;

	public TalkViewModel(Application application) {
		super(application);

		{
			// Every subject starts empty, so subscribers receive nothing until the first publish
			// call or fetch result.
			io.reactivex.subjects.BehaviorSubject<String> created = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<String> behaviorSubject = created;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject, "BehaviorSubject.create<String>()");
			talkIdSubject = behaviorSubject;
			io.reactivex.subjects.BehaviorSubject<String> created2 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<String> behaviorSubject2 = created2;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject2, "BehaviorSubject.create<String>()");
			talkUserIdSubject = behaviorSubject2;
			io.reactivex.subjects.BehaviorSubject<Comment.Edit> created3 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<Comment.Edit> behaviorSubject3 = created3;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject3, "BehaviorSubject.create<Comment.Edit>()");
			commentEditSubject = behaviorSubject3;
			io.reactivex.subjects.BehaviorSubject<String> created4 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<String> behaviorSubject4 = created4;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject4, "BehaviorSubject.create<String>()");
			hashTagSubject = behaviorSubject4;
			io.reactivex.subjects.BehaviorSubject<Optional<Throwable>> created5 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<Optional<Throwable>> behaviorSubject5 = created5;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject5, "BehaviorSubject.create<Optional<Throwable>>()");
			errorSubject = behaviorSubject5;
			io.reactivex.subjects.BehaviorSubject<Talk.Comment> created6 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<Talk.Comment> behaviorSubject6 = created6;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject6, "BehaviorSubject.create<Talk.Comment>()");
			addedCommentSubject = behaviorSubject6;
			io.reactivex.subjects.BehaviorSubject<Talk.Comment> created7 = io.reactivex.subjects.BehaviorSubject.create();
			io.reactivex.subjects.BehaviorSubject<Talk.Comment> behaviorSubject7 = created7;
			Intrinsics.checkNotNullExpressionValue(behaviorSubject7, "BehaviorSubject.create<Talk.Comment>()");
			removedCommentSubject = behaviorSubject7;
			commentListPostProcessor = CommentListPostProcessor.INSTANCE;
		}
	}

	/**
	 * If bit 0 of mask is set, contentId is replaced with null before the call. Mask 1 calls
	 * fetchTalkInfo(null), mask 0 passes contentId through, and marker is never read.
	 */
	public static Observable fetchTalkInfoDefault(TalkViewModel talkViewModel, String contentId, int mask, Object marker) {
		if ((mask&1)!= 0) {
			contentId = null;
		}
		return talkViewModel.fetchTalkInfo(contentId);
	}

	/**
	 * These static accessors let the anonymous callbacks below read and write the count and reach
	 * the subjects through the enclosing instance.
	 */
	public static final Integer getCommentCount(TalkViewModel talkViewModel) {
		return talkViewModel.commentCount;
	}

	public static final io.reactivex.subjects.BehaviorSubject getErrorSubject(TalkViewModel talkViewModel) {
		return talkViewModel.errorSubject;
	}

	public static final io.reactivex.subjects.BehaviorSubject getCommentEditSubject(TalkViewModel talkViewModel) {
		return talkViewModel.commentEditSubject;
	}

	public static final void setCommentCount(TalkViewModel talkViewModel, Integer num) {
		talkViewModel.commentCount = num;
	}

	/**
	 * Returns the subject itself, typed as Observable. A subscriber gets the latest error state at
	 * once if one has been pushed.
	 */
	final public Observable<Optional<Throwable>> observeErrors() {
		return errorSubject;
	}

	final public Observable<Talk.Comment> observeAddedComment() {
		return addedCommentSubject;
	}

	final public Observable<Comment.Edit> observeCommentEdits() {
		return commentEditSubject;
	}

	final public Observable<String> observeTalkIds() {
		return talkIdSubject;
	}

	/**
	 * Emits whenever TalkRepository reports a talk change, independent of this view model's
	 * subjects.
	 */
	final public Observable<Unit> observeRefresh() {
		return TalkRepository.instance.observeTalkChanged();
	}

	final public Observable<ListResult<Member>> fetchMembers(String contentId, String nickname, int page) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(nickname, "nickname");
		return UserRepository.INSTANCE.searchCafeMembers(contentId, nickname, page);
	}

	final public Observable<String> observeTalkUserIds() {
		return talkUserIdSubject;
	}

	final public io.reactivex.Completable unregisterTalk(String contentId) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		return UserRepository.INSTANCE.leaveTalk(contentId);
	}

	public io.reactivex.Completable deleteComment(final String contentId, String commentId) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(commentId, "commentId");
		// doOnComplete runs only after the returned Completable is subscribed and the removal
		// succeeds, so a failed delete never changes the count.
		io.reactivex.Completable completable = TalkRepository.instance.removeTalkComment(contentId, commentId).doOnComplete(new io.reactivex.functions.Action() {
			@Override
			final public void run() {
				Integer currentCount = getCommentCount(TalkViewModel.this);
				if (currentCount == null) {
					return;
				}
				// Example: a cached count of 5 becomes 4, is stored, and is then sent to the
				// repository for this contentId.
				int intValue = currentCount.intValue() - 1;
				setCommentCount(TalkViewModel.this, intValue);
				TalkRepository.instance.notifyCommentCount(contentId, intValue);
			}
		});
		Intrinsics.checkNotNullExpressionValue(completable, "TalkRepository.removeTal\u2026      }\n                }");
		return completable;
	}

	/**
	 * Only pushes to subscribers of observeRemovedComments. It does not call the server or change
	 * the count, unlike deleteComment.
	 */
	final public void publishRemovedComment(Talk.Comment comment) {
		Intrinsics.checkNotNullParameter(comment, "talkComment");
		removedCommentSubject.onNext(comment);
	}

	public Observable<Bookmark> fetchBookmark(String contentId, boolean bookmarked) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		// Always uses the Talk class type, so this path only bookmarks talks.
		return BookmarkRepository.instance.setBookmark(AcroContent.ClassType.Talk, contentId);
	}

	public io.reactivex.Completable updateCommentLike(String commentId, boolean liked, String targetUserId) {
		Intrinsics.checkNotNullParameter(commentId, "commentId");
		Intrinsics.checkNotNullParameter(targetUserId, "targetUserId");
		AppraisalRepository appraisalRepository = AppraisalRepository.instance;
		ContentType contentType = ContentType.COMMENT;
		io.reactivex.Completable appraisal;
		// liked chooses between adding a comment appraisal credited to targetUserId and removing
		// the existing appraisal for commentId.
		if (liked) {
			appraisal = appraisalRepository.addAppraisal(AcroContent.ClassType.Talk, contentType, commentId, targetUserId);
		} else {
			appraisal = appraisalRepository.removeAppraisal(AcroContent.ClassType.Talk, contentType, commentId);
		}
		return appraisal;
	}

	/**
	 * Only notifies observeAddedComment subscribers. The server add and count change happen in
	 * addComment.
	 */
	final public void publishAddedComment(Talk.Comment comment) {
		Intrinsics.checkNotNullParameter(comment, "talkComment");
		addedCommentSubject.onNext(comment);
	}

	public io.reactivex.Completable submitTalkApplication(Talk.Application application) {
		Intrinsics.checkNotNullParameter(application, "record");
		return TalkRepository.instance.updateTalk(application);
	}

	final public void publishTalkId(String talkId) {
		Intrinsics.checkNotNullParameter(talkId, "talkId");
		talkIdSubject.onNext(talkId);
	}

	final public void publishTalkUserId(String talkUserId) {
		Intrinsics.checkNotNullParameter(talkUserId, "talkUserId");
		talkUserIdSubject.onNext(talkUserId);
	}

	public io.reactivex.Completable createTalkApplication(Talk.Application application) {
		Intrinsics.checkNotNullParameter(application, "record");
		return TalkRepository.instance.addTalk(application);
	}

	final public void publishHashTag(String hashTag) {
		Intrinsics.checkNotNullParameter(hashTag, "hashTag");
		hashTagSubject.onNext(hashTag);
	}

	public io.reactivex.Completable addComment(final Comment.Edit edit) {
		Intrinsics.checkNotNullParameter(edit, "record");
		// The edit is pushed to commentEditSubject on every successful add, before the null check,
		// so edit observers fire even while the count is still unknown.
		io.reactivex.Completable completable = TalkRepository.instance.addTalkComment(edit).doOnComplete(new io.reactivex.functions.Action() {
			@Override
			final public void run() {
				TalkViewModel.getCommentEditSubject(TalkViewModel.this).onNext(edit);
				Integer currentCount = getCommentCount(TalkViewModel.this);
				if (currentCount == null) {
					return;
				}
				// Example: a cached count of 5 becomes 6 and is sent to the repository under the
				// edit's content id.
				int intValue = currentCount.intValue() + 1;
				setCommentCount(TalkViewModel.this, intValue);
				TalkRepository.instance.notifyCommentCount(edit.getContentId(), intValue);
			}
		});
		Intrinsics.checkNotNullExpressionValue(completable, "TalkRepository.addTalkCo\u2026      }\n                }");
		return completable;
	}

	final public io.reactivex.Completable setTalkLock(String contentId, String talkLock) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(talkLock, "talkLock");
		return TalkRepository.instance.changeTalkLock(contentId, talkLock);
	}

	/**
	 * Returns the repository's checkTalkFirst result for the talk, unchanged.
	 */
	final public io.reactivex.Single<Boolean> observeTalkLocked(String contentId) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		return UserRepository.INSTANCE.checkTalkFirst(contentId);
	}

	/**
	 * Asks the server to check talkLock against the talk's lock and returns the answer as a single
	 * Boolean.
	 */
	final public io.reactivex.Single<Boolean> verifyTalkLock(String contentId, String talkLock) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(talkLock, "talkLock");
		return UserRepository.INSTANCE.checkTalkPassword(contentId, talkLock);
	}

	/**
	 * Both Uris are handed to the repository as given, with no checks here.
	 */
	public io.reactivex.Completable editComment(Comment.Edit edit, Uri uri, Uri uri2) {
		Intrinsics.checkNotNullParameter(edit, "record");
		return TalkRepository.instance.setTalkComment(edit, uri, uri2);
	}

	public Observable<ListResult<Talk.Comment>> fetchCommentPage(String contentId, int page) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		// Order matters: the page is post-processed before doOnNext, so the error reset happens
		// only after a page has been mapped. doOnError reports the failure but does not swallow
		// it, so subscribers still get onError.
		Observable result = TalkRepository.instance.getTalkComments(contentId, page)
				.map(new FunctionAdapter(commentListPostProcessor))
				.doOnNext(new Consumer<ListResult<Talk.Comment>>() {
					@Override
					public final void accept(ListResult<Talk.Comment> comments) {
						// a successful load clears the last error
						getErrorSubject(TalkViewModel.this).onNext(new Optional<>(null, 1, null));
					}
				}).doOnError(new Consumer<Throwable>() {
					@Override
					public final void accept(Throwable error) {
						// Wraps the actual Throwable so observeErrors subscribers can tell a
						// failure apart from the empty value pushed on success.
						getErrorSubject(TalkViewModel.this).onNext(new Optional<>(error));
					}
				});
		Intrinsics.checkNotNullExpressionValue(result, "TalkRepository.fetchTalk\u2026ed.onNext(Optional(it)) }");
		return result;
	}

	public Observable<ListResult<Talk.Comment>> fetchComments(String contentId) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		// Same post-processing as fetchCommentPage but without error reporting, so failures here
		// never reach observeErrors.
		Observable result = TalkRepository.instance.getAllTalkComments(contentId).map(new FunctionAdapter(commentListPostProcessor));
		Intrinsics.checkNotNullExpressionValue(result, "TalkRepository.fetchTalk\u2026ommentListPostProcessing)");
		return result;
	}

	public Observable<TalkDetail> fetchTalkDetail(String contentId, SplunkParams splunkParams) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Observable<TalkDetail> result = TalkRepository.instance.getTalkDetail(contentId, splunkParams).doOnNext(new Consumer<TalkDetail>() {
			@Override
			public final void accept(TalkDetail detail) {
				// Every emission overwrites the cached count, replacing any local increments or
				// decrements with the server's value.
				setCommentCount(TalkViewModel.this, detail.getTalkDetail().getCommentCnt());
			}
		});
		Intrinsics.checkNotNullExpressionValue(result, "TalkRepository.fetchTalk\u2026t.talkDetail.commentCnt }");
		return result;
	}

	public Observable<ListResult<Talk.Comment>> fetchTalkCommentList(String talkId, int page) {
		Intrinsics.checkNotNullParameter(talkId, "talkId");
		// The result is not passed through CommentListPostProcessor, so self flags and image
		// fields are left as the repository set them.
		return TalkRepository.instance.getFoldedTalkComments(talkId, page);
	}

	public Observable<ListResult<Talk>> fetchTalkList(int page) {
		return TalkRepository.instance.getMainTalkList(page);
	}

	final public Observable<Boolean> isLoggedIn() {
		// An empty login id maps to false, for example after logout, and any other id maps to
		// true, re-emitted on each login-id change.
		Observable result = UserRepository.INSTANCE.getLoginUserIdStream().map(NonEmptyMapper.INSTANCE);
		Intrinsics.checkNotNullExpressionValue(result, "UserRepository.loginUser\u2026 .map { it.isNotEmpty() }");
		return result;
	}

	final public Observable<Talk.Comment> observeRemovedComments() {
		return removedCommentSubject;
	}

	final public Observable<String> observeHashTags() {
		return hashTagSubject;
	}

	final public Observable<kotlin.Pair<String, Integer>> fetchTalkInfo(String contentId) {
		// Returns the repository's count stream for this content id. contentId may be null when
		// called through fetchTalkInfoDefault with bit 0 set.
		return TalkRepository.instance.observeCommentCount(contentId);
	}
}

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

import d.a.j_2;
import d.a.v.e_2;

import g.t;
import g.z.c.l_2;
import g.z.d.k_2;

/**
 * Keeps the talk screen's streams and hands network work to the repositories. The cached comment
 * count is kept in step with adds and deletes so the repository can broadcast the new total.
 */
public final class TalkViewModel extends AndroidViewModel {
	private final d.a.c0.a_2<String> talkIdSubject;
	private final d.a.c0.a_2<String> talkUserIdSubject;
	private final d.a.c0.a_2<Comment.Edit> commentEditSubject;
	private final d.a.c0.a_2<String> hashTagSubject;
	private final d.a.c0.a_2<Optional<Throwable>> errorSubject;
	private final d.a.c0.a_2<Talk.Comment> addedCommentSubject;
	private final d.a.c0.a_2<Talk.Comment> removedCommentSubject;
	private final l_2<ListResult<Talk.Comment>, ListResult<Talk.Comment>> commentListPostProcessor;

	/**
	 * This is null until fetchTalkDetail delivers a detail. While it is null, addComment and
	 * deleteComment leave the count alone and send no notification.
	 */
	private Integer commentCount;

	public TalkViewModel(Application application) {
		super(application);

		{
			d.a.c0.a_2<String> created = d.a.c0.a_2.H0();
			d.a.c0.a_2<String> behaviorSubject = created;
			k_2.d(behaviorSubject, "BehaviorSubject.create<String>()");
			talkIdSubject = behaviorSubject;
			d.a.c0.a_2<String> created2 = d.a.c0.a_2.H0();
			d.a.c0.a_2<String> behaviorSubject2 = created2;
			k_2.d(behaviorSubject2, "BehaviorSubject.create<String>()");
			talkUserIdSubject = behaviorSubject2;
			d.a.c0.a_2<Comment.Edit> created3 = d.a.c0.a_2.H0();
			d.a.c0.a_2<Comment.Edit> behaviorSubject3 = created3;
			k_2.d(behaviorSubject3, "BehaviorSubject.create<Comment.Edit>()");
			commentEditSubject = behaviorSubject3;
			d.a.c0.a_2<String> created4 = d.a.c0.a_2.H0();
			d.a.c0.a_2<String> behaviorSubject4 = created4;
			k_2.d(behaviorSubject4, "BehaviorSubject.create<String>()");
			hashTagSubject = behaviorSubject4;
			d.a.c0.a_2<Optional<Throwable>> created5 = d.a.c0.a_2.H0();
			d.a.c0.a_2<Optional<Throwable>> behaviorSubject5 = created5;
			k_2.d(behaviorSubject5, "BehaviorSubject.create<Optional<Throwable>>()");
			errorSubject = behaviorSubject5;
			d.a.c0.a_2<Talk.Comment> created6 = d.a.c0.a_2.H0();
			d.a.c0.a_2<Talk.Comment> behaviorSubject6 = created6;
			k_2.d(behaviorSubject6, "BehaviorSubject.create<Talk.Comment>()");
			addedCommentSubject = behaviorSubject6;
			d.a.c0.a_2<Talk.Comment> created7 = d.a.c0.a_2.H0();
			d.a.c0.a_2<Talk.Comment> behaviorSubject7 = created7;
			k_2.d(behaviorSubject7, "BehaviorSubject.create<Talk.Comment>()");
			removedCommentSubject = behaviorSubject7;
			// This is a shared singleton with no fields, so every view model uses the same
			// post-processing.
			commentListPostProcessor = CommentListPostProcessor.INSTANCE;
		}
	}

	/**
	 * When bit 0 of mask is set, contentId is replaced by null before delegating. The marker is
	 * ignored. For example, mask 1 always queries with a null id.
	 */
	public static j_2 fetchTalkInfoDefault(TalkViewModel talkViewModel, String contentId, int mask, Object marker) {
		if ((mask&1)!= 0) {
			contentId = null;
		}
		return talkViewModel.fetchTalkInfo(contentId);
	}

	/**
	 * These static accessors let the anonymous callbacks below read and write private state.
	 */
	public static final Integer getCommentCount(TalkViewModel talkViewModel) {
		return talkViewModel.commentCount;
	}

	public static final d.a.c0.a_2 getErrorSubject(TalkViewModel talkViewModel) {
		return talkViewModel.errorSubject;
	}

	public static final d.a.c0.a_2 getCommentEditSubject(TalkViewModel talkViewModel) {
		return talkViewModel.commentEditSubject;
	}

	public static final void setCommentCount(TalkViewModel talkViewModel, Integer num) {
		talkViewModel.commentCount = num;
	}

	/**
	 * Observers receive the subject itself, and values reach it only through the matching publish
	 * method.
	 */
	final public j_2<Optional<Throwable>> observeErrors() {
		return errorSubject;
	}

	final public j_2<Talk.Comment> observeAddedComment() {
		return addedCommentSubject;
	}

	final public j_2<Comment.Edit> observeCommentEdits() {
		return commentEditSubject;
	}

	final public j_2<String> observeTalkIds() {
		return talkIdSubject;
	}

	final public j_2<t> observeRefresh() {
		return TalkRepository.instance.observeTalkChanged();
	}

	final public j_2<ListResult<Member>> fetchMembers(String contentId, String nickname, int page) {
		k_2.e(contentId, "contentId");
		k_2.e(nickname, "nickname");
		return UserRepository.INSTANCE.searchCafeMembers(contentId, nickname, page);
	}

	final public j_2<String> observeTalkUserIds() {
		return talkUserIdSubject;
	}

	final public d.a.b_2 unregisterTalk(String contentId) {
		k_2.e(contentId, "contentId");
		return UserRepository.INSTANCE.leaveTalk(contentId);
	}

	public d.a.b_2 deleteComment(final String contentId, String commentId) {
		k_2.e(contentId, "contentId");
		k_2.e(commentId, "commentId");
		// The decrement happens inside the action handed to e. For example, a cached count of 5
		// becomes 4, and 4 is sent for contentId. A null count skips both the update and the
		// notification.
		d.a.b_2 completable = TalkRepository.instance.removeTalkComment(contentId, commentId).e(new d.a.v.a_2() {
			@Override
			final public void run() {
				Integer currentCount = getCommentCount(TalkViewModel.this);
				if (currentCount == null) {
					return;
				}
				int intValue = currentCount.intValue() - 1;
				setCommentCount(TalkViewModel.this, intValue);
				TalkRepository.instance.notifyCommentCount(contentId, intValue);
			}
		});
		k_2.d(completable, "TalkRepository.removeTal\u2026      }\n                }");
		return completable;
	}

	final public void publishRemovedComment(Talk.Comment comment) {
		k_2.e(comment, "talkComment");
		removedCommentSubject.c(comment);
	}

	public j_2<Bookmark> fetchBookmark(String contentId, boolean bookmarked) {
		k_2.e(contentId, "contentId");
		j_2<Bookmark> result = BookmarkRepository.instance.setBookmark(AcroContent.ClassType.Talk, contentId);
		return result;
	}

	/**
	 * When liked is true, an appraisal credited to targetUserId is added. When it is false, the
	 * appraisal is removed by commentId alone.
	 */
	public d.a.b_2 updateCommentLike(String commentId, boolean liked, String targetUserId) {
		k_2.e(commentId, "commentId");
		k_2.e(targetUserId, "targetUserId");
		AppraisalRepository appraisalRepository = AppraisalRepository.instance;
		ContentType contentType = ContentType.COMMENT;
		d.a.b_2 appraisal;
		if (liked) {
			appraisal = appraisalRepository.addAppraisal(AcroContent.ClassType.Talk, contentType, commentId, targetUserId);
		} else {
			appraisal = appraisalRepository.removeAppraisal(AcroContent.ClassType.Talk, contentType, commentId);
		}
		return appraisal;
	}

	final public void publishAddedComment(Talk.Comment comment) {
		k_2.e(comment, "talkComment");
		addedCommentSubject.c(comment);
	}

	public d.a.b_2 submitTalkApplication(Talk.Application application) {
		k_2.e(application, "record");
		return TalkRepository.instance.updateTalk(application);
	}

	final public void publishTalkId(String talkId) {
		k_2.e(talkId, "talkId");
		talkIdSubject.c(talkId);
	}

	final public void publishTalkUserId(String talkUserId) {
		k_2.e(talkUserId, "talkUserId");
		talkUserIdSubject.c(talkUserId);
	}

	public d.a.b_2 createTalkApplication(Talk.Application application) {
		k_2.e(application, "record");
		return TalkRepository.instance.addTalk(application);
	}

	final public void publishHashTag(String hashTag) {
		k_2.e(hashTag, "hashTag");
		hashTagSubject.c(hashTag);
	}

	public d.a.b_2 addComment(final Comment.Edit edit) {
		k_2.e(edit, "record");
		// The edit is published before the count check, so listeners hear of the new comment even
		// when the count is still unknown. For example, a count of 5 becomes 6 and is sent for the
		// edit's content id.
		d.a.b_2 completable = TalkRepository.instance.addTalkComment(edit).e(new d.a.v.a_2() {
			@Override
			final public void run() {
				TalkViewModel.getCommentEditSubject(TalkViewModel.this).c(edit);
				Integer currentCount = getCommentCount(TalkViewModel.this);
				if (currentCount == null) {
					return;
				}
				int intValue = currentCount.intValue() + 1;
				setCommentCount(TalkViewModel.this, intValue);
				TalkRepository.instance.notifyCommentCount(edit.getContentId(), intValue);
			}
		});
		k_2.d(completable, "TalkRepository.addTalkCo\u2026      }\n                }");
		return completable;
	}

	final public d.a.b_2 setTalkLock(String contentId, String talkLock) {
		k_2.e(contentId, "contentId");
		k_2.e(talkLock, "talkLock");
		return TalkRepository.instance.changeTalkLock(contentId, talkLock);
	}

	/**
	 * The Boolean comes straight from checkTalkFirst.
	 */
	final public j_2<Boolean> observeTalkLocked(String contentId) {
		k_2.e(contentId, "contentId");
		return UserRepository.INSTANCE.checkTalkFirst(contentId);
	}

	final public j_2<Boolean> verifyTalkLock(String contentId, String talkLock) {
		k_2.e(contentId, "contentId");
		k_2.e(talkLock, "talkLock");
		return UserRepository.INSTANCE.checkTalkPassword(contentId, talkLock);
	}

	public d.a.b_2 editComment(Comment.Edit edit, Uri uri, Uri uri2) {
		k_2.e(edit, "record");
		d.a.b_2 completable = TalkRepository.instance.setTalkComment(edit, uri, uri2);
		return completable;
	}

	public j_2<ListResult<Talk.Comment>> fetchCommentPage(String contentId, int page) {
		k_2.e(contentId, "contentId");
		// Every page is post-processed first, so self-marking and image fields are set before the
		// success or error hooks run.
		j_2 result = TalkRepository.instance.getTalkComments(contentId, page)
				.X(new FunctionAdapter(commentListPostProcessor))
				.C(new e_2<ListResult<Talk.Comment>>() {
					@Override
					public final void c(ListResult<Talk.Comment> comments) {
						// a successful load clears the last error
						getErrorSubject(TalkViewModel.this).c(new Optional<>(null, 1, null));
					}
				}).A(new e_2<Throwable>() {
					@Override
					public final void c(Throwable error) {
						// The failure is published wrapped in an Optional. The next successful
						// page replaces it with an empty value.
						getErrorSubject(TalkViewModel.this).c(new Optional<>(error));
					}
				});
		k_2.d(result, "TalkRepository.fetchTalk\u2026ed.onNext(Optional(it)) }");
		return result;
	}

	public j_2<ListResult<Talk.Comment>> fetchComments(String contentId) {
		k_2.e(contentId, "contentId");
		// Unlike fetchCommentPage, this full load publishes nothing to errorSubject, neither on
		// success nor on failure.
		j_2 result = TalkRepository.instance.getAllTalkComments(contentId).X(new FunctionAdapter(commentListPostProcessor));
		k_2.d(result, "TalkRepository.fetchTalk\u2026ommentListPostProcessing)");
		return result;
	}

	public j_2<TalkDetail> fetchTalkDetail(String contentId, SplunkParams splunkParams) {
		k_2.e(contentId, "contentId");
		// The detail's comment count seeds commentCount. Only after this do addComment and
		// deleteComment adjust and broadcast it.
		j_2<TalkDetail> result = TalkRepository.instance.getTalkDetail(contentId, splunkParams).C(new e_2<TalkDetail>() {
			@Override
			public final void c(TalkDetail detail) {
				setCommentCount(TalkViewModel.this, detail.getTalkDetail().getCommentCnt());
			}
		});
		k_2.d(result, "TalkRepository.fetchTalk\u2026t.talkDetail.commentCnt }");
		return result;
	}

	/**
	 * Results pass through unchanged. The self flag and image fields are not filled in here.
	 */
	public j_2<ListResult<Talk.Comment>> fetchTalkCommentList(String talkId, int page) {
		k_2.e(talkId, "talkId");
		return TalkRepository.instance.getFoldedTalkComments(talkId, page);
	}

	public j_2<ListResult<Talk>> fetchTalkList(int page) {
		return TalkRepository.instance.getMainTalkList(page);
	}

	final public j_2<Boolean> isLoggedIn() {
		// This emits true only when the login user id has at least one character.
		j_2 result = UserRepository.INSTANCE.getLoginUserIdStream().X(NonEmptyMapper.INSTANCE);
		k_2.d(result, "UserRepository.loginUser\u2026 .map { it.isNotEmpty() }");
		return result;
	}

	final public j_2<Talk.Comment> observeRemovedComments() {
		return removedCommentSubject;
	}

	final public j_2<String> observeHashTags() {
		return hashTagSubject;
	}

	/**
	 * contentId is not null-checked here because the default-argument entry may pass null.
	 */
	final public j_2<g.k_2<String, Integer>> fetchTalkInfo(String contentId) {
		j_2<g.k_2<String, Integer>> result = TalkRepository.instance.observeCommentCount(contentId);
		return result;
	}
}

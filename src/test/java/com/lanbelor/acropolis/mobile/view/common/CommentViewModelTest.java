/*
 * Calls CommentViewModel directly and blocks on its Rx results with blockingFirst and
 * blockingAwait, always for Knowledge content K0001. The tests cover paging and sort order, the
 * life of one's own comment, and threads of replies. Tests that write sign in first, so that the
 * new comment comes back with isSelf set. Each test builds its own view model from the Robolectric
 * application.
 */
package com.lanbelor.acropolis.mobile.view.common;

import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.CommentSort;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.comment.CommentViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Comments and replies below the knowledge panel and the reply list, which wait for their screens. */
@RunWith(RobolectricTestRunner.class)
public class CommentViewModelTest extends StandInTest {
    /**
     * Shorthand for the class type that every call in this class passes.
     */
    private static final AcroContent.ClassType K = AcroContent.ClassType.Knowledge;

    /**
     * Loads one page of K0001's comments and keeps only the items, not the rest of the ListResult.
     */
    private static List<Comment> page(CommentViewModel comments, int page, CommentSort sort) {
        return comments.loadComments(K, "K0001", page, sort).blockingFirst().getItems();
    }

    @Test
    public void commentsArePagedAndSorted() {
        CommentViewModel comments = new CommentViewModel(RuntimeEnvironment.getApplication());
        ListResult<Comment> first = comments.loadComments(K, "K0001", 1, CommentSort.DateDescending).blockingFirst();
        // Page 1 holds 10 comments. Newest-first means no comment is dated before the one after
        // it; only the first pair is checked here.
        assertEquals(10, first.getItems().size());
        assertFalse(first.getItems().get(0).getCreateDate().before(first.getItems().get(1).getCreateDate()));
        // A non-empty page 2 shows there are more than 10 comments. Oldest-first puts C0101 at the
        // head.
        assertFalse(page(comments, 2, CommentSort.DateDescending).isEmpty());
        assertEquals("C0101", page(comments, 1, CommentSort.DateAscending).get(0).getCommentId());
    }

    @Test
    public void writeEditLikeAndDeleteOwnComment() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        CommentViewModel comments = new CommentViewModel(RuntimeEnvironment.getApplication());
        String text = "A ten minute stand-up on Mondays keeps our whole week on track.";
        // The comment has no image (null). Once it completes, the newest-first page 1 has it at
        // index 0.
        comments.addComment(K, "K0001", text, null).blockingAwait();
        Comment mine = page(comments, 1, CommentSort.DateDescending).get(0);
        assertEquals(text, mine.getComment());
        assertTrue(mine.isSelf());

        // updateComment returns the changed comment, so the new text is checked on its result
        // without reloading.
        Comment changed = comments.updateComment(K, mine.getCommentId(), "Edited: stand-ups on Mondays and Thursdays.", false, null).blockingFirst();
        assertEquals("Edited: stand-ups on Mondays and Thursdays.", changed.getComment());

        comments.reportContent(K, ContentType.COMMENT, "C0105", "U0002").blockingAwait();
        Comment liked = comments.loadComment(K, "K0001", "C0105").blockingFirst().getItems().get(0);
        assertEquals(1, liked.getGoodCount());
        assertTrue(liked.isGood());
        comments.blockContent(K, ContentType.COMMENT, "C0105").blockingAwait();
        assertFalse(comments.loadComment(K, "K0001", "C0105").blockingFirst().getItems().get(0).isGood());

        // Deletion is soft: the comment stays at the head of the newest page with isUse false.
        comments.deleteComment(K, mine.getCommentId()).blockingAwait();
        assertFalse(page(comments, 1, CommentSort.DateDescending).get(0).isUse());
    }

    @Test
    public void repliesOfACommentAndAReplyWritten() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        CommentViewModel comments = new CommentViewModel(RuntimeEnvironment.getApplication());
        // Loading by comment id returns the thread, the comment followed by its replies. C0102 has
        // none yet, so the size is 1.
        List<Comment> thread = comments.loadComment(K, "K0001", "C0102").blockingFirst().getItems();
        assertEquals(1, thread.size());

        // editComment with C0102 as its fourth argument writes a reply to that comment. The reply
        // carries C0102 as refId, and the thread grows to 2 with the reply last, typed REPLY.
        Comment reply = comments.editComment(K, "K0001", "Sharing it here: agenda, numbers, one action each.", "C0102", null).blockingFirst();
        assertEquals("C0102", reply.getRefId());
        thread = comments.loadComment(K, "K0001", "C0102").blockingFirst().getItems();
        assertEquals(2, thread.size());
        assertEquals(ContentType.REPLY, thread.get(1).getContentType());

        // The standalone reply list (My page) pages the same thread through member/getCommentList.
        List<Comment> standalone = comments.loadReplies(K, "K0001", "C0101", 1).blockingFirst().getItems();
        // C0101 with its replies C0201 and C0202 gives 3 items: the comment first, then its
        // replies in order.
        assertEquals(3, standalone.size());
        assertEquals("C0202", standalone.get(2).getCommentId());
    }
}

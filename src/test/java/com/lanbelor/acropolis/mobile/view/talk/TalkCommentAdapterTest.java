/*
 * Unit-tests how TalkCommentAdapter turns a page of comments into rows. Comments are parsed by
 * Gson from JSON and grouped into boxes by boxId; pCommentId names the comment being replied to,
 * and useYn false marks a deleted comment. setResult takes the page. The first test checks which
 * deleted comments are kept, and the second binds the rows in a real RecyclerView and taps "show
 * more".
 */
package com.lanbelor.acropolis.mobile.view.talk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkCommentAdapter;
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkCommentListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * This class does not extend StandInTest, so it pins the SDK level and starts StandIns itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TalkCommentAdapterTest {
    @BeforeClass
    public static void standIns() {
        // Runs once, before any test of the class.
        StandIns.start();
    }

    /** A deleted comment stays as a placeholder only while a live comment replies to it. */
    @Test
    public void deletedCommentKeptOnlyWithLiveReplies() {
        // Box a holds live comment a with deleted reply b. Box c holds deleted comment c with live
        // reply d.
        String json = "{\"paging\":{},\"resultList\":["
                + "{\"commentId\":\"a\",\"boxId\":\"a\",\"useYn\":true},"
                + "{\"commentId\":\"b\",\"boxId\":\"a\",\"pCommentId\":\"a\",\"useYn\":false},"
                + "{\"commentId\":\"c\",\"boxId\":\"c\",\"useYn\":false},"
                + "{\"commentId\":\"d\",\"boxId\":\"c\",\"pCommentId\":\"c\",\"useYn\":true}]}";
        // The anonymous TypeToken subclass keeps ListResult's element type, which a plain class
        // literal would lose.
        ListResult<Talk.Comment> page = new Gson().fromJson(json, new TypeToken<ListResult<Talk.Comment>>() {}.getType());
        TalkCommentAdapter adapter = new TalkCommentAdapter(new TalkCommentListFragment(), null, false);

        adapter.setResult(page);

        // Trace: b is deleted and nothing replies to it, so it is dropped. c is deleted, but d
        // replies to it, so it stays. The rows are therefore a, c, d.
        assertEquals("a", adapter.<Talk.Comment>getItem(0).getCommentId());
        assertEquals("c", adapter.<Talk.Comment>getItem(1).getCommentId());
        assertEquals("d", adapter.<Talk.Comment>getItem(2).getCommentId());
        // d is the first reply in its box, so its relative position is 1.
        assertEquals(1, adapter.<Talk.Comment>getItem(2).getRelativePosition());
    }
    /**
     * "Show more" sits on a box's third reply only when more replies follow, and opens the rest of
     * that box only, however many replies it has.
     */
    @Test
    public void showMoreOnlyWhereRepliesAreHiddenAndOpensTheRestOfItsOwnBox() {
        // Adapter positions of this page: box a is 0 to 4 (a, then a1 to a4), box b is 5 to 8 (b,
        // then b1 to b3), and box c is 9.
        StringBuilder json = new StringBuilder("{\"paging\":{},\"resultList\":[{\"commentId\":\"a\",\"boxId\":\"a\",\"useYn\":true}");
        for (int i = 1; i <= 4; i++) {
            json.append(",{\"commentId\":\"a").append(i).append("\",\"boxId\":\"a\",\"pCommentId\":\"a\",\"useYn\":true}");
        }
        json.append(",{\"commentId\":\"b\",\"boxId\":\"b\",\"useYn\":true}");
        for (int i = 1; i <= 3; i++) {
            json.append(",{\"commentId\":\"b").append(i).append("\",\"boxId\":\"b\",\"pCommentId\":\"b\",\"useYn\":true}");
        }
        json.append(",{\"commentId\":\"c\",\"boxId\":\"c\",\"useYn\":true}]}");
        ListResult<Talk.Comment> page = new Gson().fromJson(json.toString(), new TypeToken<ListResult<Talk.Comment>>() {}.getType());
        TalkCommentAdapter adapter = new TalkCommentAdapter(new TalkCommentListFragment(), resource -> { }, false);
        adapter.setResult(page);
        // The activity is created but not set up; it serves only as the context for the list and
        // its layout manager.
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric.buildActivity(com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity.class,
            new android.content.Intent().putExtra("extra.TALK_ID", "T0004")).get();
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Exact specs of 1080 by 4000 pixels give the rows real size and room for every position
        // up to 8, so holders exist for them.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Box b has exactly three replies, so nothing of it is hidden and its third reply (row 8) offers no "show more".
        assertEquals(android.view.View.GONE, list.findViewHolderForAdapterPosition(8).itemView
            .findViewById(com.lanbelor.acropolis.mobile.R.id.showMoreTextView).getVisibility());

        // Row 3 is a3, the third reply of box a, and box a has a fourth reply hidden behind it.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(com.lanbelor.acropolis.mobile.R.id.showMoreTextView).performClick();

        // Only box a opens: a4 at position 4 becomes open, while b at 5 and b1 at 6 stay closed.
        assertEquals(true, adapter.<Talk.Comment>getItem(4).isOpen());
        assertEquals(false, adapter.<Talk.Comment>getItem(5).isOpen());
        assertEquals(false, adapter.<Talk.Comment>getItem(6).isOpen());
    }
}

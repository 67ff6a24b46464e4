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

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TalkCommentAdapterTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A deleted comment stays as a placeholder only while a live comment replies to it. */
    @Test
    public void deletedCommentKeptOnlyWithLiveReplies() {
        String json = "{\"paging\":{},\"resultList\":["
                + "{\"commentId\":\"a\",\"boxId\":\"a\",\"useYn\":true},"
                + "{\"commentId\":\"b\",\"boxId\":\"a\",\"pCommentId\":\"a\",\"useYn\":false},"
                + "{\"commentId\":\"c\",\"boxId\":\"c\",\"useYn\":false},"
                + "{\"commentId\":\"d\",\"boxId\":\"c\",\"pCommentId\":\"c\",\"useYn\":true}]}";
        ListResult<Talk.Comment> page = new Gson().fromJson(json, new TypeToken<ListResult<Talk.Comment>>() {}.getType());
        TalkCommentAdapter adapter = new TalkCommentAdapter(new TalkCommentListFragment(), null, false);

        adapter.setResult(page);

        assertEquals("a", adapter.<Talk.Comment>getItem(0).getCommentId());
        assertEquals("c", adapter.<Talk.Comment>getItem(1).getCommentId());
        assertEquals("d", adapter.<Talk.Comment>getItem(2).getCommentId());
        assertEquals(1, adapter.<Talk.Comment>getItem(2).getRelativePosition());
    }
}

/*
 * Builds a Gson with the app's adapters and checks how it reads server JSON. It covers Y/N flags,
 * numbers sent as strings, empty strings, epoch-millisecond dates, the subtype picked by
 * classType, and a Query field that may be one object or an array.
 */
package com.lanbelor.acropolis.mobile.model.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.Search;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import org.junit.Test;

import java.util.Date;

/** The server's value forms as the API's Gson reads them (built as in ApiFactory). */
public class ModelAdaptersTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(AcroContent.class, "classType", true)
                    .registerSubtype(Knowledge.class, "K")
                    .registerSubtype(Talk.class, "T"))
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(boolean.class, new BooleanAdapter())
            .registerTypeAdapter(Boolean.class, new BooleanAdapter())
            .registerTypeAdapter(int.class, NumberAdapters.factory.intAdapter())
            .registerTypeAdapter(long.class, NumberAdapters.factory.longAdapter())
            .registerTypeAdapter(float.class, NumberAdapters.factory.floatAdapter())
            .registerTypeAdapter(Search.Data.class, new SearchDataDeserializer())
            .create();

    @Test
    public void readsFlagsNumbersAndDatesAndPicksTheSubtype() {
        // viewCnt arrives as the string "12" and reads as 12. An empty eduTime reads as 0. indate
        // is epoch milliseconds inside a string, read by DateAdapter.
        AcroContent content = gson.fromJson("{\"classType\":\"K\",\"firstEndYn\":\"Y\",\"bookmarkYn\":\"N\","
                + "\"viewCnt\":\"12\",\"eduTime\":\"\",\"indate\":\"1700000000000\"}", AcroContent.class);
        Knowledge knowledge = (Knowledge) content;
        assertEquals(AcroContent.ClassType.Knowledge, knowledge.getClassType());
        assertTrue(knowledge.isFirstEnd() && !knowledge.isBookmark());
        assertEquals(12, knowledge.getViewCount());
        assertEquals(0f, knowledge.getCurrentEduTime(), 0f);
        assertEquals(1700000000000L, knowledge.getCreateDate().getTime());
        // Writing the object back turns the flag into "Y" again, so BooleanAdapter works in both
        // directions.
        assertTrue(gson.toJson(knowledge).contains("\"firstEndYn\":\"Y\""));
        // A T label picks Talk even when the object carries nothing else but contentId.
        assertTrue(gson.fromJson("{\"classType\":\"T\",\"contentId\":\"T1\"}", AcroContent.class) instanceof Talk);
    }

    @Test(expected = JsonParseException.class)
    public void unregisteredClassTypeFails() {
        // A classType label with no registered subtype makes fromJson throw JsonParseException.
        gson.fromJson("{\"classType\":\"Q\"}", AcroContent.class);
    }

    @Test
    public void oneQueryObjectReadsAsAList() {
        // SearchDataDeserializer takes Query as a single object or as an array. Both give a list:
        // one element from the first string, two from the second.
        String one = "{\"Data\":{\"Type\":{\"id\":\"t\"},\"Query\":{\"id\":1,\"content\":\"a\"}}}";
        String two = "{\"Data\":{\"Type\":{\"id\":\"t\"},\"Query\":[{\"id\":1,\"content\":\"a\"},{\"id\":2,\"content\":\"b\"}]}}";
        assertEquals("a", gson.fromJson(one, Search.TopKeywordPayload.class).getData().getQueries().get(0).getContent());
        assertEquals(2, gson.fromJson(two, Search.TopKeywordPayload.class).getData().getQueries().size());
    }
}

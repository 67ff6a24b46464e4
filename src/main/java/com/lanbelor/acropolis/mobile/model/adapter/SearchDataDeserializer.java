package com.lanbelor.acropolis.mobile.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lanbelor.acropolis.mobile.model.data.Search;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the top-keyword "Data" object. Its keys (capitalised elements, lower-case attributes and
 * the text as "content") are those of a document converted from XML, where one Query element
 * comes as an object and several as an array; both become a list here.
 */
public final class SearchDataDeserializer implements JsonDeserializer<Search.Data> {
    public SearchDataDeserializer() {}

    @Override
    public Search.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject data = json.getAsJsonObject();
        Search.Type type = context.deserialize(data.get("Type"), Search.Type.class);
        List<Search.Query> queries = new ArrayList<>();
        JsonElement query = data.get("Query");
        if (query != null && query.isJsonArray()) {
            for (JsonElement item : query.getAsJsonArray()) {
                queries.add(context.<Search.Query>deserialize(item, Search.Query.class));
            }
        } else if (query != null && query.isJsonObject()) {
            queries.add(context.<Search.Query>deserialize(query, Search.Query.class));
        }
        return new Search.Data(type, queries);
    }
}

package com.lanbelor.acropolis.mobile.model.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes booleans as the server's "Y"/"N" flags (the *Yn fields). A JSON true/false is
 * read as it is.
 */
public final class BooleanAdapter extends TypeAdapter<Boolean> {
    public BooleanAdapter() {}

    @Override
    public Boolean read(JsonReader input) throws IOException {
        JsonToken token = input.peek();
        if (token == JsonToken.NULL) {
            input.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return input.nextBoolean();
        }
        // Any text other than "Y", e.g. "N" or "", reads as false.
        return "Y".equalsIgnoreCase(input.nextString());
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value ? "Y" : "N");
        }
    }
}

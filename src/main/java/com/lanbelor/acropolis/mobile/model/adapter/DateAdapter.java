package com.lanbelor.acropolis.mobile.model.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads and writes dates as epoch milliseconds. The server's values are used as millisecond
 * counts: Live.TvInfo.diffTime is added to the start time as an offset, and the quiz server time
 * gives a millisecond offset to the device clock.
 */
public final class DateAdapter extends TypeAdapter<Date> {
    public DateAdapter() {}

    @Override
    public Date read(JsonReader input) throws IOException {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull();
            return null;
        }
        // nextString accepts both a JSON number and a quoted string of digits.
        String text = input.nextString();
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return new Date(Long.parseLong(text.trim()));
        } catch (NumberFormatException exc) {
            throw new JsonSyntaxException("Invalid Date format. actual=" + text + ", expects=milliseconds", exc);
        }
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(date.getTime());
        }
    }
}

/*
 * Gson adapter that maps a Date to whole epoch seconds: read parses the token through parseDate
 * and multiplies by 1000, write divides getTime by 1000, and JSON null maps to a null Date both
 * ways.
 */
package com.lanbelor.acropolis.mobile.core.crypto;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

// Reads and writes dates as epoch seconds.
final class UnixDateTypeAdapter extends TypeAdapter<Date> {
    public UnixDateTypeAdapter() {}

    private final synchronized Date parseDate(String str) throws IOException {
        Long longOrNull;
        try {
            if (str != null) {
                longOrNull = Long.parseLong(str);
            } else {
                longOrNull = null;
            }
            // The string "12" becomes 12000 ms, while a fractional string such as "1.5" fails
            // parseLong.
            return longOrNull != null ? new Date(longOrNull.longValue() * ((long) 1000)) : null;
        } catch (Exception exc) {
            // Any parse failure, including non-numeric text, is rethrown as JsonSyntaxException so
            // Gson reports malformed input.
            throw new JsonSyntaxException("Invalid Date format. actual=" + str + ", expects=seconds", exc);
        }
    }

    @Override
    public Date read(JsonReader input) throws IOException {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull();
            return null;
        }
        return parseDate(input.nextString());
    }

    @Override
    public synchronized void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            // Integer division truncates, so 1999 ms is written as 1.
            out.value(date.getTime() / ((long) 1000));
        }
    }
}

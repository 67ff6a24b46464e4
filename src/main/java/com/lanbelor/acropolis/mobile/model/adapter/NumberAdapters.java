/*
 * Each of the four methods builds a fresh adapter for one boxed number type. All four share the
 * read and write logic of the nested base class and supply only the text-to-number conversion.
 */
package com.lanbelor.acropolis.mobile.model.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Number adapters that also take numbers sent as text. Null and empty text read as null, so a
 * primitive field keeps its default.
 */
public final class NumberAdapters {
    /**
     * Holds no state, so the single shared instance can hand out any number of independent
     * adapters.
     */
    public static final NumberAdapters factory = new NumberAdapters();

    private NumberAdapters() {}

    public TypeAdapter<Integer> intAdapter() {
        return new NumberAdapter<Integer>() {
            @Override
            Integer parse(String text) {
                return Integer.valueOf(text);
            }
        };
    }

    public TypeAdapter<Long> longAdapter() {
        return new NumberAdapter<Long>() {
            @Override
            Long parse(String text) {
                return Long.valueOf(text);
            }
        };
    }

    public TypeAdapter<Float> floatAdapter() {
        return new NumberAdapter<Float>() {
            @Override
            Float parse(String text) {
                return Float.valueOf(text);
            }
        };
    }

    public TypeAdapter<Double> doubleAdapter() {
        return new NumberAdapter<Double>() {
            @Override
            Double parse(String text) {
                return Double.valueOf(text);
            }
        };
    }

    /**
     * read passes parse only trimmed, non-empty text. It turns a NumberFormatException from parse
     * into JsonSyntaxException, so Gson reports a malformed number as a syntax error.
     */
    private abstract static class NumberAdapter<N extends Number> extends TypeAdapter<N> {
        abstract N parse(String text);

        @Override
        public N read(JsonReader input) throws IOException {
            if (input.peek() == JsonToken.NULL) {
                input.nextNull();
                return null;
            }
            // nextString gives a JSON number as its text, so both forms go through parse.
            String text = input.nextString().trim();
            // Whitespace-only text such as "  " trims to empty and also reads as null.
            if (text.isEmpty()) {
                return null;
            }
            // Example: "12.5" given to intAdapter makes Integer.valueOf throw, and this fails with
            // "actual=12.5".
            try {
                return parse(text);
            } catch (NumberFormatException exc) {
                throw new JsonSyntaxException("Invalid number format. actual=" + text, exc);
            }
        }

        @Override
        public void write(JsonWriter out, N value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Always writes a JSON number, so a value read from the text "5" writes back as 5.
                out.value(value);
            }
        }
    }
}

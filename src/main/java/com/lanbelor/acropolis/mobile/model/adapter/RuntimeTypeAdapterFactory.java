/*
 * Gson asks create for each type it needs, and only the exact base type gets an adapter here. That
 * adapter fetches one delegate per registered subtype and reads a whole JSON object before
 * choosing the delegate by its label. When writing, it picks the delegate by the value's runtime
 * class and, without maintainType, puts the label in front of the delegate's fields. Every subtype
 * must be registered before Gson first creates the adapter, because create copies the
 * registrations into its own delegate maps at that point.
 */
package com.lanbelor.acropolis.mobile.model.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a value declared as the base type into the subtype that its type field names, e.g.
 * {"classType":"T",...} as Talk. With maintainType the type field stays in the object, so the
 * subtype reads it into its own field and writes it back itself. A label or subtype that was not
 * registered fails with JsonParseException.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<?> baseType;
    private final String typeFieldName;
    private final boolean maintainType;
    /**
     * registerSubtype fills this map and subtypeToLabel together. Registering the same label again
     * points it at the new class, while the earlier class keeps its own entry in subtypeToLabel.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName, boolean maintainType) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
        this.maintainType = maintainType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName, boolean maintainType) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, maintainType);
    }

    /**
     * Returns this so that registrations can be chained.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // The comparison is exact, so a request for a subtype itself falls through to Gson's other
        // adapters.
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so looking up a subtype's adapter does not
            // come back here.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe reads a JSON null as null and writes a null value as null, so read and write
        // never get null.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                // A value that is not a JSON object, such as an array, fails here with an
                // IllegalStateException.
                JsonObject object = element.getAsJsonObject();
                // Without maintainType the label is removed, so the subtype's delegate never sees
                // the type field.
                JsonElement labelElement = maintainType ? object.get(typeFieldName) : object.remove(typeFieldName);
                if (labelElement == null || labelElement.isJsonNull()) {
                    throw new JsonParseException("cannot deserialize " + baseType + " because it does not define a field named " + typeFieldName);
                }
                // A numeric label such as 1 is read as the string "1".
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label + "; did you forget to register a subtype?");
                }
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // The lookup uses the exact runtime class, so an unregistered subclass of a
                // registered subtype fails below.
                Class<?> subtype = value.getClass();
                String label = subtypeToLabel.get(subtype);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(subtype);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + subtype.getName() + "; did you forget to register a subtype?");
                }
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                // With maintainType the subtype's own type field is expected to carry the label,
                // so the delegate's output is written unchanged.
                if (maintainType) {
                    elementAdapter.write(out, object);
                    return;
                }
                // Without maintainType a field with the same name would clash with the added
                // label.
                if (object.has(typeFieldName)) {
                    throw new JsonParseException("cannot serialize " + subtype.getName() + " because it already defines a field named " + typeFieldName);
                }
                // The label goes first. Example: a Talk registered as "T" whose delegate writes
                // {"title":"x"} comes out as {"classType":"T","title":"x"}.
                JsonObject labelled = new JsonObject();
                labelled.addProperty(typeFieldName, label);
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    labelled.add(entry.getKey(), entry.getValue());
                }
                elementAdapter.write(out, labelled);
            }
        }.nullSafe();
    }
}

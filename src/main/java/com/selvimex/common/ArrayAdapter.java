/*
 * Reads a JSON value into a List whatever its shape: null gives an empty list, an array gives one
 * element per entry, and any other value gives a one-element list. Writing always produces an
 * array, or JSON null for a null list. As a result, a single element that was read in is written
 * back as an array of one.
 */
package com.selvimex.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter of a list whose JSON may be an array or a single element (read as a list of one),
 * used through ArrayAdapterFactory.
 */
public class ArrayAdapter<T> extends TypeAdapter<List<T>> {

    private final Class<T> adapterClass;

    public ArrayAdapter(Class<T> adapterClass) {
        this.adapterClass = adapterClass;
    }

    @Override
    public List<T> read(JsonReader reader) throws IOException {
        List<T> list = new ArrayList<T>();
        // A plain Gson instance parses each element, so elements get default Gson handling and not
        // the settings of the Gson that called this adapter.
        Gson gson = new Gson();
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            // The null token is consumed and an empty list is returned instead of null, so callers
            // can iterate without a check.
            return list;
        }
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(gson.<T>fromJson(reader, adapterClass));
            }
            reader.endArray();
        } else {
            // For example, {"id":1} is read as a list holding one element.
            list.add(gson.<T>fromJson(reader, adapterClass));
        }
        return list;
    }

    @Override
    public void write(JsonWriter writer, List<T> list) throws IOException {
        if (list == null) {
            writer.nullValue();
            return;
        }
        Gson gson = new Gson();
        writer.beginArray();
        for (T item : list) {
            gson.toJson(item, adapterClass, writer);
        }
        writer.endArray();
    }
}

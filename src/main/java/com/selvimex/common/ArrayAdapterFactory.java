/*
 * Gson factory that gives List types an ArrayAdapter built for the list's element class; for any
 * other type it returns null, so Gson falls back to its other adapters.
 */
package com.selvimex.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {

   @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        try {
            if (typeToken.getRawType() == List.class) {
                // A raw List, or an element type that is itself parameterized, makes a cast here
                // throw; the catch then leads to null.
                ParameterizedType type = (ParameterizedType) typeToken.getType();
                return (TypeAdapter<T>) new ArrayAdapter<Object>((Class<Object>) type.getActualTypeArguments()[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }
}

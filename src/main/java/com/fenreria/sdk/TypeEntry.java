package com.fenreria.sdk;

import com.google.gson.JsonObject;

/**
 * One asset entry of a native part: the asset id and its value.
 */
public class TypeEntry {
    private int id;
    private JsonObject value;

    public int getId() {
        return id;
    }

    public JsonObject getValue() {
        return value;
    }
}

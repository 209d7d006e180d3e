/*
 * A Gson exclusion strategy that drops fields by name alone, in every class, and never skips a
 * whole class.
 */
package com.valnerio.helpdesk.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Gson 序列化时略去的字段（本地状态，例如 sendmsg）
 */
public class ExclusionField implements ExclusionStrategy {

    private final List<String> fieldNames;

    public ExclusionField(String[] fieldNames) {
        this.fieldNames = Arrays.asList(fieldNames);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matches the Java field name, so a field of the same name in any nested class is dropped
        // too.
        return fieldNames.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}

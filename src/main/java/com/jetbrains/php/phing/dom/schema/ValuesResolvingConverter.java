/*
 * Converts an attribute string by accepting only members of a fixed value list, which it also
 * offers as completion variants.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ValuesResolvingConverter extends ResolvingConverter<String> {
    private final List<String> myValues;

    ValuesResolvingConverter(List<String> values) {
        myValues = values;
    }

    @NotNull
    public Collection<String> getVariants(ConvertContext context) {
        //noinspection ConstantConditions
        return myValues;
    }

    @Nullable
    public String fromString(@Nullable @NonNls String s, ConvertContext context) {
        // Null or unlisted text converts to null, which the DOM treats as an unresolved value;
        // toString returns its input unchanged.
        return s != null && myValues.contains(s) ? s : null;
    }

    @Nullable
    public String toString(@Nullable String t, ConvertContext context) {
        return t;
    }
}

// Stand-in for the IDE platform's converters of plain value types: text, booleans, numbers and enums.
package com.intellij.util.xml.impl;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DomPlainConverter extends Converter<Object> {
  private final Class<?> myType;

  public DomPlainConverter(@NotNull Class<?> type) {
    myType = type;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @Nullable Object fromString(@Nullable String s, ConvertContext context) {
    if (s == null) return null;
    if (myType == Boolean.class || myType == boolean.class) {
      String value = s.trim();
      if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)) return Boolean.TRUE;
      if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value)) return Boolean.FALSE;
      return null;
    }
    try {
      if (myType == Integer.class || myType == int.class) return Integer.valueOf(s.trim());
      if (myType == Long.class || myType == long.class) return Long.valueOf(s.trim());
      if (myType == Double.class || myType == double.class) return Double.valueOf(s.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
    if (myType.isEnum()) {
      for (Object constant : myType.getEnumConstants()) {
        if (((Enum)constant).name().equalsIgnoreCase(s.trim())) return constant;
      }
      return null;
    }
    return s;
  }

  @Override
  public @Nullable String toString(@Nullable Object o, ConvertContext context) {
    return o == null ? null : o instanceof Enum<?> e ? e.name().toLowerCase() : o.toString();
  }

  @Override
  public @Nullable String getErrorMessage(@Nullable String s, ConvertContext context) {
    return "Cannot convert '" + s + "' to " + myType.getSimpleName();
  }
}

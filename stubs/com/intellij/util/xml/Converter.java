// Stand-in for the IDE platform's DOM Converter: turns the text of a DOM value to and from its typed value.
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

public abstract class Converter<T> {
  public abstract @Nullable T fromString(@Nullable String s, ConvertContext context);

  public abstract @Nullable String toString(@Nullable T t, ConvertContext context);

  /** The message shown when the text does not convert. */
  public @Nullable String getErrorMessage(@Nullable String s, ConvertContext context) {
    return "Cannot resolve '" + s + "'";
  }
}

// Stand-in for the IDE platform's GenericDomValue: a DOM element whose text is converted to a typed value.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericDomValue<T> extends DomElement {
  /** The text converted by the element's converter; null when it is absent or does not convert. */
  @Nullable T getValue();

  /** The text with the element's reference injectors applied. */
  @Nullable String getStringValue();

  /** The text as written. */
  @Nullable String getRawText();

  @NotNull Converter<T> getConverter();

  void setStringValue(String value);
}

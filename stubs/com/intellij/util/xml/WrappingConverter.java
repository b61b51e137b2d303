// Stand-in for the IDE platform's WrappingConverter: hands conversion to a converter chosen per DOM value (plain text when none).
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class WrappingConverter extends Converter<Object> {
  public abstract @Nullable Converter getConverter(@NotNull GenericDomValue domElement);

  public @NotNull List<Converter> getConverters(@NotNull GenericDomValue domElement) {
    Converter converter = getConverter(domElement);
    return converter == null ? Collections.emptyList() : Collections.singletonList(converter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public @Nullable Object fromString(@Nullable String s, ConvertContext context) {
    // Only getConverter counts here; the platform tries each of getConverters until one gives
    // non-null.
    Converter converter = getConverter((GenericDomValue)context.getInvocationElement());
    return converter == null ? s : converter.fromString(s, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  public @Nullable String toString(@Nullable Object t, ConvertContext context) {
    Converter converter = getConverter((GenericDomValue)context.getInvocationElement());
    return converter == null ? (t == null ? null : t.toString()) : converter.toString(t, context);
  }
}

// Stand-in for the IDE platform's ResolvingConverter: a converter that also lists the values it accepts.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class ResolvingConverter<T> extends Converter<T> {
  public abstract @NotNull Collection<? extends T> getVariants(ConvertContext context);
}

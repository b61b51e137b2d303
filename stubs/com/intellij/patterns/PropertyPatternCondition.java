// Stand-in for the IDE platform's PropertyPatternCondition: a condition that tests one property of the object with a pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PropertyPatternCondition<T, P> extends PatternCondition<T> {
  private final ElementPattern<? extends P> myPropertyPattern;

  public PropertyPatternCondition(@Nullable String methodName, @NotNull ElementPattern<? extends P> propertyPattern) {
    super(methodName);
    myPropertyPattern = propertyPattern;
  }

  public @NotNull ElementPattern<? extends P> getValuePattern() {
    return myPropertyPattern;
  }

  public abstract @Nullable P getPropertyValue(@NotNull Object o);

  @Override
  public boolean accepts(@NotNull T t, ProcessingContext context) {
    return myPropertyPattern.accepts(getPropertyValue(t), context);
  }
}

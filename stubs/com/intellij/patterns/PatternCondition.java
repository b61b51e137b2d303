// Stand-in for the IDE platform's PatternCondition: one named condition added to a pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(@Nullable String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public @Nullable String getDebugMethodName() {
    return myDebugMethodName;
  }

  public abstract boolean accepts(@NotNull T t, ProcessingContext context);

  @Override
  public String toString() {
    return String.valueOf(myDebugMethodName);
  }
}

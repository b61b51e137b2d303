// Stand-in for the IDE platform's CompletionProvider: adds items at places a contributor's pattern matched.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public abstract class CompletionProvider<V extends CompletionParameters> {
  protected CompletionProvider() {
  }

  protected abstract void addCompletions(@NotNull V parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result);

  public final void addCompletionVariants(@NotNull V parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    addCompletions(parameters, context, result);
  }
}

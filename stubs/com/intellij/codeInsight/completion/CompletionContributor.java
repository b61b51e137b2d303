// Stand-in for the IDE platform's CompletionContributor: an extension that adds items to completion lists.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public abstract class CompletionContributor {
  /** Adds this contributor's items for the place; a contributor overrides it to add any. */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
  }
}

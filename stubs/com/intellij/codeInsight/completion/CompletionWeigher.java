// Stand-in for the IDE platform's CompletionWeigher: a weigher (registered with key "completion") that ranks completion items for the default sorter; higher first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.Weigher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompletionWeigher extends Weigher<LookupElement, CompletionLocation> {
  @Override
  public abstract @Nullable Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location);
}

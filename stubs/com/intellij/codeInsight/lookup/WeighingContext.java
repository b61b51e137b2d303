// Stand-in for the IDE platform's WeighingContext: what a weigher may ask about the completion in progress.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.PrefixMatcher;
import org.jetbrains.annotations.NotNull;

public interface WeighingContext {
  @NotNull String itemPattern(@NotNull LookupElement element);

  @NotNull PrefixMatcher itemMatcher(@NotNull LookupElement item);
}

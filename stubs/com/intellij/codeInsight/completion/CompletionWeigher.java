// Stand-in for the IDE platform's CompletionWeigher: an extension that weighs completion items for the default sorter (higher first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompletionWeigher {
  public static final ExtensionPointName<CompletionWeigher> EP_NAME = ExtensionPointName.create("com.intellij.completion.weigher");

  public abstract @Nullable Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location);
}

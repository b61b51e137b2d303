// Stand-in for the IDE platform's InsertHandler: what choosing a completion item does after its lookup string is in the document.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(@NotNull InsertionContext context, @NotNull T item);
}

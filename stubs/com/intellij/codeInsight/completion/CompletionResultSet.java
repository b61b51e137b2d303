// Stand-in for the IDE platform's CompletionResultSet: collects the items of a completion list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public abstract class CompletionResultSet {
  public abstract void addElement(@NotNull LookupElement element);

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }
}

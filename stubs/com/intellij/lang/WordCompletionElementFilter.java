// Stand-in for the IDE platform's WordCompletionElementFilter: a language extension for where completion of plain words is offered.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface WordCompletionElementFilter {
  boolean isWordCompletionEnabledIn(IElementType element);

  default boolean isWordCompletionInDumbModeEnabled() {
    return true;
  }
}

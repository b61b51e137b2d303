// Stand-in for the IDE platform's WhiteSpaceFormattingStrategyAdapter: a strategy with no white-space nodes of its own, for languages to extend.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public abstract class WhiteSpaceFormattingStrategyAdapter implements WhiteSpaceFormattingStrategy {
  @Override
  public boolean containsWhitespacesOnly(@NotNull ASTNode node) {
    return false;
  }
}

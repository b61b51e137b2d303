// Stand-in for the IDE platform's WhiteSpaceFormattingStrategy: tells the formatter which nodes of a language count as white space.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public interface WhiteSpaceFormattingStrategy {
  boolean containsWhitespacesOnly(@NotNull ASTNode node);
}

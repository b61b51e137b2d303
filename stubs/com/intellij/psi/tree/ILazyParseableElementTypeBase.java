// Stand-in for the IDE platform's ILazyParseableElementTypeBase: a node type whose children are parsed from its text on demand.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public interface ILazyParseableElementTypeBase {
  /** Parses the chameleon's text and returns the first of the nodes that become its children. */
  ASTNode parseContents(@NotNull ASTNode chameleon);
}

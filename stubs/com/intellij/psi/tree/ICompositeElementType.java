// Stand-in for the IDE platform's ICompositeElementType: an element type that creates its own AST node.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public interface ICompositeElementType {
  @NotNull ASTNode createCompositeNode();
}

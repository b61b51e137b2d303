// Stand-in for the IDE platform's FileASTNode: the root node of a file's syntax tree.
package com.intellij.lang;

import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public interface FileASTNode extends ASTNode {
  @NotNull CharTable getCharTable();

  default boolean isParsed() { return true; }
}

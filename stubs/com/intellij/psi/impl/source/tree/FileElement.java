// Stand-in for the IDE platform's FileElement: the root node of a file's syntax tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public class FileElement extends LazyParseableElement implements com.intellij.lang.FileASTNode {
  public FileElement(@NotNull IElementType type, @NotNull CharSequence text) { super(type, text); }

  @Override
  protected PsiElement createPsiNoLock() {
    throw new IllegalStateException("the file node gets its PSI from the file that holds it");
  }

  @Override
  public @NotNull CharTable getCharTable() { return CharTable.IDENTITY; }
}

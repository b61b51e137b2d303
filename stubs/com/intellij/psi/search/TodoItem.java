// Stand-in for the IDE platform's TodoItem: a TODO found in a comment.
package com.intellij.psi.search;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface TodoItem {
  TodoItem[] EMPTY_ARRAY = new TodoItem[0];

  @NotNull PsiFile getFile();

  @NotNull TextRange getTextRange();
}

// Stand-in for the IDE platform's SelfManagingCommenter: a commenter that comments and uncomments lines and blocks itself.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelfManagingCommenter<T extends CommenterDataHolder> {
  CommenterDataHolder EMPTY_STATE = new CommenterDataHolder();

  @Nullable T createLineCommentingState(int startLine, int endLine, @NotNull Document document, @NotNull PsiFile file);

  @Nullable T createBlockCommentingState(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull PsiFile file);

  void commentLine(int line, int offset, @NotNull Document document, @NotNull T data);

  void uncommentLine(int line, int offset, @NotNull Document document, @NotNull T data);

  boolean isLineCommented(int line, int offset, @NotNull Document document, @NotNull T data);

  @Nullable String getCommentPrefix(int line, @NotNull Document document, @NotNull T data);

  @Nullable TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull T data);

  @Nullable String getBlockCommentPrefix(int selectionStart, @NotNull Document document, @NotNull T data);

  @Nullable String getBlockCommentSuffix(int selectionEnd, @NotNull Document document, @NotNull T data);

  void uncommentBlockComment(int startOffset, int endOffset, Document document, T data);

  @NotNull TextRange insertBlockComment(int startOffset, int endOffset, Document document, T data);
}

// Stand-in for the IDE platform's ElementManipulator: changes the text content of a kind of PSI element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementManipulator<T extends PsiElement> {
  @Nullable T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) throws IncorrectOperationException;

  @Nullable T handleContentChange(@NotNull T element, String newContent) throws IncorrectOperationException;

  @NotNull TextRange getRangeInElement(@NotNull T element);
}

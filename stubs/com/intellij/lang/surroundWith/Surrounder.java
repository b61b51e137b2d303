// Stand-in for the IDE platform's Surrounder: puts a construct (if, loop, try...) around selected elements.
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Surrounder {
  @NotNull String getTemplateDescription();

  boolean isApplicable(PsiElement @NotNull [] elements);

  /** Surrounds the elements; returns the range to select (or put the caret at) afterwards. */
  @Nullable TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, PsiElement @NotNull [] elements)
    throws IncorrectOperationException;
}

// Stand-in for the IDE platform's ExpressionContext: where a live template is being expanded, for its expressions.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExpressionContext {
  @NotNull Project getProject();

  @Nullable Editor getEditor();

  int getStartOffset();

  int getTemplateStartOffset();

  int getTemplateEndOffset();

  @Nullable PsiElement getPsiElementAtStartOffset();

  @Nullable Result getVariableValue(String variableName);
}

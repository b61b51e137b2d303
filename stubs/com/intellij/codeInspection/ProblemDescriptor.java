// Stand-in for the IDE platform's ProblemDescriptor: a problem found in a range of elements of a file.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  /** The problem's range relative to the start element, or null for the whole of it. */
  @Nullable TextRange getTextRangeInElement();

  /** The 0-based line of the problem's start. */
  int getLineNumber();

  @NotNull ProblemHighlightType getHighlightType();

  boolean isAfterEndOfLine();

  void setTextAttributes(TextAttributesKey key);

  boolean showTooltip();
}

package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import org.jetbrains.annotations.NonNls;

/**
 * Puts the selection into a foreach loop; afterwards the placeholder array is selected.
 */
public class PhpForeachSurrounder extends PhpControlStatementSurrounder {
  @NlsSafe private static final String FOREACH = "foreach";

  @Override
  public String getTemplateDescription() {
    return FOREACH;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    return "foreach ($a as $item) {\n}";
  }

  @Override
  protected TextRange getSurroundSelectionRange(ControlStatement statement) {
    // Only a ForeachStatement has an array to select; another statement, or one parsed without an
    // array, falls back to the base class's selection.
    PsiElement array = statement instanceof ForeachStatement ? ((ForeachStatement)statement).getArray() : null;
    return array != null ? array.getTextRange() : super.getSurroundSelectionRange(statement);
  }
}

package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the selected statements the body of a new function; afterwards the placeholder name is
 * selected.
 */
public class PhpFunctionSurrounder extends PhpStatementSurrounder<Function> {
  @NlsSafe private static final String FUNCTION = "function";

  @Override
  public String getTemplateDescription() {
    return FUNCTION;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    return "function a()\n{\n}";
  }

  @Override
  protected @NotNull Function createStatement(@NotNull Project project, PsiElement @NotNull [] elements) {
    // Overridden so the template is parsed as a function declaration rather than as a control
    // statement.
    return PhpPsiElementFactory.createFunction(project, getStatementTemplate(project, elements));
  }

  @Override
  protected TextRange getSurroundSelectionRange(Function function) {
    PsiElement name = function.getNameIdentifier();
    // With no name identifier, the selection is empty and sits at the function's start.
    return name != null ? name.getTextRange() : TextRange.from(function.getTextRange().getStartOffset(), 0);
  }

  @Override
  protected PsiElement getInsertInto(Function function) {
    // The statements go into the braces, the function's first GroupStatement child; this is null
    // if the parsed template has none.
    return PsiTreeUtil.getChildOfType(function, GroupStatement.class);
  }
}

package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;

/**
 * Puts the selection into the then-branch of an if with an empty else branch.
 */
public class PhpIfElseSurrounder extends PhpControlStatementSurrounder {
  @NlsSafe private static final String IF_ELSE = "if / else";

  @Override
  public String getTemplateDescription() {
    return IF_ELSE;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    // Of the two blocks, the selected statements go into the first one; $a stands for the
    // condition.
    return "if ($a) {\n} else {\n}";
  }
}

package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;

/**
 * Surrounds the selection with a plain if; PhpIfElseSurrounder adds the empty else.
 */
public class PhpIfSurrounder extends PhpControlStatementSurrounder {
  /**
   * This is the text the Surround With popup lists for this template.
   */
  @NlsSafe private static final String DESCRIPTION = "if";

  @Override
  public String getTemplateDescription() {
    return DESCRIPTION;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    // $a is the placeholder condition, selected afterwards; the selected statements go into the body.
    return "if ($a) {\n}";
  }
}

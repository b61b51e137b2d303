package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;

/**
 * Wraps the selected statements in a counting for loop whose upper bound is left as the
 * placeholder $a.
 */
public class PhpForSurrounder extends PhpControlStatementSurrounder {
  @NlsSafe private static final String DESCRIPTION = "for";

  @Override
  public String getTemplateDescription() {
    return DESCRIPTION;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    // $a is the placeholder condition, selected afterwards; the selected statements go into the body.
    return "for ($i = 0; $i < $a; $i++) {\n}";
  }
}

/*
 * Wraps selected statements in a while loop; only the menu label and the template are defined
 * here, and the remaining behavior comes from PhpControlStatementSurrounder.
 */
package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;

public class PhpWhileSurrounder extends PhpControlStatementSurrounder {
  @NlsSafe private static final String WHILE = "while";

  @Override
  public String getTemplateDescription() {
    return WHILE;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    // The template's condition is a placeholder variable and its body an empty braced block.
    return "while ($a)\n{ }";
  }
}

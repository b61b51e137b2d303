package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import org.jetbrains.annotations.NonNls;

/**
 * Puts the selected statements into braces, a block of their own; the caret goes after the block.
 */
public class PhpBlockSurrounder extends PhpStatementSurrounder<GroupStatement> {
  /**
   * The text offered in the surround menu.
   */
  @NlsSafe private static final String BLOCK = "{ }";

  @Override
  public String getTemplateDescription() {
    return BLOCK;
  }

  @Override
  @NonNls
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    // The selected statements go inside these braces, since getInsertInto returns the block
    // itself.
    return "{\n}";
  }

  @Override
  protected TextRange getSurroundSelectionRange(GroupStatement block) {
    // An empty range at the block's end offset leaves the caret just after the closing brace.
    return TextRange.from(block.getTextRange().getEndOffset(), 0);
  }

  @Override
  protected PsiElement getInsertInto(GroupStatement block) {
    return block;
  }
}

package com.jetbrains.php.surroundWith;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/**
 * Base for surrounders that put the selection into the body of a control statement (if, while,
 * for...); afterwards the placeholder condition is selected so it can be typed over.
 */
abstract class PhpControlStatementSurrounder extends PhpStatementSurrounder<ControlStatement> {
  @Override
  protected TextRange getSurroundSelectionRange(ControlStatement statement) {
    PhpPsiElement condition = statement.getCondition();
    // The placeholder condition is selected; without one the caret goes to the start of the
    // statement.
    return condition != null ? condition.getTextRange() : TextRange.from(statement.getTextRange().getStartOffset(), 0);
  }

  @Override
  protected PsiElement getInsertInto(ControlStatement statement) {
    // The statements are inserted into the body of the control statement.
    return statement.getStatement();
  }
}

/*
 * Swaps the two operands of the binary expression that encloses the caret, keeping the operator.
 * isAvailable takes the nearest enclosing binary expression, skips it if its subtree has parse
 * errors, and picks one of three texts from the operator's kind. invoke rewrites the same
 * expression that isAvailable found.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFlipBinaryExpressionIntention extends PsiElementBaseIntentionAction {

  @Override
  public @NotNull @IntentionFamilyName String getFamilyName() {
    return getFamilyNameText();
  }

  /**
   * A binary expression whose subtree contains error elements gives null, so broken code is never
   * flipped.
   */
  private static @Nullable BinaryExpression getBinaryExpression(@NotNull PsiElement element) {
    BinaryExpression binaryExpression = PsiTreeUtil.getParentOfType(element, BinaryExpression.class);
    if (binaryExpression == null || PsiTreeUtil.hasErrorElements(binaryExpression)) {
      return null;
    }
    return binaryExpression;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    final BinaryExpression binaryExpression = getBinaryExpression(element);
    if (binaryExpression != null) {
      final PsiElement operation = binaryExpression.getOperation();
      assert operation != null;
      final String operationText = operation.getText();
      final IElementType operator = operation.getNode().getElementType();
      // Commutative operators that short-circuit get their own text, other commutative operators
      // another, and non-commutative operators a third; the action is offered for all three.
      if (PhpLangUtil.isCommutativeOperator(operator)) {
        if (PhpLangUtil.isShortCircuitOperator(operator)) {
          setText(PhpBundle.message("intention.flip.binary.expression.text2", operationText));
        } else {
          setText(PhpBundle.message("intention.flip.binary.expression.text1", operationText));
        }
      } else {
        setText(PhpBundle.message("intention.flip.binary.expression.text3", operationText));
      }
      return true;
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull Editor editor,
                     @NotNull PsiElement element) throws IncorrectOperationException {
    final BinaryExpression binaryExpression = getBinaryExpression(element);
    assert binaryExpression != null;
    final PsiElement leftOperand = binaryExpression.getLeftOperand();
    assert leftOperand != null;
    final PsiElement rightOperand = binaryExpression.getRightOperand();
    assert rightOperand != null;
    // The copy is taken first because replacing the left operand changes the live tree. Both
    // replacements read from the unchanged copy, so "$a - $b" becomes "$b - $a".
    final BinaryExpression copyOfBinaryExpression = (BinaryExpression)binaryExpression.copy();
    leftOperand.replace(copyOfBinaryExpression.getRightOperand());
    rightOperand.replace(copyOfBinaryExpression.getLeftOperand());
  }

  @IntentionFamilyName
  private static String getFamilyNameText() {
    return PhpBundle.message("intention.flip.binary.expression.family.name");
  }
}

/*
 * Negates the PHP binary expression at the caret as an editor intention, keeping the overall value
 * by toggling an outer `!` and inverting the expression inside it. It is offered only when the
 * binary operator has a counterpart in the operator pair table. For logical operators both
 * operands are inverted recursively (De Morgan); for comparisons only the operator is swapped. New
 * code is built as text, parsed through the PSI element factory, and parentheses the
 * unnecessary-parentheses inspection rejects are removed afterwards.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.codeSmell.PhpTernaryExpressionCanBeReplacedWithConditionInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpExpressionWithoutClarifyingParenthesesInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNegateExpressionIntention extends PsiElementBaseIntentionAction {
  /**
   * Each pair is looked up in both directions, so `<=` maps back to `>` and `!=` to `==`; an
   * operator in no pair makes the intention unavailable.
   */
  private static final Collection<Pair<String, String>> OUR_OPERATORS_PAIRS =
    Arrays.asList(Pair.create("||", "&&"),
                  Pair.create("and", "or"),
                  Pair.create("===", "!=="),
                  Pair.create("==", "!="),
                  Pair.create(">", "<="),
                  Pair.create(">=", "<")
    );

  /**
   * Operators in this set get their operands inverted as well, not just the operator swapped.
   */
  private static final TokenSet LOGICAL_OPS = PhpTokenTypes.tsLOGICAL_OPS;

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("negate.boolean.expression");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    // Besides the yes/no answer, this sets the shown action text, e.g. "==" gives a text naming
    // "==" and "!=".
    BinaryExpression expression = getBinaryExpression(element);
    if (expression == null) return false;

    PsiElement operation = expression.getOperation();
    if (operation == null) return false;

    String text = operation.getText();
    String invertedOperatorText = getInvertedOperatorText(text);
    if (invertedOperatorText == null) return false;

    setText(PhpBundle.message("intention.name.replace.with", text, invertedOperatorText));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    BinaryExpression binaryExpression = getBinaryExpression(element);
    if (binaryExpression == null) return;

    // Parentheses around the expression are skipped so that `!(($a == $b))` is still seen as
    // already negated.
    PsiElement parentWithParentheses = PhpTernaryExpressionCanBeReplacedWithConditionInspection.skipParentParenthesis(binaryExpression);
    PsiElement parent = parentWithParentheses.getParent();
    // If a `!` already negates the expression it is removed; otherwise a new `!` is put around it,
    // and in both cases the inner expression is inverted next.
    if (!(parent instanceof UnaryExpression && isNegation((UnaryExpression)parent))) {
      PsiElement replacement = createNotUnaryExpression(project, binaryExpression);
      PsiElement parentPar = binaryExpression.getParent();
      PsiElement oldBinary;
      // When the binary expression sits directly in parentheses, the parenthesized whole is
      // replaced, since the new `!(...)` brings its own parentheses and they would otherwise be
      // doubled.
      if (parentPar instanceof ParenthesizedExpression) {
        oldBinary = parentPar.replace(replacement);
      }
      else {
        oldBinary = binaryExpression.replace(replacement);
      }
      // replace returns the inserted copy, not the old element, so the binary expression is looked
      // up again inside it for the inversion step.
      binaryExpression = PsiTreeUtil.findChildOfType(oldBinary, BinaryExpression.class);
    }
    else
      binaryExpression = (BinaryExpression) parent.replace(binaryExpression);
    // Stops if the inserted element contains no binary expression.
    if (binaryExpression == null) return;
    PsiElement invertedExpression = createInvertedExpression(binaryExpression,
                                                             createInvertedOperation(binaryExpression.getOperation()));
    if (invertedExpression == null) return;
    binaryExpression.replace(invertedExpression);
  }

  /**
   * Looks first for an enclosing binary expression; only if none is found, for an enclosing `!`
   * whose unparenthesized operand is binary, e.g. a caret on the `!` of `!($a == $b)`.
   */
  private static BinaryExpression getBinaryExpression(@NotNull PsiElement element) {
    BinaryExpression expression =
      PhpPsiUtil.getParentByCondition(element, false, BinaryExpression.class::isInstance);
    if (expression != null) return expression;
    UnaryExpression unaryExpression =
      PhpPsiUtil.getParentByCondition(element, false, UnaryExpression.class::isInstance);
    if (unaryExpression == null || !isNegation(unaryExpression)) return null;
    return ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(unaryExpression.getValue()), BinaryExpression.class);
  }

  public static boolean isNegation(UnaryExpression parent) {
    return PhpPsiUtil.isOfType(parent.getOperation(), PhpTokenTypes.opNOT);
  }

  /**
   * Parentheses are peeled recursively, an existing `!` is cancelled (`!$x` becomes `$x`), and
   * anything else gets `!(...)`, falling back to `!text` when the parentheses are judged
   * unnecessary, e.g. `$x` becomes `!$x`.
   */
  @NotNull
  private static PsiElement createNotUnaryExpression(@NotNull Project project, PsiElement expression) {
    if (expression instanceof ParenthesizedExpression) {
      return createNotUnaryExpression(project, ((ParenthesizedExpression)expression).getArgument());
    }
    else if (expression instanceof UnaryExpression && isNegation((UnaryExpression)expression)) {
      return PhpPsiUtil.unparenthesize(((UnaryExpression)expression).getValue());
    }
    else {
      UnaryExpression newUnary = PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class,
                                                                           "!(" + expression.getText() + ")");
      // The cast relies on the operand of the freshly parsed `!(...)` being the parenthesized
      // expression.
      if (PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)newUnary.getValue())) {
        return PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class, "!" + expression.getText());
      }
      else {
        return newUnary;
      }
    }
  }

  @Nullable
  private static PsiElement createInvertedExpression(@NotNull BinaryExpression expression,
                                                     PsiElement invertedOperation) {
    PsiElement left = expression.getLeftOperand();
    PsiElement right = expression.getRightOperand();

    // For logical and/or both operands are negated too (De Morgan), e.g. "$a && $b"
    // becomes "!$a || !$b"; comparison operators only swap the operator and keep the operands as
    // they are.
    if (LOGICAL_OPS.contains(expression.getOperationType())) {
      // Each operand is inverted through the public overload, so `$a && !$b` becomes `!$a || $b`.
      left = PhpExpressionWithoutClarifyingParenthesesInspection.wrapInParens(createInvertedExpression(left));
      right = PhpExpressionWithoutClarifyingParenthesesInspection.wrapInParens(createInvertedExpression(right));
    }

    // A missing operand, e.g. from incomplete code, leaves nothing to build, so null is returned.
    if (left == null || right == null) return null;
    assert invertedOperation != null: expression.getText();
    // The operands are joined as text with single spaces and parsed again, so their original
    // formatting inside is kept but spacing around the operator is not.
    String binaryExpressionText = String.format("%s %s %s", left.getText(), invertedOperation.getText(), right.getText());
    BinaryExpression invertedExpression =
      PhpPsiElementFactory.createPhpPsiFromText(expression.getProject(), BinaryExpression.class, binaryExpressionText);
    // Parentheses added for the operands are removed again where the inspection finds them
    // unneeded; this edits the new tree in place.
    unwrapIfNecessary(invertedExpression.getLeftOperand());
    unwrapIfNecessary(invertedExpression.getRightOperand());
    return invertedExpression;
  }

  /**
   * Returns the element now in the tree: the extracted inner expression after a replacement,
   * otherwise the argument unchanged.
   */
  public static PsiElement unwrapIfNecessary(PsiElement checkRoot) {
    if (checkRoot instanceof ParenthesizedExpression &&
        PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)checkRoot)) {
      PsiElement extractedLeft = ((ParenthesizedExpression)checkRoot).extract();
      return checkRoot.replace(extractedLeft);
    }
    return checkRoot;
  }

  @Nullable
  public static PsiElement createInvertedExpression(@Nullable PsiElement expression) {
    if (expression instanceof ParenthesizedExpression) {
      return createInvertedExpression(((ParenthesizedExpression)expression).getArgument());
    }
    else if (expression instanceof BinaryExpression) {
      PsiElement invertedOperation = createInvertedOperation(((BinaryExpression)expression).getOperation());

      if (invertedOperation != null) {
        return createInvertedExpression((BinaryExpression)expression, invertedOperation);
      }
    }

    if (PhpLangUtil.isTrue(expression)) {
      return PhpPsiElementFactory.createConstantReference(expression.getProject(), "false");
    }

    if (PhpLangUtil.isFalse(expression)) {
      return PhpPsiElementFactory.createConstantReference(expression.getProject(), "true");
    }

    return expression != null ? createNotUnaryExpression(expression.getProject(), expression) : null;
  }

  /**
   * A PSI element is needed rather than text, so the inverted operator is taken from a dummy `$a
   * op $b` expression parsed for this purpose.
   */
  @Nullable
  private static PsiElement createInvertedOperation(@Nullable PsiElement operation) {
    String invertedOperatorText = operation != null ? getInvertedOperatorText(operation.getText()) : null;
    if (invertedOperatorText == null) {
      return null;
    }
    BinaryExpression binaryExpression =
      PhpPsiElementFactory.createPhpPsiFromText(operation.getProject(), BinaryExpression.class, "$a " + invertedOperatorText + " $b");
    return binaryExpression.getOperation();
  }

  @Nullable
  private static String getInvertedOperatorText(String operationText) {
    // The comparison is exact and case-sensitive, so `and` matches but `AND` does not; `&&`
    // matches the second side of the first pair and yields `||`.
    Pair<String, String> pair = ContainerUtil.find(OUR_OPERATORS_PAIRS, operatorPair -> operatorPair.first.equals(operationText) ||
                                                                                                                                                operatorPair.second.equals(
                                                                                                                                                  operationText));
    if (pair == null) {
      return null;
    }
    return pair.first.equals(operationText) ? pair.second : pair.first;
  }
}

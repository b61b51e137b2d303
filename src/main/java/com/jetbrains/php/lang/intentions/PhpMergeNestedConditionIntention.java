/*
 * Offers an editor intention that turns an if or elseif whose body holds only a nested if into one
 * statement whose condition joins both conditions with &&. Both isAvailable and invoke get the
 * outer and inner statements from getOuterAndInnerConditionsToMerge, which subclasses override to
 * start from the other end of the pair. invoke builds the merged condition from the source text of
 * both conditions, moves comments that sit beside the inner if to just before the outer statement,
 * swaps in the merged condition, and then puts the inner if's body in place of the outer body.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMergeNestedConditionIntention extends BaseElementAtCaretIntentionAction {
  public static final @Nls String NAME = PhpBundle.message("merge.nested.conditions");

  /**
   * Returned when no pair is found; both parts are null, so the instanceof tests in isAvailable
   * and the null checks in invoke reject it.
   */
  protected static final Pair<If, If> NULL_PAIR = Pair.create(null, null);

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<? extends ControlStatement, If> pair = getOuterAndInnerConditionsToMerge(element);

    ControlStatement first = pair.getFirst();
    // The outer statement must be an if with no elseif or else branch, or an elseif with no next
    // sibling when whitespace is ignored; the inner if must also have no else branches, and a null
    // inner if fails that check.
    return (first instanceof If && ifWithoutElseBranches((If)first) || (first instanceof ElseIf &&
                                                                        PhpPsiUtil.getNextSiblingIgnoreWhitespace(first, true) == null)) &&
           ifWithoutElseBranches(pair.getSecond());
  }

  protected @NotNull Pair<? extends ControlStatement, If> getOuterAndInnerConditionsToMerge(@NotNull PsiElement position) {
    // The caret element's parent is taken as the outer statement, for example when the caret is on
    // the if keyword.
    ControlStatement currentIf = ObjectUtils.tryCast(position.getParent(), ControlStatement.class);
    if (currentIf == null) return NULL_PAIR;
    return Pair.create(currentIf, getInnerOnlyIf(currentIf.getStatement()));
  }

  private static boolean ifWithoutElseBranches(If parentIf) {
    return parentIf != null && parentIf.getElseIfBranches().length == 0 && parentIf.getElseBranch() == null;
  }

  public static @Nullable If getInnerOnlyIf(@Nullable PsiElement statement) {
    // A braced body yields an if only when its single statement is an If; a body that is itself an
    // If is returned as is.
    if (statement instanceof GroupStatement) {
      return ObjectUtils.tryCast(((GroupStatement)statement).getOnlyStatement(), If.class);
    }
    return ObjectUtils.tryCast(statement, If.class);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<? extends ControlStatement, If> pair = getOuterAndInnerConditionsToMerge(element);
    ControlStatement outerIf = pair.getFirst();
    if (outerIf == null) return;
    If innerIf = pair.getSecond();
    if (innerIf == null) return;
    PhpPsiElement condition = outerIf.getCondition();
    if (condition == null) return;
    PhpPsiElement innerCondition = innerIf.getCondition();
    if (innerCondition == null) return;

    PsiElement mergedCondition = createMergedCondition(project, condition, innerCondition);

    Statement innerOnlyIfStatement = innerIf.getStatement();
    if (innerOnlyIfStatement == null) return;

    Statement outerStatement = outerIf.getStatement();
    if (outerStatement == null) return;

    // Comments that are direct children of the outer body would be lost when that body is replaced
    // at the end, so they are copied before the outer statement first.
    PsiComment[] commentsOutsideInnerIf = PsiTreeUtil.getChildrenOfType(outerStatement, PsiComment.class);
    if (commentsOutsideInnerIf != null) {
      for (PsiComment comment : commentsOutsideInnerIf) {
        outerIf.getParent().addBefore(comment, outerIf);
      }
    }

    condition.replace(mergedCondition);

    // For example, if ($a) { if ($b) { f(); } } becomes if ($a && $b) { f(); }.
    outerStatement.replace(innerOnlyIfStatement);
  }

  private static @NotNull PsiElement createMergedCondition(@NotNull Project project,
                                                           @NotNull PhpPsiElement condition,
                                                           @NotNull PhpPsiElement innerCondition) {
    // Each operand is wrapped in parentheses so operator precedence survives, so the parse must
    // yield a binary expression with parenthesized operands; for $a || $b and $c the text is ($a
    // || $b) && ($c), and the second pair of parentheses is then dropped, giving ($a || $b) && $c.
    BinaryExpression mergedExpression = PhpPsiElementFactory.createPhpPsiFromText(
      project, BinaryExpression.class, String.format("(%s) && (%s)", condition.getText(), innerCondition.getText()));
    unparenthesizeIfNecessary(condition, (ParenthesizedExpression)mergedExpression.getLeftOperand());
    unparenthesizeIfNecessary(innerCondition, (ParenthesizedExpression)mergedExpression.getRightOperand());
    return mergedExpression;
  }

  private static void unparenthesizeIfNecessary(@NotNull PhpPsiElement originalOperand,
                                                @Nullable ParenthesizedExpression parenthesizedOperand) {
    // The added parentheses are removed only when the original operand was not itself
    // parenthesized and the inspection judges them unnecessary; a null operand is skipped.
    if (parenthesizedOperand != null &&
        !(originalOperand instanceof ParenthesizedExpression) &&
        PhpUnnecessaryParenthesesInspection.isParensUnnecessary(parenthesizedOperand)) {
      parenthesizedOperand.replace(parenthesizedOperand.unparenthesize());
    }
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return NAME;
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }
}

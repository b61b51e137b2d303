/*
 * Turns a statement containing a ternary expression into an if/else that repeats the whole
 * statement in both branches, once with the true variant and once with the false variant in place
 * of the ternary. isAvailable finds the enclosing ternary and its statement and sets the action
 * text. invoke rebuilds the statement from text offsets and swaps in the parsed if.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;

public class PhpReplaceTernaryWithIfIntention extends PsiElementBaseIntentionAction {

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    TernaryExpression ternaryExpression = (TernaryExpression)PhpPsiUtil.getParentByCondition(element, TernaryExpression.INSTANCEOF);
    if (ternaryExpression != null) {
      final PsiElement trueVariant = ternaryExpression.getTrueVariant();
      final PsiElement falseVariant = ternaryExpression.getFalseVariant();
      final PsiElement condition = ternaryExpression.getCondition();
      // All three parts must be present; otherwise nothing is changed.
      if (trueVariant != null && falseVariant != null && condition != null) {
        PsiElement currentStatement = PhpPsiUtil.getParentByCondition(element, Statement.INSTANCEOF);
        if (currentStatement instanceof Statement) {
          int statementStart = currentStatement.getTextOffset();
          // The ternary's offset relative to the statement start lets the statement text be split
          // around it. Example: $x = $a ? 1 : 2; becomes if ($a) { $x = 1; } else {$x = 2;}.
          int ternaryStart = ternaryExpression.getTextOffset() - statementStart;
          int ternaryLength = ternaryExpression.getTextLength();
          String statementText =currentStatement.getText();

          int ternaryEnd = ternaryStart + ternaryLength;
          String arg = "if (" +
                         condition.getText() +
                         ") { " +
                         statementText.substring(0, ternaryStart) +
                         trueVariant.getText() +
                         statementText.substring(ternaryEnd);
          arg += " } else {" +
                 statementText.substring(0, ternaryStart) +
                 falseVariant.getText() +
                 statementText.substring(ternaryEnd) +
                 "}";
          If newElement = PhpPsiElementFactory.createFirstFromText(project, If.class, arg);
          // Nothing is replaced if the text does not parse to an If.
          if (newElement != null) {
            currentStatement.replace(newElement);
          }
        }
      }
    }
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)){
      return false;
    }
    final TernaryExpression ternaryExpression = (TernaryExpression)PhpPsiUtil.getParentByCondition(element, TernaryExpression.INSTANCEOF);
    Statement statement = null;
    if (ternaryExpression != null) {
      statement = (Statement)PhpPsiUtil.getParentByCondition(ternaryExpression, Statement.INSTANCEOF);
    }
    if (statement != null) {
      // A PHP const declaration must stay at top level, so it cannot be wrapped in an if; a
      // GroupStatement as the nearest statement is rejected as well.
      if (statement instanceof GroupStatement || PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.kwCONST)) {
        return false;
      }

      // The action text is set each time the action is offered.
      setText(getTitle());
      return true;
    }
    return false;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("replace.ternary.expression.with.if.clause");
  }

  @NotNull
  @Override
  public String getText() {
    return getTitle();
  }

  @IntentionName
  public static String getTitle() {
    return PhpBundle.message("intention.replace.ternary.expression.with.if");
  }
}

/*
 * Offers conversion of list(...) to [...] inside a multi-assignment or foreach, reusing the
 * short-array text replacement with offsets found around the list keyword. The project language
 * level must have the LIST_ASSIGN feature, and the expression needs at most one list among its
 * children, with list followed by (. The expression must also be a foreach or sit under a
 * statement or foreach, and the caret element must lie between list and its closing ). Invocation
 * ignores the recursive flag and always does one text replacement on the expression from
 * getExpression.
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertToShortListSyntaxIntention extends PhpConvertToShortArraySyntaxIntention {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Checked first; the displayed text is refreshed only when the intention is offered.
    if (!PhpProjectConfigurationFacade.getInstance(element.getProject())
      .getLanguageLevel().hasFeature(PhpLanguageFeature.LIST_ASSIGN)) {
      return false;
    }

    if (isAvailableOnArrayExpression(element) && insideList(element)) {
      setText(getText());
      return true;
    }
    return false;
  }

  /**
   * Passes if the found expression is a foreach itself, or if its parent is a statement or a
   * foreach.
   */
  public static boolean isAvailableOnArrayExpression(PsiElement element) {
    PsiElement expression = getExpression(element);
    if (expression != null && !embeddedLists(expression) && listCall(expression)) {
      return PhpPsiUtil.isOfType(expression, PhpElementTypes.FOREACH) ||
             PhpPsiUtil.isOfType(expression.getParent(), PhpElementTypes.STATEMENT, PhpElementTypes.FOREACH);
    }
    return false;
  }

  /**
   * Counts children that are the list keyword or begin with it. Two or more, such as a nested list
   * that is a direct child, returns true and blocks the intention.
   */
  private static boolean embeddedLists(PsiElement expression) {
    PsiElement sibling = expression.getFirstChild();
    int count = 0;
    while (sibling != null) {
      if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.kwLIST) ||
          PhpPsiUtil.isOfType(sibling.getFirstChild(), PhpTokenTypes.kwLIST)) {
        count++;
      }
      sibling = sibling.getNextSibling();
    }
    return count > 1;
  }

  /**
   * True once any child list keyword has ( as its next non-whitespace sibling.
   */
  private static boolean listCall(PsiElement expression) {
    PsiElement sibling = expression.getFirstChild();
    while (sibling != null) {
      if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.kwLIST) &&
          PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chLPAREN)) {
        return true;
      }
      sibling = sibling.getNextSibling();
    }
    return false;
  }

  /**
   * The caret element's range must fall within the span from the start of list to the start of the
   * closing ), so text before list or after that ) does not qualify.
   */
  private boolean insideList(@NotNull PsiElement element) {
    PsiElement expression = getExpression(element);
    int leftOffset = getLeftStartOffset(expression);
    int rightOffset = getEndOffset(expression);
    return leftOffset > -1 && rightOffset > -1 &&
           TextRange.create(leftOffset, rightOffset).contains(element.getTextRange());
  }

  /**
   * Finds list anywhere among the direct children, not only as first child, so a foreach where
   * list follows other tokens still works.
   */
  @Override
  public int getLeftStartOffset(@Nullable PsiElement expression) {
    if (expression != null) {
      PsiElement firstChild = PhpPsiUtil.getChildOfType(expression, PhpTokenTypes.kwLIST);
      if (firstChild != null) {
        return firstChild.getTextRange().getStartOffset();
      }
    }
    return -1;
  }

  /**
   * Uses the start of the first ) sibling after list. E.g. list($a, $b) = $c at 0: left 0, right
   * 5, end 11, shrink 4. That gives [$a, $b) = $c, with the ) at 11-4 = 7 turned into ].
   */
  @Override
  public int getEndOffset(@Nullable PsiElement expression) {
    if (expression != null) {
      PsiElement list = PhpPsiUtil.getChildOfType(expression, PhpTokenTypes.kwLIST);
      if (list != null) {
        PsiElement lastChild = PhpPsiUtil.getNextSiblingByCondition(list,
                                                                    (i)
                                                                      -> PhpPsiUtil.isOfType(i, PhpTokenTypes.chRPAREN));
        if (lastChild != null) {
          return lastChild.getTextRange().getStartOffset();
        }
      }
    }
    return -1;
  }

  /**
   * Uses the end of the first ( sibling after the list keyword.
   */
  @Override
  public int getRightStartOffset(PsiElement expression) {
    PsiElement list = PhpPsiUtil.getChildOfType(expression, PhpTokenTypes.kwLIST);
    if (list != null) {
      PsiElement lastChild = PhpPsiUtil.getNextSiblingByCondition(list,
                                                                  (i)
                                                                    -> PhpPsiUtil.isOfType(i, PhpTokenTypes.chLPAREN));
      if (lastChild != null) {
        return lastChild.getTextRange().getEndOffset();
      }
    }
    return -1;
  }

  @Override
  public void invokeWithStrategy(Project project, PsiElement element, boolean isRecursive) {
    PsiElement expression = getExpression(element);
    if (expression != null) {
      singleReplace(PsiDocumentManager.getInstance(project).getDocument(element.getContainingFile()),
                    PsiDocumentManager.getInstance(project),
                    expression);
    }
  }

  @Nullable
  public static PsiElement getExpression(@NotNull PsiElement element) {
    PsiElement expression = PhpPsiUtil.getParentByCondition(element, false, MultiassignmentExpression.INSTANCEOF);
    if (expression == null) {
      expression = PhpPsiUtil.getParentByCondition(element, ForeachStatement.INSTANCEOF);
    }
    return expression;
  }

  @Override
  public @NotNull String getText() {
    return getIntentionText();
  }

  @IntentionName
  public static String getIntentionText() {
    return PhpBundle.message("intention.convert.to.short.syntax.list");
  }
}

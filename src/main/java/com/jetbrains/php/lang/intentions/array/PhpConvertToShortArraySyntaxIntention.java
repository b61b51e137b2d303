/*
 * Offers conversion of long array(...) syntax to [...] when the project language level supports
 * short arrays. It needs a PHP file and a long-form expression whose first child is the array
 * keyword, whose next non-whitespace sibling is ( and whose last child is ). The offset getters
 * return the start of array, the end of ( and the start of ). The base class turns these into [
 * and ].
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;

import org.jetbrains.annotations.NotNull;

public class PhpConvertToShortArraySyntaxIntention extends PhpConvertArraySyntaxBase {

  public static final String OPEN_SQUARE_BRACKET = "[";
  public static final String CLOSE_SQUARE_BRACKET = "]";

  @Override
  boolean isAvailable(PsiElement expression) {
    PsiFile file = expression.getContainingFile();
    if (!(file instanceof PhpFile)) {
      return false;
    }
    // The language level comes from the project configuration, not from the file itself.
    PhpLanguageLevel preferableLanguageLevel = PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel();
    return expression instanceof ArrayCreationExpression &&
           isAvailableOnArrayExpression(preferableLanguageLevel, (ArrayCreationExpression)expression);
  }

  /**
   * The language level is checked first; an expression already in short form is rejected before
   * its shape is inspected.
   */
  public static boolean isAvailableOnArrayExpression(PhpLanguageLevel preferableLanguageLevel, ArrayCreationExpression expression) {
    return preferableLanguageLevel.hasFeature(PhpLanguageFeature.SHORT_ARRAY_SYNTAX) && !expression.isShortSyntax() &&
           isValidLongArrayExpression(expression);
  }

  /**
   * The checks match the offset getters below, so when this passes, none of them return -1.
   */
  protected static boolean isValidLongArrayExpression(ArrayCreationExpression expression) {
    PsiElement firstChild = expression.getFirstChild();
    return PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwARRAY) &&
           PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true), PhpTokenTypes.chLPAREN) &&
           PhpPsiUtil.isOfType(expression.getLastChild(), PhpTokenTypes.chRPAREN);
  }

  @Override
  public int getLeftStartOffset(PsiElement expression) {
    PsiElement firstChild = expression.getFirstChild();
    if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwARRAY)) {
      return firstChild.getTextRange().getStartOffset();
    }
    return -1;
  }

  /**
   * Uses the end of (, so any whitespace between array and ( is replaced as well. E.g. array (1,
   * 2): left 0, right 7, end 11, shrink 7-0-1 = 6. That gives [1, 2) with the ) at 11-6 = 5, then
   * [1, 2].
   */
  @Override
  public int getRightStartOffset(PsiElement expression) {
    PsiElement firstChild = expression.getFirstChild();
    PsiElement secondChild = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
    if (PhpPsiUtil.isOfType(secondChild, PhpTokenTypes.chLPAREN)) {
      return secondChild.getTextRange().getEndOffset();
    }
    return -1;
  }

  @Override
  public int getEndOffset(PsiElement expression) {
    PsiElement lastChild = expression.getLastChild();
    if (PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.chRPAREN)) {
      return lastChild.getTextRange().getStartOffset();
    }
    return -1;
  }

  @Override
  public String openStringToInsert() {
    return OPEN_SQUARE_BRACKET;
  }

  @Override
  String closeStringToInsert() {
    return CLOSE_SQUARE_BRACKET;
  }

  @Override
  public @NotNull String getText() {
    return getTitle();
  }

  @IntentionName
  public static String getTitle() {
    return PhpBundle.message("intention.convert.to.short.syntax");
  }
}

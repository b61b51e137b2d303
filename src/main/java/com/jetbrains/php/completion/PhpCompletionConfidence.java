/*
 * Decides, for PHP files only, whether the completion autopopup should be suppressed at a
 * position. Ancestor checks run in a fixed order, and each search stops at the nearest
 * GroupStatement. A doc tag or a string literal allows the popup, a comment suppresses it, and a
 * concatenation operator or float literal token also suppresses it. In every other case UNSURE
 * leaves the decision to other confidence providers.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;

public class PhpCompletionConfidence extends CompletionConfidence {
  @NotNull
  @Override
  public ThreeState shouldSkipAutopopup(@NotNull PsiElement contextElement, @NotNull PsiFile psiFile, int offset) {
    if (contextElement.getContainingFile().getLanguage() != PhpLanguage.INSTANCE) {
      return ThreeState.UNSURE;
    }
    // Checked before the comment rule, so a position inside a doc tag gets the popup even when an
    // enclosing doc block would match the comment test.
    if (PhpPsiUtil.getParentByCondition(contextElement, false, PhpDocTag.INSTANCEOF, GroupStatement.INSTANCEOF) != null) {
      return ThreeState.NO;
    }
    if (PhpPsiUtil.getParentByCondition(contextElement, false, PhpPsiUtil.PSI_COMMENT_INSTANCEOF, GroupStatement.INSTANCEOF) != null) {
      return ThreeState.YES;
    }
    if (PhpPsiUtil.getParentByCondition(contextElement, false, StringLiteralExpression.INSTANCEOF, GroupStatement.INSTANCEOF) != null) {
      return ThreeState.NO;
    }
    // Only the leaf's own token type is tested here, not its ancestors.
    if (PhpPsiUtil.isOfType(contextElement, PhpTokenTypes.opCONCAT) ||
        PhpPsiUtil.isOfType(contextElement, PhpTokenTypes.FLOAT_LITERAL)) {
      return ThreeState.YES;
    }
    return ThreeState.UNSURE;
  }
}

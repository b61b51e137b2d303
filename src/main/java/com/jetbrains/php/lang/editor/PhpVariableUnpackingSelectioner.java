/*
 * Extends word-based selection in PHP code so that an argument unpacking expression can be
 * selected whole. The superclass ranges are kept, and one more range for the unpacked argument is
 * added when the caret is on that argument or on its "..." token.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.WordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersHandlerFactory;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpVariableUnpackingSelectioner extends WordSelectioner {

  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e.getLanguage().isKindOf(PhpLanguage.INSTANCE) && (PhpPsiUtil.isOfType(e, PhpTokenTypes.opVARIADIC) || !(e instanceof PsiWhiteSpace));
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {

    List<TextRange> textRanges = super.select(e, editorText, cursorOffset, editor);
    // On the "..." token the unpacked argument is its next sibling, so the range is taken from
    // that sibling instead of from e.
    if (PhpPsiUtil.isOfType(e, PhpTokenTypes.opVARIADIC)) {
      final PsiElement nextSibling = e.getNextSibling();
      if (!(e instanceof PsiWhiteSpace) && PhpPsiUtil.isArgumentUnpacking(nextSibling)) {
        textRanges.add(PhpHighlightFormatStringParametersHandlerFactory.getArgumentRangeUnpackingAware(nextSibling));
      }
    }
    else if (PhpPsiUtil.isArgumentUnpacking(e)) {
      textRanges.add(PhpHighlightFormatStringParametersHandlerFactory.getArgumentRangeUnpackingAware(e));
    }
    return textRanges;
  }
}

/*
 * Adds to word selection for PHP and PHPDoc variables an extra range covering the name without its
 * dollar sign, when the smart-keys setting for this is enabled.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.WordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpVariableSelectioner extends WordSelectioner {

  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return PhpPsiUtil.isOfType(e, PhpTokenTypes.VARIABLE) || PhpPsiUtil.isOfType(e, PhpDocElementTypes.DOC_VARIABLE);
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e,
                                @NotNull CharSequence editorText,
                                int cursorOffset,
                                @NotNull Editor editor) {
    final List<TextRange> textRanges = super.select(e, editorText, cursorOffset, editor);
    if (PhpSmartKeysConfiguration.getInstance().isSelectVariableNameWithoutDollar()) {
      // The identifier range is computed relative to the element (0..length) and then shifted by
      // the element's start to become a document offset. For example, a name range of 1..4 in
      // `$foo` at offset 100 becomes 101..104.
      textRanges.add(PhpRefactoringUtil.getVariableIdentifierRange(new TextRange(0, e.getTextLength()), e)
                       .shiftRight(e.getTextRange().getStartOffset()));
    }
    return textRanges;
  }
}

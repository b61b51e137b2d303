/*
 * Adds an extra selection step for PHPDoc type elements: the span covering all sibling types under
 * the same parent, after whatever ranges the base word selectioner already offers.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.WordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpDocTypeSelectioner extends WordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e.getLanguage().isKindOf(PhpLanguage.INSTANCE) &&
           e instanceof PhpDocType;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = super.select(e, editorText, cursorOffset, editor);
    PhpDocType[] type = PsiTreeUtil.getChildrenOfType(e.getParent(), PhpDocType.class);
    final PhpDocType first = ArrayUtil.getFirstElement(type);
    final PhpDocType last = ArrayUtil.getLastElement(type);
    // The joined range is added only when the parent has two or more type children. With one
    // child, first and last are the same object; with none, both are null. For example, types at
    // 10–13 and 14–20 give 10–20.
    if (first != last && first!= null && last != null) {
      result.add(TextRange.create(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset()));
    }
    return result;
  }
}

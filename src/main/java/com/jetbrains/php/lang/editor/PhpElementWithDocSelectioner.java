/*
 * Extends word selection for PHP PSI elements with ranges that join an element to the comments
 * attached to it, each widened to whole lines. A doc comment is joined to the named element that
 * follows it. Any other element walks backwards over the comments before it and adds one growing
 * range per comment. The walk stops at a blank line or at the first sibling that is not a comment.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.WordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.LineTokenizer;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpElementWithDocSelectioner extends WordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e instanceof PhpPsiElement;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = super.select(e, editorText, cursorOffset, editor);
    // A null result from the base selectioner is returned as is instead of being extended.
    if (result == null) {
      return null;
    }
    if (e instanceof PhpDocComment) {
      PhpPsiElement next = ((PhpPsiElement)e).getNextPsiSibling();
      if (next instanceof PsiNamedElement) {
        TextRange range = new TextRange(e.getTextRange().getStartOffset(), next.getTextRange().getEndOffset());
        result.addAll(expandToWholeLinesWithBlanks(editorText, range));
      }
    }
    else {
      PsiElement prev = e;
      do {
        prev = prev.getPrevSibling();
        if (prev instanceof PsiWhiteSpace) {
          String[] tokenize = LineTokenizer.tokenize(prev.getText().toCharArray(), false);
          // Keeps only the empty line pieces. Whitespace holding a blank line yields more than
          // one, which ends the walk, so a comment separated from the element by a blank line is
          // never joined.
          List<String> newLines = ContainerUtil.filter(tokenize, String::isEmpty);
          if (newLines.size() > 1) {
            return result;
          }
          // Step past the whitespace to the nearest real sibling so the comment check below sees
          // it.
          prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(prev, true);
        }
        if (prev instanceof PsiComment) {
          TextRange range = new TextRange(prev.getTextRange().getStartOffset(), e.getTextRange().getEndOffset());
          result.addAll(expandToWholeLinesWithBlanks(editorText, range));
        }
      } while (prev instanceof PsiComment);
    }
    return result;
  }
}

/*
 * Backspace handling that removes a whole empty PHP attribute opener: when the character being
 * erased is the '[' of an empty "#[]", the '#' and ']' are deleted too. beforeCharDeleted records
 * the decision in a field and charDeleted acts on it, so the two must run in that order for the
 * same deletion.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public class PhpDeleteAttributePartBackspaceHandler extends BackspaceHandlerDelegate {
  private boolean myDeleteAttributeStart;

  @Override
  public void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    myDeleteAttributeStart = c == '[' && file instanceof PhpFile && isEmptyAttribute(file, editor);
  }

  private static boolean isEmptyAttribute(@NotNull PsiFile file, @NotNull Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    // The caret sits just after '[', and the '#' must be two characters back, so an offset below 2
    // leaves no room for it.
    if (offset < 2) {
      return false;
    }
    CharSequence documentChars = editor.getDocument().getCharsSequence();
    if (documentChars.charAt(offset - 2) != '#') {
      return false;
    }
    PsiElement at = file.findElementAt(offset - 1);
    return PhpPsiUtil.isOfType(at, PhpTokenTypes.ATTRIBUTE_START) &&
           PhpPsiUtil.isOfType(at.getNextSibling(), PhpTokenTypes.chRBRACKET);
  }

  @Override
  public boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    if (myDeleteAttributeStart) {
      int offset = editor.getCaretModel().getOffset();
      // Once '[' is gone the caret lies between '#' and ']', so deleting from offset-1 to offset+1
      // removes both; returning true marks the deletion as handled.
      editor.getDocument().deleteString(offset - 1, offset + 1);
      return true;
    }
    return false;
  }
}

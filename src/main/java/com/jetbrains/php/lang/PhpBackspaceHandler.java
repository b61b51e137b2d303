/*
 * Removes the whole body of a full PHP opening tag when backspace deletes its last character. The
 * platform first calls beforeCharDeleted, which records in an instance field whether the caret
 * sits exactly at the end of a full opening tag and the character being deleted is 'p'. It then
 * calls charDeleted, which uses that flag to delete the two characters before the caret as well.
 * For example, backspace after <?php would leave only <?.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;

public class PhpBackspaceHandler extends BackspaceHandlerDelegate {
  /**
   * Carries the decision from beforeCharDeleted to charDeleted; it is set again on every deletion.
   */
  private boolean myToDeleteOpeningTagBody;

  @Override
  public void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    myToDeleteOpeningTagBody = isAfterFullOpeningTag(c, file, editor);
  }

  public boolean isAfterFullOpeningTag(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    if (c == 'p' && file instanceof PhpFile) {
      // Here the caret is still after the 'p', so it must equal the tag's end offset.
      int offset = editor.getCaretModel().getOffset();
      PsiElement fullOpenTag = PhpTypedHandler.findFullPhpTagAtOffset(file, offset);
      return fullOpenTag != null && fullOpenTag.getTextRange().getEndOffset() == offset;
    }
    return false;
  }

  @Override
  public boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    if (c == 'p' && myToDeleteOpeningTagBody) {
      int offset = editor.getCaretModel().getOffset();
      // After the 'p' is gone the caret is one position earlier. With the tag at offsets 0 to 5,
      // the caret is at 4 and offsets 2 to 4 are removed, leaving <?. Returning true reports that
      // this delegate handled the deletion.
      editor.getDocument().deleteString(offset - 2, offset);
      return true;
    }
    return false;
  }
}

/*
 * Static helpers shared by the insert handlers. They test what text follows the caret, insert text
 * at the caret and then commit the document so the PSI reflects it, and put a qualifier's parent
 * namespace in front of the completed name.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;
import com.jetbrains.php.lang.PhpLangUtil;

import org.jetbrains.annotations.NotNull;

public final class PhpInsertHandlerUtil {
  private PhpInsertHandlerUtil() {
  }

  public static boolean isStringAtCaret(@NotNull Editor editor, @NotNull String string) {
    int startOffset = editor.getCaretModel().getOffset();
    String fileText = editor.getDocument().getText();

    // The offset-based startsWith compares in place, so a caret at the very end of the document
    // gives false for any non-empty string.
    return fileText.startsWith(string, startOffset);
  }

  public static void insertStringAtCaret(@NotNull Editor editor, String string) {
    EditorModificationUtil.insertStringAtCaret(editor, string);
    // The commit is needed because callers query the PSI right after inserting, and those lookups
    // would otherwise see stale text.
    PsiDocumentManager.getInstance(editor.getProject()).commitDocument(editor.getDocument());
  }

  public static void insertStringAtCaret(@NotNull InsertionContext context, @NotNull String string) {
    Editor editor = context.getEditor();
    EditorModificationUtil.insertStringAtCaret(editor, string);
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
  }

  public static void insertQualifier(@NotNull InsertionContext context, @NotNull String qualifier) {
    String parentNamespace = PhpLangUtil.getParentQualifiedName(qualifier);

    // Only the parent part plus a backslash is inserted, at the completion start offset in front
    // of the completed name; nothing is inserted when the parent part is empty.
    if (!parentNamespace.isEmpty()) {
      StringBuilder textToInsertBuilder = new StringBuilder();
      textToInsertBuilder.append(parentNamespace);
      textToInsertBuilder.append("\\");

      String textToInsert = textToInsertBuilder.toString();

      context.getDocument().insertString(context.getStartOffset(), textToInsert);
    }
  }
}

package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Makes sure a completed variable name carries its "$": when neither the item nor the text
 * before it has one, it is put in front.
 */
public final class PhpVariableInsertHandler implements InsertHandler<LookupElement> {
  private static final PhpVariableInsertHandler INSTANCE = new PhpVariableInsertHandler();

  public static PhpVariableInsertHandler getInstance() {
    return INSTANCE;
  }

  private PhpVariableInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    int start = context.getStartOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    // The "$" may be part of the item's text (at start) or have been typed before it (at start -
    // 1); the bounds checks cover a start at either end of the document.
    boolean hasDollar = start < text.length() && text.charAt(start) == '$' || start > 0 && text.charAt(start - 1) == '$';
    if (!hasDollar) {
      context.getDocument().insertString(start, "$");
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    }
  }
}

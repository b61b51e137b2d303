package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

/**
 * "return": in a function declared to return void it becomes "return;", elsewhere it gets a space
 * for the returned value.
 */
public final class PhpReturnKeywordInsertHandler implements InsertHandler<LookupElement> {
  private static final PhpReturnKeywordInsertHandler INSTANCE = new PhpReturnKeywordInsertHandler();

  public static PhpReturnKeywordInsertHandler getInstance() {
    return INSTANCE;
  }

  private PhpReturnKeywordInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    PsiElement element = context.getFile().findElementAt(context.getStartOffset());
    // The function enclosing the keyword; outside any function this is null and "return" gets a
    // space.
    Function function = element == null ? null : PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
    if (function != null && PhpType.VOID.equals(function.getDeclaredType())) {
      // The typed completion char is dropped; the ";" takes its place.
      context.setAddCompletionChar(false);
      insertSemicolonAtCaret(context, true);
    }
    else {
      PhpInsertHandlerUtil.insertStringAtCaret(context, " ");
    }
  }

  /**
   * Adds ";" at the caret unless one is already there; with moveCaret the caret ends after it.
   */
  public static void insertSemicolonAtCaret(@NotNull InsertionContext context, boolean moveCaret) {
    int caret = context.getEditor().getCaretModel().getOffset();
    // A ";" already at the caret is reused, not doubled.
    if (!PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), ";")) {
      context.getDocument().insertString(caret, ";");
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    }
    if (moveCaret) {
      // The offset was read before the insertion, so caret + 1 lands after the ";", whether it was
      // just added or already there.
      context.getEditor().getCaretModel().moveToOffset(caret + 1);
    }
  }
}

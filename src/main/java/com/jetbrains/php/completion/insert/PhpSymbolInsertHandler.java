package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Puts a symbol (";", ":" or a space) after the completed item and the caret after the symbol.
 */
public class PhpSymbolInsertHandler implements InsertHandler<LookupElement> {
  /**
   * All three reuse a symbol that already follows the item.
   */
  public static final PhpSymbolInsertHandler SEMICOLON = new PhpSymbolInsertHandler(';', true);
  public static final PhpSymbolInsertHandler COLON = new PhpSymbolInsertHandler(':', true);
  public static final PhpSymbolInsertHandler SPACE = new PhpSymbolInsertHandler(' ', true);

  private final char mySymbol;
  private final boolean myReuseExisting;

  /**
   * @param reuseExisting when the symbol already follows the item, the caret steps over it instead of a second one being added
   */
  public PhpSymbolInsertHandler(char symbol, boolean reuseExisting) {
    mySymbol = symbol;
    myReuseExisting = reuseExisting;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    // The typed symbol itself would be a second one.
    if (context.getCompletionChar() == mySymbol) {
      context.setAddCompletionChar(false);
    }
    Editor editor = context.getEditor();
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    // The check tail < length keeps charAt within the document when the item ends the text.
    if (!(myReuseExisting && tail < text.length() && text.charAt(tail) == mySymbol)) {
      context.getDocument().insertString(tail, String.valueOf(mySymbol));
    }
    // tail + 1 is just after the symbol, whether it was inserted or already there.
    editor.getCaretModel().moveToOffset(tail + 1);
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
  }
}

/*
 * Completion insert handler for a cast type: after the chosen type is inserted, it makes sure a
 * closing parenthesis follows the caret so the cast reads as complete. One shared instance is
 * handed out through getInstance, and the protected constructor leaves room for subclasses.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.jetbrains.php.completion.PhpCompletionUtil;

import org.jetbrains.annotations.NotNull;

public class PhpCastTypeInsertHandler implements InsertHandler<LookupElement> {

  private final static PhpCastTypeInsertHandler INSTANCE = new PhpCastTypeInsertHandler();

  protected PhpCastTypeInsertHandler() {
    
  }

  public static PhpCastTypeInsertHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Editor editor = context.getEditor();
    // If a ")" already sits right after the caret, the caret just steps over it by one character
    // instead of typing a second one, so the text never ends up with a doubled ")".
    if (!PhpInsertHandlerUtil.isStringAtCaret(editor, ")")) {
      PhpInsertHandlerUtil.insertStringAtCaret(editor, ")");
    } else {
      PhpCompletionUtil.moveCaretRelativelyWithScroll(editor, 1);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}

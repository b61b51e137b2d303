package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

/**
 * A type in a declaration ("int", "self", "static") is followed by the declared name, so a space
 * is put after it unless white space already follows.
 */
public final class PhpTypeReferenceInsertHandler implements InsertHandler<LookupElement> {
  private static final PhpTypeReferenceInsertHandler INSTANCE = new PhpTypeReferenceInsertHandler();

  public static PhpTypeReferenceInsertHandler getInstance() {
    return INSTANCE;
  }

  private PhpTypeReferenceInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    // A typed space is dropped, because one is added or stepped over below.
    if (context.getCompletionChar() == ' ') {
      context.setAddCompletionChar(false);
    }
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    // Any white space counts, a line break too; the caret only steps past it.
    if (tail < text.length() && Character.isWhitespace(text.charAt(tail))) {
      context.getEditor().getCaretModel().moveToOffset(tail + 1);
    }
    else {
      PhpInsertHandlerUtil.insertStringAtCaret(context, " ");
    }
  }
}

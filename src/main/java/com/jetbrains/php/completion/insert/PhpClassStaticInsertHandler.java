/*
 * Insert handler for a class name completed before a static access. After the base reference
 * insertion, it ensures "::" follows the caret, tries alias replacement, and then reopens
 * completion so a member can be picked right away. Only the single private instance exists.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.jetbrains.php.completion.PhpCompletionUtil;

import org.jetbrains.annotations.NotNull;

public final class PhpClassStaticInsertHandler extends PhpReferenceInsertHandler {

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    super.handleInsert(context, lookupElement);

    // When completion was finished by typing ':', that character is dropped so it does not sit
    // next to the inserted "::" as an extra colon.
    if (context.getCompletionChar() == ':') {
      context.setAddCompletionChar(false);
    }

    // An existing "::" right after the caret is reused rather than doubled.
    if (!PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), "::")) {
      PhpInsertHandlerUtil.insertStringAtCaret(context.getEditor(), "::");
    }

    tryToReplaceReferenceWithAlias(context, lookupElement, false);

    PhpCompletionUtil.showCompletion(context);
  }

  public static PhpClassStaticInsertHandler getInstance() {
    return INSTANCE;
  }

  private final static PhpClassStaticInsertHandler INSTANCE = new PhpClassStaticInsertHandler();

  private PhpClassStaticInsertHandler() {
  }

  @Override
  protected boolean shouldTryToReplaceReferenceWithAliasAfterInsertion() {
    return false;
  }
}

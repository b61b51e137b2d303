/*
 * Method completion runs the inherited possiblyInsertThis step first, then the full function
 * insert handling, with the reference import turned off.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public class PhpMethodInsertHandler extends PhpFunctionInsertHandler {
  private static final PhpMethodInsertHandler INSTANCE = new PhpMethodInsertHandler();

  public static PhpMethodInsertHandler getInstance() {
    return INSTANCE;
  }

  protected PhpMethodInsertHandler() {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    // This step runs before the parent's handling, so the parentheses and caret logic work on the
    // text it leaves behind.
    possiblyInsertThis(context, lookupElement);
    super.handleInsert(context, lookupElement);
  }

  @Override
  protected boolean shouldProcessReferenceImport() {
    // Methods are reached through an object or class, so no reference import is run.
    return false;
  }
}

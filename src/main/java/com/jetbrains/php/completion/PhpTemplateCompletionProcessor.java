/*
 * Makes template completion move on to the next variable after an item is chosen, except for a PHP
 * lookup element whose insert handler is a PhpClassStaticInsertHandler.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.macro.TemplateCompletionProcessor;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;

public class PhpTemplateCompletionProcessor implements TemplateCompletionProcessor {
  public boolean nextTabOnItemSelected(ExpressionContext context, LookupElement item) {
    return !(item instanceof PhpLookupElement) || !(((PhpLookupElement)item).handler instanceof PhpClassStaticInsertHandler);
  }
}

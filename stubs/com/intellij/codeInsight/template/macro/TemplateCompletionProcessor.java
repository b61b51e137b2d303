// Stand-in for the IDE platform's TemplateCompletionProcessor: an extension that says whether choosing an item in a template variable moves on to the next variable.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface TemplateCompletionProcessor {
  ExtensionPointName<TemplateCompletionProcessor> EP_NAME = ExtensionPointName.create("com.intellij.templateCompletionProcessor");

  boolean nextTabOnItemSelected(ExpressionContext context, LookupElement item);
}

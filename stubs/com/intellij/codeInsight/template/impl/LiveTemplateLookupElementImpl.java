// Stand-in for the IDE platform's LiveTemplateLookupElementImpl: a completion item that expands its live template when chosen.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.template.TemplateManager;
import org.jetbrains.annotations.NotNull;

public class LiveTemplateLookupElementImpl extends LiveTemplateLookupElement {
  private final TemplateImpl myTemplate;

  public LiveTemplateLookupElementImpl(@NotNull TemplateImpl template, boolean sudden) {
    super(template.getKey(), template.getDescription(), sudden);
    myTemplate = template;
  }

  public @NotNull TemplateImpl getTemplate() { return myTemplate; }

  /** Removes the typed key and expands the template in its place. */
  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
    context.getEditor().getCaretModel().moveToOffset(context.getStartOffset());
    context.setAddCompletionChar(false);
    TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), myTemplate);
  }
}

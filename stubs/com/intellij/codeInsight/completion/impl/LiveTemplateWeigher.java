// Stand-in for the IDE platform's LiveTemplateWeigher: puts live-template items after the others when they do not match the prefix exactly.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElement;
import org.jetbrains.annotations.NotNull;

public class LiveTemplateWeigher extends LookupElementWeigher {
  public LiveTemplateWeigher() {
    super("templates", false, true);
  }

  @Override
  public Comparable weigh(@NotNull LookupElement element, @NotNull WeighingContext context) {
    boolean template = element.as(com.intellij.openapi.util.ClassConditionKey.create(LiveTemplateLookupElement.class)) != null;
    return template && !element.getLookupString().equals(context.itemPattern(element));
  }
}

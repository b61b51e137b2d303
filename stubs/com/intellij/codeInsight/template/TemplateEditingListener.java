// Stand-in for the IDE platform's TemplateEditingListener: told when a started live template finishes or is cancelled.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public interface TemplateEditingListener {
  void beforeTemplateFinished(@NotNull TemplateState state, Template template);

  void templateFinished(@NotNull Template template, boolean brokenOff);

  void templateCancelled(Template template);

  void currentVariableChanged(@NotNull TemplateState templateState, Template template, int oldIndex, int newIndex);

  void waitingForInput(Template template);
}

// Stand-in for the IDE platform's TemplateEditingAdapter: a template listener that ignores every event it does not override.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override public void beforeTemplateFinished(@NotNull TemplateState state, Template template) { }
  @Override public void templateFinished(@NotNull Template template, boolean brokenOff) { }
  @Override public void templateCancelled(Template template) { }
  @Override public void currentVariableChanged(@NotNull TemplateState templateState, Template template, int oldIndex, int newIndex) { }
  @Override public void waitingForInput(Template template) { }
}

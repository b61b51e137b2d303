// Stand-in for the IDE platform's template state: a live template expanded in an editor, with the ranges of its variables.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TemplateState {
  private final Template myTemplate;
  private final Editor myEditor;
  private final Map<String, RangeMarker> myVariables = new LinkedHashMap<>();

  TemplateState(@NotNull Template template, @NotNull Editor editor) {
    myTemplate = template;
    myEditor = editor;
  }

  void putVariable(@NotNull String name, @NotNull RangeMarker range) {
    myVariables.put(name, range);
  }

  public @NotNull Template getTemplate() { return myTemplate; }

  public @NotNull Editor getEditor() { return myEditor; }

  public @Nullable TextRange getVariableRange(@NotNull String name) {
    RangeMarker marker = myVariables.get(name);
    return marker == null ? null : marker.getTextRange();
  }

  /**
   * This gives a String here, where the platform's getVariableValue gives a TextResult.
   */
  public @Nullable String getVariableValue(@NotNull String name) {
    TextRange range = getVariableRange(name);
    return range == null ? null : myEditor.getDocument().getText(range);
  }
}

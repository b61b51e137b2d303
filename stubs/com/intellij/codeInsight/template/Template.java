// Stand-in for the IDE platform's Template: a live template's text made of plain segments and variables.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Template {
  public static final String END = "END";
  public static final String SELECTION = "SELECTION";

  public abstract void addTextSegment(@NotNull String text);

  public abstract void addVariableSegment(@NotNull String name);

  public abstract void addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression,
                                   boolean isAlwaysStopAt);

  public void addVariable(@NotNull Expression expression, boolean isAlwaysStopAt) {
    addVariable("__Variable" + getVariableCount(), expression, expression, isAlwaysStopAt);
  }

  public abstract void addVariable(@NotNull String name, String expression, String defaultValue, boolean isAlwaysStopAt);

  public void addVariable(@NotNull String name, @NotNull Expression defaultValueExpression, boolean isAlwaysStopAt) {
    addVariable(name, defaultValueExpression, defaultValueExpression, isAlwaysStopAt);
  }

  public abstract int getVariableCount();

  public abstract void addEndVariable();

  public abstract void addSelectionStartVariable();

  public abstract void addSelectionEndVariable();

  public abstract @NotNull String getKey();

  public abstract @Nullable String getDescription();

  public abstract void setDescription(@Nullable String description);

  public abstract boolean isToReformat();

  public abstract void setToReformat(boolean toReformat);

  public abstract void setToIndent(boolean toIndent);

  public abstract boolean isToShortenLongNames();

  public abstract void setToShortenLongNames(boolean toShortenLongNames);

  public abstract @NotNull String getTemplateText();

  public abstract @NotNull String getString();

  public abstract boolean isInline();

  public abstract void setInline(boolean inline);
}

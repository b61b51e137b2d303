// Stand-in for the IDE platform's TemplateImpl: a live template kept as segments (text and variables) and variable definitions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TemplateImpl extends Template {
  /** A piece of the template: text, or (when variable is set) the place of a variable. */
  public record Segment(@Nullable String text, @Nullable String variable) { }

  /** A variable with the expression that computes it and the one that gives its default. */
  public record Variable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression,
                         @Nullable String expressionString, @Nullable String defaultValueString, boolean alwaysStopAt) { }

  private String myKey;
  private String myGroupName;
  private String myDescription;
  private final List<Segment> mySegments = new ArrayList<>();
  private final List<Variable> myVariables = new ArrayList<>();
  private boolean myToReformat;
  private boolean myToIndent = true;
  private boolean myToShortenLongNames = true;
  private boolean myInline;
  private String myString;
  /** Made from written text ($NAME$ placeholders): adding a variable then only defines it, its place is already in the text. */
  private boolean myFromString;
  /** The context types (by id) the template is switched on or off in. */
  private final java.util.Map<String, Boolean> myContext = new java.util.HashMap<>();

  public TemplateImpl(@NotNull String key, @NotNull String group) {
    this(key, null, group);
  }

  /** With a string, the text is parsed: $NAME$ stands for the variable NAME, $$ for a dollar sign. */
  public TemplateImpl(@NotNull String key, @Nullable String string, @NotNull String group) {
    myKey = key;
    myGroupName = group;
    if (string != null) setString(string);
  }

  public void setString(@NotNull String string) {
    myString = string;
    myFromString = true;
    mySegments.clear();
    StringBuilder text = new StringBuilder();
    int i = 0;
    while (i < string.length()) {
      char c = string.charAt(i);
      int close = c == '$' ? string.indexOf('$', i + 1) : -1;
      if (close == i + 1) {
        text.append('$');
        i += 2;
      }
      else if (close > i && string.substring(i + 1, close).matches("[A-Za-z_][A-Za-z0-9_]*")) {
        if (text.length() > 0) mySegments.add(new Segment(text.toString(), null));
        text.setLength(0);
        mySegments.add(new Segment(null, string.substring(i + 1, close)));
        i = close + 1;
      }
      else {
        text.append(c);
        i++;
      }
    }
    if (text.length() > 0) mySegments.add(new Segment(text.toString(), null));
  }

  public @NotNull List<Segment> getSegments() { return mySegments; }

  public @NotNull List<Variable> getVariables() { return myVariables; }

  public @Nullable Variable getVariable(@NotNull String name) {
    for (Variable variable : myVariables) {
      if (variable.name().equals(name)) return variable;
    }
    return null;
  }

  public @NotNull String getGroupName() { return myGroupName; }

  public void setKey(@NotNull String key) { myKey = key; }

  @Override public void addTextSegment(@NotNull String text) { mySegments.add(new Segment(text, null)); myString = null; }

  @Override public void addVariableSegment(@NotNull String name) { mySegments.add(new Segment(null, name)); myString = null; }

  @Override
  public void addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression, boolean isAlwaysStopAt) {
    myVariables.add(new Variable(name, expression, defaultValueExpression, null, null, isAlwaysStopAt));
    if (!myFromString) addVariableSegment(name);
  }

  @Override
  public void addVariable(@NotNull String name, String expression, String defaultValue, boolean isAlwaysStopAt) {
    myVariables.add(new Variable(name, null, null, expression, defaultValue, isAlwaysStopAt));
  }

  @Override public int getVariableCount() { return myVariables.size(); }

  @Override public void addEndVariable() { addVariableSegment(END); }

  @Override public void addSelectionStartVariable() { addVariableSegment(SELECTION); }

  /**
   * This stub adds no segment, unlike the platform's TemplateImpl, which adds a SELECTION_END
   * variable segment here.
   */
  @Override public void addSelectionEndVariable() { }

  @Override public @NotNull String getKey() { return myKey; }

  @Override public @Nullable String getDescription() { return myDescription; }

  @Override public void setDescription(@Nullable String description) { myDescription = description; }

  @Override public boolean isToReformat() { return myToReformat; }

  @Override public void setToReformat(boolean toReformat) { myToReformat = toReformat; }

  @Override public void setToIndent(boolean toIndent) { myToIndent = toIndent; }

  public boolean isToIndent() { return myToIndent; }

  @Override public boolean isToShortenLongNames() { return myToShortenLongNames; }

  @Override public void setToShortenLongNames(boolean toShortenLongNames) { myToShortenLongNames = toShortenLongNames; }

  @Override public boolean isInline() { return myInline; }

  @Override public void setInline(boolean inline) { myInline = inline; }

  /** The plain text of the template (variables left out). */
  @Override
  public @NotNull String getTemplateText() {
    StringBuilder text = new StringBuilder();
    for (Segment segment : mySegments) {
      if (segment.text() != null) text.append(segment.text());
    }
    return text.toString();
  }

  /** The template in its written form, with $NAME$ for each variable. */
  @Override
  public @NotNull String getString() {
    if (myString != null) return myString;
    StringBuilder text = new StringBuilder();
    for (Segment segment : mySegments) {
      if (segment.text() != null) text.append(segment.text().replace("$", "$$"));
      else text.append('$').append(segment.variable()).append('$');
    }
    return text.toString();
  }

  public void setContextEnabled(@NotNull String contextId, boolean enabled) { myContext.put(contextId, enabled); }

  /** Whether the template is on in the context type: as set for it, else as for its base type (the registered one of that class). */
  public boolean isEnabled(@NotNull com.intellij.codeInsight.template.TemplateContextType type) {
    Boolean enabled = myContext.get(type.getContextId());
    if (enabled != null) return enabled;
    for (com.intellij.codeInsight.template.TemplateContextType base :
      com.intellij.openapi.extensions.ExtensionPointName.<com.intellij.codeInsight.template.TemplateContextType>create("com.intellij.liveTemplateContext").getExtensionList()) {
      if (base.getClass() == type.getBaseContextTypeClass()) return isEnabled(base);
    }
    return false;
  }

  @Override
  public String toString() { return myKey + ": " + getString(); }
}

// Stand-in for the IDE platform's HighlightInfoType: a kind of highlighting with its severity and text attributes.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public class HighlightInfoType {
  public static final HighlightInfoType ERROR = new HighlightInfoType("ERROR", HighlightSeverity.ERROR, CodeInsightColors.ERRORS_ATTRIBUTES);
  public static final HighlightInfoType WARNING = new HighlightInfoType("WARNING", HighlightSeverity.WARNING, CodeInsightColors.WARNINGS_ATTRIBUTES);
  public static final HighlightInfoType WEAK_WARNING = new HighlightInfoType("WEAK_WARNING", HighlightSeverity.WEAK_WARNING, CodeInsightColors.WEAK_WARNING_ATTRIBUTES);
  public static final HighlightInfoType UNUSED_SYMBOL = new HighlightInfoType("UNUSED_SYMBOL", HighlightSeverity.WARNING, CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES);
  public static final HighlightInfoType DEPRECATED = new HighlightInfoType("DEPRECATED", HighlightSeverity.WARNING, CodeInsightColors.DEPRECATED_ATTRIBUTES);
  /**
   * Coloured as a weak warning here; the platform gives INFORMATION its own information
   * attributes.
   */
  public static final HighlightInfoType INFORMATION = new HighlightInfoType("INFORMATION", HighlightSeverity.INFORMATION, CodeInsightColors.WEAK_WARNING_ATTRIBUTES);

  private final String myName;
  private final HighlightSeverity mySeverity;
  private final TextAttributesKey myAttributesKey;

  public HighlightInfoType(@NotNull String name, @NotNull HighlightSeverity severity, @NotNull TextAttributesKey attributesKey) {
    myName = name;
    mySeverity = severity;
    myAttributesKey = attributesKey;
  }

  public @NotNull HighlightSeverity getSeverity() { return mySeverity; }

  public @NotNull TextAttributesKey getAttributesKey() { return myAttributesKey; }

  @Override
  public String toString() { return myName; }
}

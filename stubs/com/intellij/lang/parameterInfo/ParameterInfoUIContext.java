// Stand-in for the IDE platform's ParameterInfoUIContext: one line of the parameter-info hint, as a handler fills it in.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;

import java.awt.Color;

public interface ParameterInfoUIContext {
  /** Sets the text of the line with the highlighted range [highlightStartOffset, highlightEndOffset); returns the text shown. */
  String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset, boolean isDisabled, boolean strikeout,
                                      boolean isDisabledBeforeHighlight, Color background);

  boolean isUIComponentEnabled();

  void setUIComponentEnabled(boolean enabled);

  int getCurrentParameterIndex();

  PsiElement getParameterOwner();

  boolean isSingleOverload();

  boolean isSingleParameterInfo();

  Color getDefaultParameterColor();
}

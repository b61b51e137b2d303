// Stand-in for the IDE platform's HighlightErrorFilter: decides whether a syntax error element is shown.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiErrorElement;
import org.jetbrains.annotations.NotNull;

public abstract class HighlightErrorFilter {
  public static final ExtensionPointName<HighlightErrorFilter> EP_NAME = ExtensionPointName.create("com.intellij.highlightErrorFilter");

  public abstract boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element);
}

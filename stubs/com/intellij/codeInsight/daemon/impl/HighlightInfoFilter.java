// Stand-in for the IDE platform's HighlightInfoFilter: drops highlights a language does not want shown (daemon.highlightInfoFilter).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HighlightInfoFilter {
  ExtensionPointName<HighlightInfoFilter> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.daemon.highlightInfoFilter");

  boolean accept(@NotNull HighlightInfo highlightInfo, @Nullable PsiFile file);
}

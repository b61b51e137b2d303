// Stand-in for the IDE platform's HighlightRangeExtension: asks that the parents of a file's elements be highlighted too.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface HighlightRangeExtension {
  ExtensionPointName<HighlightRangeExtension> EP_NAME = ExtensionPointName.create("com.intellij.highlightRangeExtension");

  boolean isForceHighlightParents(@NotNull PsiFile file);
}
